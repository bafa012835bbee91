package com.briroto.videoeditor.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.briroto.videoeditor.MainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's folder and the current video, frame and sound, which the screens share.
 */
public class Utils {
    /** The video that the tools work on, its first frame as an image, and the sound to add. */
    public static String m_strVideo = "";
    public static String m_strFrame = "";
    public static String m_strSound = "";

    static final String CHANNEL_ID = "jobs";
    static final int NOTIFICATION_ID = 1;

    public static File getWorkspace() {
        return new File(Environment.getExternalStorageDirectory(), "VideoEditor");
    }

    public static void initWorkspase() {
        getWorkspace().mkdirs();
    }

    public static String getTempVideoName() {
        return new File(getWorkspace(), "temp.mp4").getPath();
    }

    public static String getTempAudioName() {
        return new File(getWorkspace(), "temp.mp3").getPath();
    }

    /**
     * Keeps the temp video under a dated name with its first frame beside it as a .jpg, and makes
     * them the current video and frame. Returns false when there is no temp video to keep.
     */
    public static boolean saveTempVideo() {
        File file = saveTemp(getTempVideoName(), ".mp4");
        if (file == null)
            return false;
        String strFrame = file.getPath().replace(".mp4", ".jpg");
        MainActivity.VideoThumb(file.getPath(), strFrame);
        m_strVideo = file.getPath();
        m_strFrame = strFrame;
        return true;
    }

    /** The same for the temp sound, which becomes m_strSound. */
    public static boolean saveTempAudio() {
        File file = saveTemp(getTempAudioName(), ".mp3");
        if (file == null)
            return false;
        m_strSound = file.getPath();
        return true;
    }

    static File saveTemp(String strTemp, String strExtension) {
        File temp = new File(strTemp);
        File file = new File(getWorkspace(), new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + strExtension);
        if (temp.length() == 0 || !temp.renameTo(file))
            return null;
        return file;
    }

    public static void ShowNotification() {
        MainActivity context = MainActivity.m_instance;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Jobs", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("Video Editor")
                .setContentText("Your job has finished.")
                .setAutoCancel(true)
                .build());
    }

    public static void CancelNotification() {
        NotificationManagerCompat.from(MainActivity.m_instance).cancel(NOTIFICATION_ID);
    }

    /** 0 for text that is not a number, such as an empty field. */
    public static int StringToInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String IntToString(int n) {
        return String.valueOf(n);
    }

    /** HH:MM:SS.d, which the labels show and ffmpeg reads as a time. */
    public static String getFomattedTime(long ms) {
        return String.format(Locale.US, "%02d:%02d:%02d.%d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms / 100 % 10);
    }
}
