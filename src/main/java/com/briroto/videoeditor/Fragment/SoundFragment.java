/*
 * Lets the user pick a time range of the current video, then runs a job that extracts that span's
 * audio to a temp audio file through the main activity. The RangeSeekbar reports positions from 0
 * to MAX_SEEK, which are scaled by the video's duration into milliseconds to seek the preview,
 * label the range ends and build the job's start and length. Once the player is prepared, a
 * background thread polls every 30 ms and, on the UI thread, stops playback at the range's end
 * until m_running is cleared. MakeCommand sets m_bProcessing until FFMpegCompleted clears it;
 * while the flag is set, range changes are ignored and backTo stays put.
 */
package com.briroto.videoeditor.Fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.briroto.videoeditor.MainActivity;
import com.briroto.videoeditor.R;
import com.briroto.videoeditor.Utils.ComType;
import com.briroto.videoeditor.Utils.FFMpegCallback;
import com.briroto.videoeditor.Utils.Utils;
import com.rana.rangeseekbar.OnRangeChangeListener;
import com.rana.rangeseekbar.RangeSeekbar;

public class SoundFragment extends BaseFragment implements OnRangeChangeListener, FFMpegCallback {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_sound_extract, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment(view);
    }

    boolean m_bProcessing;
    /**
     * Seekbar positions run from 0 to this value. A position p means m_nDuration * p / MAX_SEEK
     * milliseconds, so position 2500 of a 60000 ms video is 15000 ms.
     */
    int MAX_SEEK = 10000;
    void setupFragment(View parent) {
        m_bProcessing = false;
        m_nSeekStart = 0;
        // The range starts out covering the whole video.
        m_nSeekEnd = MAX_SEEK;

        MainActivity.m_instance.setCallback(this);

        ImageView btnBack = (ImageView)parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_running = false;
                backTo();
            }
        });

        FrameLayout btnDone = (FrameLayout)parent.findViewById(R.id.lay_bottom);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!m_bProcessing) {
                    // Pauses at the range start and stops the polling thread before the job
                    // starts.
                    completeVideo();
                    m_running = false;
                    MakeCommand();
                }
            }
        });
        m_txtStartTime = (TextView)parent.findViewById(R.id.txt_start);
        m_txtEndTime = (TextView)parent.findViewById(R.id.txt_end);
        m_rangeSeekbar = (RangeSeekbar)parent.findViewById(R.id.rangeSeekBar);
        m_rangeSeekbar.setMaxValue(MAX_SEEK);
        m_rangeSeekbar.setOnRangeListener(this);
        m_video = (VideoView)parent.findViewById(R.id.videoView);
        prepareVideo();
    }

    public void MakeCommand() {
        m_bProcessing = true;

        // The second time is the span's length, not its end: with 60000 ms and positions 2500 to
        // 7500 it sends 15000 ms and 30000 ms, each through getFomattedTime. The products are
        // computed as long, because m_nDuration is long.
        String strParam[] = {   Utils.m_strVideo, Utils.getTempAudioName(),
                Utils.getFomattedTime(m_nDuration * m_nSeekStart / MAX_SEEK), Utils.getFomattedTime(m_nDuration * (m_nSeekEnd - m_nSeekStart) / MAX_SEEK)};
        MainActivity.m_instance.ProcessVideo(ComType.TYPE_SOUND, strParam);
    }

    @Override
    public void FFMpegCompleted(boolean bComplete, String error) {
        Utils.ShowNotification();
        m_bProcessing = false;
        // The flag is cleared before backTo, which does nothing while it is set. The screen closes
        // only if the job and saveTempAudio succeed.
        if(bComplete && Utils.saveTempAudio()) {
            backTo();
        }
    }


    RangeSeekbar m_rangeSeekbar;
    TextView m_txtStartTime;
    TextView m_txtEndTime;
    /**
     * The last range positions seen, in seekbar units from 0 to MAX_SEEK, not in milliseconds.
     */
    public long m_nSeekStart = 0;
    public long m_nSeekEnd = 0;

    @Override
    public void setRangeChangeListener(View view, double minPosition, double maxPosition) {
        if(m_bProcessing)
            return;

        // Positions are truncated to whole seekbar units before they are compared with the stored
        // values.
        int nMin = (int)minPosition;
        int nMax = (int)maxPosition;

        // Comparing with the previous positions shows which thumb moved. The start is checked
        // first, so if both changed only the start seeks and updates its label, though both values
        // are stored below.
        if(m_nSeekStart != nMin) {
            m_video.seekTo((int)(m_nDuration * nMin / MAX_SEEK));
            m_txtStartTime.setText(Utils.getFomattedTime((int)(m_nDuration * minPosition / MAX_SEEK)));
        }
        else if(m_nSeekEnd != nMax) {
            m_video.seekTo((int)(m_nDuration * nMax / MAX_SEEK));
            m_txtEndTime.setText(Utils.getFomattedTime((int)(m_nDuration * maxPosition / MAX_SEEK)));
        }

        m_nSeekStart = nMin;
        m_nSeekEnd = nMax;
    }

    VideoView m_video;
    /**
     * Declared volatile because the polling thread reads it while the UI thread clears it.
     */
    volatile boolean m_running = false;
    long m_nDuration = 0;

    void playVideo() {
        if(m_video.isPlaying())
            m_video.pause();
        else
            m_video.start();
    }
    void prepareVideo() {
        if(m_video.isPlaying()) {
            m_video.seekTo(0);
        }

        m_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                m_running = true;

                // The VideoView's duration bounds the polling loop and labels the end; m_nDuration
                // comes from the player itself.
                int duration = m_video.getDuration();
                m_nDuration = mp.getDuration();

                m_txtEndTime.setText(Utils.getFomattedTime(duration));
                // stop playback once the end of the selected range is reached
                new Thread(new Runnable() {
                    public void run() {
                        // Repeats until m_running is cleared or the playback position reaches the
                        // video's duration, re-reading both on each pass.
                        do
                        {
                            // Posted to a view so the position check and completeVideo run on the
                            // UI thread rather than on the polling thread.
                            m_txtStartTime.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(m_video.isPlaying() && m_video.getCurrentPosition() >= m_nDuration * m_nSeekEnd / MAX_SEEK) {
                                        completeVideo();
                                    }
                                }
                            });
                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while (m_running && m_video.getCurrentPosition() < duration);
                    }
                }).start();
            }

        });

        m_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completeVideo();
            }
        });
        m_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                playVideo();
                // After the toggle, playback jumps to the range start, so each touch resumes from
                // there.
                m_video.seekTo((int) (m_nDuration * m_nSeekStart / MAX_SEEK));
                return false;
            }
        });
        // Set video link
        m_video.setVideoPath(Utils.m_strVideo);
        m_txtStartTime.setText(Utils.getFomattedTime(0));
        m_txtEndTime.setText(Utils.getFomattedTime(m_video.getDuration()));
        // As in SoundAddFragment, playVideo toggles: this call starts playback and the delayed
        // call 500 ms later pauses it if it is playing by then.
        playVideo();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                playVideo();
            }
        }, 500L);
    }
    void completeVideo() {
        m_video.pause();
        // Rewinds to the range start rather than to 0, so a replay stays inside the selected
        // range.
        m_video.seekTo((int) (m_nDuration * m_nSeekStart / MAX_SEEK));
    }

    void backTo() {
        // Every way out ends the thread that watches the range's end.
        m_running = false;
        if(!m_bProcessing)
            MainActivity.m_instance.replaceFragment(new ToolFragment(), 2, false);
    }

    @Override
    public void onBackPressed() {
        backTo();
    }
}
