/*
 * Drives the sound-extract and sound-add screens in Robolectric, with real clips made by ffmpeg.
 * prepared stands in for the platform: it registers the clip's length with the shadow player and
 * hands a prepared player to the VideoView's listener, which each screen needs before it is used.
 * polling detects the sound screen's background thread by scanning every thread's stack, so a test
 * can wait for it to start or stop. touch taps the range bar at a share of its track, using the
 * same thumb inset as the bar's own drawing.
 */
package com.briroto.videoeditor;

import static com.briroto.videoeditor.ScreensTest.click;
import static com.briroto.videoeditor.ScreensTest.openTools;
import static com.briroto.videoeditor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.briroto.videoeditor.Fragment.MainFragment;
import com.briroto.videoeditor.Fragment.SoundAddFragment;
import com.briroto.videoeditor.Fragment.SoundFragment;
import com.briroto.videoeditor.Fragment.ToolFragment;
import com.briroto.videoeditor.Utils.Utils;
import com.rana.rangeseekbar.RangeSeekbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    /** Plays the host's part: the screen's VideoView is prepared with a player of the clip's length. */
    static View prepared(MainActivity activity, int ms) throws Exception {
        View view = shown(activity).getView();
        // Registers the clip's length under its path, so that the shadow player below can be set
        // to that source and prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Utils.m_strVideo), new ShadowMediaPlayer.MediaInfo(ms, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(Utils.m_strVideo);
        player.prepare();
        ShadowVideoView video = shadowOf((VideoView) view.findViewById(R.id.videoView));
        video.setDuration(ms);
        // Calls the listener the screen registered on the VideoView with the prepared player, as
        // the platform would once the video is ready.
        video.getOnPreparedListener().onPrepared(player);
        return view;
    }

    /** Whether the sound screen's thread that watches the range's end still runs. */
    static boolean polling() {
        // Matches any frame whose class name starts with SoundFragment's name, so nested and
        // anonymous classes such as SoundFragment$1 count too.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().startsWith(SoundFragment.class.getName()));
    }

    static void touch(View bar, float share) {
        // The track runs from one radius to width minus one radius, as in the bar's toX; for
        // example, width 200 and height 20 put share 0.25 at 10 + 0.25 × 180 = 55.
        float radius = bar.getHeight() / 2f;
        float x = radius + share * (bar.getWidth() - 2 * radius);
        // A down and then an up at the same point; the down picks the nearer thumb, and both move
        // it there.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, radius, 0));
    }

    @Test
    public void extractKeepsTheSelectedRangesSound() throws Exception {
        MainActivity activity = openTools(clip("a.mp4", 320, 180, 4, true));
        click(activity, R.id.btn_sound);
        // The first visit only checks that pressing back stops the watching thread; the range is
        // set on a second visit.
        prepared(activity, 4000);
        waitFor(SoundTest::polling);
        activity.onBackPressed(); // the system back key, while the clip is paused in the range
        waitFor(() -> !polling());

        click(activity, R.id.btn_sound);
        View view = prepared(activity, 4000);
        RangeSeekbar bar = view.findViewById(R.id.rangeSeekBar);
        // A zero width would put every touch at the radius, so the bar must be laid out first.
        assertTrue(bar.getWidth() > 0);
        // With the range at 0..max, a quarter lies nearer the low thumb and three quarters nearer
        // the high thumb, so on the 4000 ms clip the range becomes 1 s to 3 s.
        touch(bar, 0.25f);
        touch(bar, 0.75f);
        assertEquals("00:00:01.0", ((TextView) view.findViewById(R.id.txt_start)).getText().toString());
        assertEquals("00:00:03.0", ((TextView) view.findViewById(R.id.txt_end)).getText().toString());

        // The bottom bar starts the extraction; the test waits until the tools screen is back.
        click(activity, R.id.lay_bottom);
        waitFor(() -> shown(activity) instanceof ToolFragment);
        assertTrue(Utils.m_strSound.startsWith(Utils.getWorkspace().getPath()));
        // The kept sound should last 3 − 1 = 2 seconds, give or take 0.2.
        assertEquals(2.0, seconds(Utils.m_strSound), 0.2);
    }

    @Test
    public void addPutsThePickedSoundUnderTheVideo() throws Exception {
        MainActivity activity = openTools(clip("a.mp4", 320, 180, 2, false));
        // Kept so the test can show that adding a sound produces a new video path.
        String video = Utils.m_strVideo;
        click(activity, R.id.btn_sound_add);
        assertEquals("audio/*", shadowOf(activity).getNextStartedActivityForResult().intent.getType());
        Uri sound = Uri.fromFile(new File(clip("s.mp3", 320, 180, 2, true)));
        // Delivers the generated file as the picker's result, the way the system would return it.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(sound));
        assertTrue(shown(activity) instanceof SoundAddFragment);
        prepared(activity, 2000);

        click(activity, R.id.lay_bottom);
        waitFor(() -> shown(activity) instanceof ToolFragment);
        // Adding a sound writes a new file rather than changing the picked video in place.
        assertNotEquals(video, Utils.m_strVideo);
        assertEquals(1, MainActivity.ExistSound(Utils.m_strVideo));
    }

    @Test
    public void extractOnASilentVideoSaysSoAndGoesToTheMainScreen() throws Exception {
        MainActivity activity = openTools(clip("a.mp4", 320, 180, 1, false));
        click(activity, R.id.btn_sound);
        // Without an audio stream the sound screen never opens, so no prepared call is needed.
        assertEquals("There is problem in sound's codec.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof MainFragment);
    }
}
