/*
 * Lets the user preview the current video, then runs a job that adds the sound at Utils.m_strSound
 * to it through the main activity. prepareVideo loads the video into the VideoView, makes a touch
 * toggle play and pause, and rewinds to the start when playback ends. Done pauses and rewinds the
 * preview, then calls MakeCommand, which sets m_bProcessing until FFMpegCompleted clears it.
 * backTo refuses to leave while that flag is set.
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
import android.widget.VideoView;

import com.briroto.videoeditor.MainActivity;
import com.briroto.videoeditor.R;
import com.briroto.videoeditor.Utils.ComType;
import com.briroto.videoeditor.Utils.FFMpegCallback;
import com.briroto.videoeditor.Utils.Utils;

public class SoundAddFragment extends BaseFragment implements FFMpegCallback {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_sound_add, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment(view);
    }

    boolean m_bProcessing;
    void setupFragment(View parent) {
        m_bProcessing = false;

        // Registers this fragment with the activity as its FFMpegCallback; FFMpegCompleted below
        // is that interface's method.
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
                    // The preview is paused and rewound before the job starts.
                    completeVideo();
                    m_running = false;
                    MakeCommand();
                }
            }
        });

        m_video = (VideoView)parent.findViewById(R.id.videoView);
        prepareVideo();
    }

    public void MakeCommand() {
        m_bProcessing = true;

        // Parameters in order: source video, temp output name, sound file path.
        String strParam[] = {   Utils.m_strVideo, Utils.getTempVideoName(), Utils.m_strSound};
        MainActivity.m_instance.ProcessVideo(ComType.TYPE_SOUND_ADD, strParam);
    }

    @Override
    public void FFMpegCompleted(boolean bComplete, String error) {
        Utils.ShowNotification();
        m_bProcessing = false;
        // The flag is cleared before backTo, which does nothing while it is set. The screen closes
        // only if the job and saveTempVideo report success.
        if(bComplete && Utils.saveTempVideo()) {
            backTo();
        }
    }


    VideoView m_video;
    boolean m_running = false;
    /**
     * The length in milliseconds, read from the player once it is prepared.
     */
    long m_nDuration = 0;
    /**
     * Toggles: pauses if playing, otherwise starts.
     */
    void playVideo() {
        if(m_video.isPlaying())
            m_video.pause();
        else
            m_video.start();
    }
    void prepareVideo() {
        // Rewinds only when a video is already playing.
        if(m_video.isPlaying()) {
            m_video.seekTo(0);
        }

        m_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                m_running = true;

                m_nDuration = mp.getDuration();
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
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });
        // Set video link
        m_video.setVideoPath(Utils.m_strVideo);
        // Because playVideo toggles, this call starts playback and the delayed call 500 ms later
        // pauses it again if it is playing by then, which leaves a paused preview.
        playVideo();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                playVideo();
            }
        }, 500L);
    }
    /**
     * Pauses and returns to the start; used both when playback ends and before the job.
     */
    void completeVideo() {
        m_video.pause();
        m_video.seekTo(0);
    }

    void backTo() {
        if(!m_bProcessing)
            MainActivity.m_instance.replaceFragment(new ToolFragment(), 2, false);
    }

    @Override
    public void onBackPressed() {
        backTo();
    }
}
