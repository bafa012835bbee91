/*
 * Robolectric tests of MainActivity: start-up, the storage permission answer, and ProcessVideo.
 * The job tests register a callback with setCallback, start a job, poll until the callback has
 * run, then judge the output file by size, duration or sound through helpers. process swaps each
 * argument that begins with a dot for a fresh output path, so every job writes a new file.
 */
package com.briroto.videoeditor;

import static com.briroto.videoeditor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.briroto.videoeditor.Fragment.MainFragment;
import com.briroto.videoeditor.Utils.ComType;
import com.briroto.videoeditor.Utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** How the README starts the app: MainActivity to its main screen. */
    @Test
    public void startShowsTheMainScreenAndAsksForAccess() {
        // Starting shows the main screen, hides the action bar, asks for permission with request
        // code 100 and creates the workspace folder.
        MainActivity activity = start();
        assertTrue(shown(activity) instanceof MainFragment);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(Utils.getWorkspace().isDirectory());

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // m_bAgreeAccess follows the latest answer: false after a denial, true after a grant.
        activity.onRequestPermissionsResult(100, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(MainActivity.m_bAgreeAccess);
        activity.onRequestPermissionsResult(100, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(MainActivity.m_bAgreeAccess);
    }

    @Test
    public void aJobRunsBehindAPieThatCannotBeCancelled() throws Exception {
        MainActivity activity = start();
        // Flags: the callback ran, it ran on the main thread, and the job succeeded.
        final boolean[] called = new boolean[3];
        activity.setCallback((bComplete, error) -> {
            called[0] = true;
            called[1] = Looper.myLooper() == Looper.getMainLooper();
            called[2] = bComplete;
        });
        // With no arguments ProcessVideo refuses at once, returns false and shows no dialog.
        assertFalse(activity.ProcessVideo(ComType.TYPE_THUMB, new String[0]));
        assertNull(ShadowDialog.getLatestDialog());

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted first so the test can show that starting a job clears it.
        Utils.ShowNotification();
        assertEquals(1, shadowOf(notifications).size());
        String out = new File(Utils.getWorkspace(), "frame.jpg").getPath();
        // A thumbnail job on a 320×180 clip, written to frame.jpg.
        assertTrue(activity.ProcessVideo(ComType.TYPE_THUMB, new String[]{clip("a.mp4", 320, 180, 1, false), out}));
        assertEquals(0, shadowOf(notifications).size());
        Dialog pie = ShadowDialog.getLatestDialog();
        assertTrue(pie.isShowing());
        // The pie cannot be dismissed while the job runs.
        assertFalse(shadowOf(pie).isCancelable());

        waitFor(() -> called[0]);
        // The callback runs on the main thread, and by then the pie is closed.
        assertTrue(called[1]);
        assertFalse(pie.isShowing());
        assertTrue(called[2]);
        assertEquals("320x180", size(out));

        called[0] = false;
        // A missing input still starts the job, so this returns true, but the callback reports
        // failure.
        assertTrue(activity.ProcessVideo(ComType.TYPE_THUMB, new String[]{new File(Utils.getWorkspace(), "missing.mp4").getPath(), out}));
        waitFor(() -> called[0]);
        assertFalse(called[2]);
    }

    /** Each job type through ProcessVideo and the ffmpeg stand-in, judged by its output. */
    @Test
    public void everyJobTypeWritesItsOutput() throws Exception {
        MainActivity activity = start();
        String sound = clip("sound.mp4", 320, 180, 4, true);
        String silent = clip("silent.mp4", 320, 180, 4, false);
        // ExistSound gives 1 for the clip with a sound track and 0 for the silent one.
        assertEquals(1, MainActivity.ExistSound(sound));
        assertEquals(0, MainActivity.ExistSound(silent));

        assertEquals("320x180", size(process(activity, ComType.TYPE_CAPTURE, sound, ".jpg", "00:00:02.0")));
        assertEquals("320x180", size(process(activity, ComType.TYPE_THUMB, sound, ".jpg")));
        // A crop whose last two arguments are 100 and 60 gives a 100×60 video.
        assertEquals("100x60", size(process(activity, ComType.TYPE_CROP, sound, ".mp4", "10", "20", "100", "60")));
        // For GIF and sound extraction the second time acts as a length: 1.0 and 2.0 give 2 s.
        String gif = process(activity, ComType.TYPE_GIF, sound, ".gif", "00:00:01.0", "00:00:02.0", "5");
        assertEquals(2.0, seconds(gif), 0.3);
        assertEquals("160x90", size(process(activity, ComType.TYPE_RESIZE, sound, ".mp4", "160", "90")));
        // transpose=1 swaps the sides: 320×180 becomes 180×320.
        assertEquals("180x320", size(process(activity, ComType.TYPE_ROTATE, sound, ".mp4", "transpose=1")));
        String mp3 = process(activity, ComType.TYPE_SOUND, sound, ".mp3", "00:00:01.0", "00:00:02.0");
        assertEquals(2.0, seconds(mp3), 0.2);
        // The 2 s sound is added to the 4 s silent clip. The result has sound and lasts 2 s.
        String added = process(activity, ComType.TYPE_SOUND_ADD, silent, ".mp4", mp3);
        assertTrue(hasSound(added));
        assertEquals(2.0, seconds(added), 0.3);
        // Speed 2 halves the 4 s clip to 2 s, both with and without a sound track.
        assertEquals(2.0, seconds(process(activity, ComType.TYPE_SPEED, sound, ".mp4", "2")), 0.3);
        assertEquals(2.0, seconds(process(activity, ComType.TYPE_SPEED, silent, ".mp4", "2")), 0.3);
        // For trim the second time is an end: 1.0 to 2.5 gives 1.5 s, and the sound is kept.
        String trimmed = process(activity, ComType.TYPE_TRIM, sound, ".mp4", "00:00:01.0", "00:00:02.5");
        assertEquals(1.5, seconds(trimmed), 0.3);
        assertTrue(hasSound(trimmed));
    }

    /**
     * Runs one job and waits for its callback. The output is a new file with the given extension,
     * put in place of that argument.
     */
    private static String process(MainActivity activity, int type, String... args) throws Exception {
        String out = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith(".")) {
                // nanoTime keeps each output name unique across jobs. out ends up holding the last
                // replaced argument.
                out = args[i] = new File(Utils.getWorkspace(), "out" + System.nanoTime() + args[i]).getPath();
            }
        }
        final boolean[] called = new boolean[1];
        activity.setCallback((bComplete, error) -> called[0] = true);
        assertTrue(activity.ProcessVideo(type, args));
        waitFor(() -> called[0]);
        // The job must have written a non-empty file, whatever the callback reported.
        assertTrue(new File(out).length() > 0);
        return out;
    }
}
