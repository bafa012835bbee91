/*
 * Robolectric tests that drive the screens with clicks, as a user would, and check which fragment
 * is shown and what Utils holds afterwards. openTools answers the video pick by calling
 * onActivityResult with a file Uri, which runs the copy, save and frame steps and reaches
 * ToolFragment. click clicks a view on the fragment now shown and then calls idle before the
 * caller's next check. The tests cover the main screen, the tools screen, resize and rotate.
 */
package com.briroto.videoeditor;

import static com.briroto.videoeditor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.briroto.videoeditor.Fragment.GalleryFragment;
import com.briroto.videoeditor.Fragment.MainFragment;
import com.briroto.videoeditor.Fragment.ResizeFragment;
import com.briroto.videoeditor.Fragment.RotateFragment;
import com.briroto.videoeditor.Fragment.SoundFragment;
import com.briroto.videoeditor.Fragment.ToolFragment;
import com.briroto.videoeditor.Utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /** Edit video on the main screen, the pick answered with a file: Uri of the clip. */
    static MainActivity openTools(String clip) {
        MainActivity activity = start();
        click(activity, R.id.btn_edit);
        // The pick must be a GET_CONTENT request for a video type.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());
        // Request code 1 matches the one pickFile sends.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new java.io.File(clip))));
        assertTrue(shown(activity) instanceof ToolFragment);
        return activity;
    }

    static void click(MainActivity activity, int id) {
        assertTrue(shown(activity).getView().findViewById(id).performClick());
        idle();
    }

    @Test
    public void mainScreenPicksAVideoOpensTheGalleryAndRates() throws Exception {
        MainActivity activity = start();
        click(activity, R.id.btn_edit);
        // A cancelled pick with null data leaves the main screen showing.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertTrue(shown(activity) instanceof MainFragment);

        activity = openTools(clip("a.mp4", 320, 180, 1, false));
        // The frame taken from the clip has the clip's size, and the saved video lies in the
        // workspace.
        assertEquals("320x180", size(Utils.m_strFrame));
        assertTrue(Utils.m_strVideo.startsWith(Utils.getWorkspace().getPath()));

        activity.onBackPressed();
        assertTrue(shown(activity) instanceof MainFragment);
        click(activity, R.id.btn_gallery);
        assertTrue(shown(activity) instanceof GalleryFragment);
        activity.onBackPressed();

        click(activity, R.id.btn_rate);
        // With no activity checking, the first rate intent is started as is.
        assertEquals("market://details?id=com.briroto.videoeditor", shadowOf(activity).getNextStartedActivity().getDataString());
        String web = "https://play.google.com/store/apps/details?id=com.briroto.videoeditor";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // Activity checking is now on and only a browser resolves the web address, so rate must
        // fall back to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(activity, R.id.btn_rate);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onBackPressed();
        // Back on the main screen finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolsScreenOpensEachTool() throws Exception {
        // The clip has sound, so the sound button opens SoundFragment instead of the error
        // message.
        MainActivity activity = openTools(clip("a.mp4", 320, 180, 1, true));
        int[] buttons = {R.id.btn_resize, R.id.btn_rotate, R.id.btn_sound};
        Class<?>[] screens = {ResizeFragment.class, RotateFragment.class, SoundFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            assertEquals(screens[i], shown(activity).getClass());
            activity.onBackPressed();
            // Back from each tool returns to the tools screen.
            assertTrue(shown(activity) instanceof ToolFragment);
        }
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof MainFragment);
    }

    @Test
    public void resizeKeepsTheRatioAndNeedsBothSizes() throws Exception {
        MainActivity activity = openTools(clip("a.mp4", 320, 180, 1, false));
        click(activity, R.id.btn_resize);
        EditText width = shown(activity).getView().findViewById(R.id.txtWidth);
        // The width field starts at the video's width.
        assertEquals("320", width.getText().toString());
        String video = Utils.m_strVideo;

        width.setText("");
        width.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // With the width empty, pressing the bottom bar neither leaves the screen nor changes the
        // video.
        click(activity, R.id.lay_bottom);
        assertTrue(shown(activity) instanceof ResizeFragment);
        assertEquals(video, Utils.m_strVideo);

        width.setText("160");
        width.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Typing 160 sets the height so the ratio holds: 180 × 160 / 320 = 90.
        assertEquals("90", ((EditText) shown(activity).getView().findViewById(R.id.txtHeight)).getText().toString());
        click(activity, R.id.lay_bottom);
        waitFor(() -> shown(activity) instanceof ToolFragment);
        // The job saves a new video and frame, both 160×90.
        assertNotEquals(video, Utils.m_strVideo);
        assertEquals("160x90", size(Utils.m_strVideo));
        assertEquals("160x90", size(Utils.m_strFrame));
    }

    @Test
    public void rotateTurnsByQuarters() throws Exception {
        MainActivity activity = openTools(clip("a.mp4", 320, 180, 1, false));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        String video = Utils.m_strVideo;
        click(activity, R.id.btn_rotate);
        click(activity, R.id.btn_left);
        click(activity, R.id.btn_right);
        // Left then right make no net turn, so the tools return at once and the video is the same.
        click(activity, R.id.lay_bottom);
        assertTrue(shown(activity) instanceof ToolFragment);
        assertEquals(video, Utils.m_strVideo);

        click(activity, R.id.btn_rotate);
        Fragment rotate = shown(activity);
        click(activity, R.id.btn_right);
        rotate.getView().findViewById(R.id.lay_bottom).performClick();
        // Back pressed while the job runs leaves the rotate screen in place.
        activity.onBackPressed();
        assertSame(rotate, activity.m_currentFragment);
        waitFor(() -> shown(activity) instanceof ToolFragment);
        assertEquals("180x320", size(Utils.m_strVideo));
        // One notification is posted by the time this job ends.
        assertEquals(1, shadowOf(notifications).size());

        click(activity, R.id.btn_rotate);
        click(activity, R.id.btn_right);
        click(activity, R.id.btn_right);
        click(activity, R.id.lay_bottom);
        waitFor(() -> shown(activity) instanceof ToolFragment);
        // the clip's red corner was at the top right after one turn: a half turn more puts it at
        // the bottom left, where a mirror would not
        assertEquals("180x320", size(Utils.m_strVideo));
        // The red corner shows up at the bottom left and not at the bottom right.
        assertTrue(isRed(pixel(Utils.m_strVideo, 10, 310)));
        assertFalse(isRed(pixel(Utils.m_strVideo, 170, 310)));
    }
}
