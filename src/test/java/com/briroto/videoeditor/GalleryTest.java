/*
 * Robolectric test of the gallery screen against real files in the workspace. save copies a clip
 * to the temp name and runs saveTempVideo or saveTempAudio as a job would, then backdates the
 * result so the newest-first order is known. thumb reports which drawable a cell's image came
 * from, which separates the placeholder images from a frame loaded from disk. The single test
 * covers listing, thumbnail loading into a recycled cell, sharing, removing and opening, then goes
 * back to the main screen.
 */
package com.briroto.videoeditor;

import static com.briroto.videoeditor.ScreensTest.click;
import static com.briroto.videoeditor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.briroto.videoeditor.Fragment.GalleryFragment;
import com.briroto.videoeditor.Fragment.MainFragment;
import com.briroto.videoeditor.Fragment.ToolFragment;
import com.briroto.videoeditor.Utils.Utils;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /** Saves a file as a job does, made some seconds ago. */
    static String save(String clip, int secondsAgo) throws Exception {
        // The extension decides the temp name, the save call and which Utils field holds the
        // result.
        boolean bVideo = clip.endsWith(".mp4");
        Files.copy(Paths.get(clip), Paths.get(bVideo ? Utils.getTempVideoName() : Utils.getTempAudioName()));
        assertTrue(bVideo ? Utils.saveTempVideo() : Utils.saveTempAudio());
        String saved = bVideo ? Utils.m_strVideo : Utils.m_strSound;
        // With secondsAgo 30, lastModified is set to now minus 30000 ms.
        new File(saved).setLastModified(System.currentTimeMillis() - secondsAgo * 1000L);
        return saved;
    }

    /**
     * Gives a detached cell a fixed 300×200 size, as a cell inside a laid-out list would have.
     */
    static View laidOut(View cell) {
        cell.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        cell.layout(0, 0, 300, 200);
        return cell;
    }

    static ListView list(MainActivity activity) {
        ListView list = shown(activity).getView().findViewById(R.id.list);
        // Layout at 480×800 creates the child cells that getChildAt returns.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** The resource that a cell's thumbnail was made from, or 0 for a loaded image. */
    static int thumb(View cell) {
        ImageView image = cell.findViewById(R.id.imgThumb);
        // -1 means no image. Math.max turns the negative id of a drawable not made from a resource
        // into 0.
        return image.getDrawable() == null ? -1 : Math.max(0, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void listsSavedFilesNewestFirstAndOpensSharesOrRemovesThem() throws Exception {
        MainActivity activity = start();
        // Ages of 30, 20 and 10 s put the rows in this order: recent video, sound, old video.
        String old = save(clip("a.mp4", 320, 180, 1, false), 30);
        String sound = save(clip("s.mp3", 320, 180, 1, true), 20);
        String recent = save(clip("b.mp4", 320, 180, 1, false), 10);
        // Without its frame, the old video's cell falls back to the default thumbnail.
        new File(old.replace(".mp4", ".jpg")).delete();
        click(activity, R.id.btn_gallery);
        assertTrue(shown(activity) instanceof GalleryFragment);

        ListView list = list(activity);
        assertEquals(3, list.getCount());
        // Row 0 is the recent video, whose frame loads from disk.
        waitFor(() -> thumb(list.getChildAt(0)) == 0);
        assertEquals(R.drawable.thumb_sound, thumb(list.getChildAt(1)));
        assertEquals(R.drawable.thumb_default, thumb(list.getChildAt(2)));

        // a cell recycled for the sound while its video's thumbnail loads keeps the sound's
        Picasso.with(activity).invalidate(new File(recent.replace(".mp4", ".jpg")));
        // The cache entry for the recent frame was dropped on the line above, so loads of it are
        // not instant.
        Adapter adapter = list.getAdapter();
        // Two separate cells, both bound to the sound row.
        View cell = laidOut(adapter.getView(1, null, list)), witness = laidOut(adapter.getView(1, null, list));
        // The cell starts loading row 0's frame and is at once rebound to row 1, the sound.
        adapter.getView(1, adapter.getView(0, cell, list), list);
        adapter.getView(0, witness, list); // the same load, which ends with the cell's
        // When the witness has its image, the load the cell started has ended too. The cell must
        // still show the sound drawable.
        waitFor(() -> thumb(witness) == 0);
        assertEquals(R.drawable.thumb_sound, thumb(cell));

        click(activity, R.id.btn_share);
        // Row 1 is the sound. The chooser carries the SEND intent in EXTRA_INTENT.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(new File(sound)), share.getParcelableExtra(Intent.EXTRA_STREAM));

        click(activity, R.id.btn_remove);
        // Row 0 is the recent video: the video and its frame are deleted, and two rows remain.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(new File(recent).exists());
        assertFalse(new File(recent.replace(".mp4", ".jpg")).exists());
        assertEquals(2, list(activity).getCount());

        click(activity, R.id.btn_remove); // pressed again: next mode
        // The flag is back to open. After the removal, row 1 is the old video, so the tools open
        // on it.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertTrue(shown(activity) instanceof ToolFragment);
        assertEquals(old, Utils.m_strVideo);

        // Opens the gallery again, so that back is checked from it.
        activity.GotoListActivity();
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof MainFragment);
    }
}
