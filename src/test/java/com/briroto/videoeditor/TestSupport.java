/*
 * Gives the tests shared helpers: starting the activity, running the main looper's clock, reading
 * the shown fragment, and making and measuring media by running ffmpeg and ffprobe as child
 * processes. waitFor advances the looper clock and also sleeps in real time, so that work on other
 * threads can finish while the test polls. The media helpers all go through run, which fails the
 * test when a command exits nonzero.
 */
package com.briroto.videoeditor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app in its host, plays the clock, and makes and measures media with ffmpeg. */
class TestSupport {
    static MainActivity start() {
        // setup() takes the activity through create, start and resume, so its first fragment is
        // already in place.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and its clock until done holds, for at most a minute. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1200 rounds of 50 ms, which is about a minute; each round moves the looper clock
        // forward and also sleeps for the same real time.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static Fragment shown(MainActivity activity) {
        // Idling first commits any pending fragment transactions, so the container shows the
        // current screen.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** A blue clip with a red top-left quarter, and a tone when withSound. */
    static String clip(String name, int width, int height, int seconds, boolean withSound) throws Exception {
        // The nanoTime prefix keeps clips with the same name from overwriting each other.
        String path = new File(System.getProperty("java.io.tmpdir"), System.nanoTime() + name).getPath();
        // The drawbox has no x or y, so it sits at 0,0 and fills half the width and half the
        // height.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                String.format("color=c=blue:s=%dx%d:d=%d,drawbox=w=%d:h=%d:color=red:t=fill", width, height, seconds, width / 2, height / 2)));
        if (withSound)
            command.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=d=" + seconds));
        command.addAll(Arrays.asList("-pix_fmt", "yuv420p", path));
        run(command.toArray(new String[0]));
        return path;
    }

    /** "WIDTHxHEIGHT" of a video or an image. */
    static String size(String path) throws Exception {
        // The x separator without section prefixes gives output such as "320x180".
        return new String(run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height", "-of", "csv=s=x:p=0", path)).trim();
    }

    static double seconds(String path) throws Exception {
        return Double.parseDouble(new String(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path)).trim());
    }

    static boolean hasSound(String path) throws Exception {
        // ffprobe prints one index for each audio stream, so any output means the file has sound.
        return run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=index", "-of", "csv=p=0", path).length > 0;
    }

    /** The red, green and blue of one pixel of the first frame. */
    static byte[] pixel(String path, int x, int y) throws Exception {
        // Outputs one frame of the 2×2 block at x,y as rgb24, so the first three bytes are the
        // pixel at x,y.
        return run("ffmpeg", "-v", "error", "-i", path, "-vf", "crop=2:2:" + x + ":" + y, "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
    }

    static boolean isRed(byte[] rgb) {
        // & 0xff reads the bytes as 0..255; the loose limits leave room for colour changes from
        // encoding.
        return (rgb[0] & 0xff) > 180 && (rgb[2] & 0xff) < 80;
    }

    private static byte[] run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            // Reads all of stdout before waitFor, so a full pipe cannot leave the child process
            // blocked.
            in.transferTo(out);
        }
        // A nonzero exit fails the assertion, with the command as its message.
        assertTrue(Arrays.toString(command), process.waitFor() == 0);
        return out.toByteArray();
    }
}
