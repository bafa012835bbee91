/*
 * Hosts the editor's fragments and runs native media operations. The static block loads the native
 * libraries before any native method can be called. ProcessVideo starts an FFMpegTask, which shows
 * a pie progress dialog and runs one native call, chosen by operation type, on a background thread
 * while a second thread advances the pie. It then reports the result to the callback set through
 * setCallback. The activity also requests storage and camera permissions, prepares the workspace,
 * and opens the app's store page for rating.
 */
package com.briroto.videoeditor;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.briroto.videoeditor.Fragment.GalleryFragment;
import com.briroto.videoeditor.Fragment.MainFragment;
import com.briroto.videoeditor.ProgressBar.ACProgressPie;
import com.briroto.videoeditor.Utils.ComType;
import com.briroto.videoeditor.Utils.FFMpegCallback;
import com.briroto.videoeditor.Utils.Utils;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class MainActivity extends BaseActivity {
    public FFMpegCallback m_callback;
    /**
     * Each native operation takes all its arguments as strings and returns an int code, which
     * onPostExecute treats as success only when it is 0.
     */
    public native static int VideoCapture(String strInputFile, String strOutputFile, String strTime);
    public native static int VideoCrop(String strInputFile, String strOutputFile, String strX, String strY, String strWidth, String strHeight);
    public native static int VideoGif(String strInputFile, String strOutputFile, String strStartTime, String strDuration, String strQuality);
    public native static int VideoResize(String strInputFile, String strOutputFile, String strWidth, String strHeight);
    public native static int VideoRotate(String strInputFile, String strOutputFile, String strRotate);
    public native static int ExistSound(String strInputFile);
    public native static int ExtractSound(String strInputFile, String strOutputFile, String strStartTime, String strDuration);
    public native static int AddSound(String strInputFile, String strBGMFile, String strOutputFile);
    public native static int VideoSpeed(String strInputFile, String strOutputFile, String strSpeed);
    public native static int VideoTrim(String strInputFile, String strOutputFile, String strStartTime, String strEndTime);
    public native static int VideoThumb(String strInputFile, String strOutputFile);
    static
    {
        // Later libraries may link against earlier ones, so this load order should be kept when
        // the list changes.
        System.loadLibrary("mp3lame");
        System.loadLibrary("x264_148");
        System.loadLibrary("avutil-54");
        System.loadLibrary("swresample-1");
        System.loadLibrary("avcodec-56");
        System.loadLibrary("avformat-56");
        System.loadLibrary("swscale-3");
        System.loadLibrary("postproc-53");
        System.loadLibrary("avfilter-5");
        System.loadLibrary("avdevice-56");
        System.loadLibrary("sfftranscoder");
    }

    /**
     * Runs one native operation off the UI thread behind a modal progress dialog. Its fields are
     * shared by the background thread, the progress thread and the UI thread: m_bProgressing keeps
     * the progress loop running, m_nProgress is the shown percentage, and m_nResult holds the
     * native return code.
     */
    private static class FFMpegTask extends AsyncTask<Void, Integer, Void> {
        boolean                 m_bProgressing;
        MainActivity            m_activity;
        int                     m_type;
        String[]                m_strCommand;
        ACProgressPie           m_dialog;
        float                   m_nProgress;
        int                     m_nResult;

        FFMpegTask(MainActivity pContext, int type, String[] strCommand)
        {
            m_activity = pContext;
            m_type = type;
            m_bProgressing = false;
            m_strCommand = strCommand;
        }

        @Override
        protected void onPreExecute() {
            m_dialog = new ACProgressPie.Builder(m_activity)
                    .ringColor(Color.WHITE)
                    .pieColor(Color.WHITE)
                    .updateType(201)
                    .build();
            // The dialog cannot be dismissed by the user while the native call runs; only
            // onPostExecute closes it.
            m_dialog.setCancelable(false);
            m_dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            m_bProgressing = true;
            m_nProgress = 0.0f;
            // simulated progress, advanced on the UI thread until the native call returns
            new Thread(new Runnable() {
                public void run() {
                    do {
                        m_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            m_dialog.setPiePercentage(m_nProgress/100.0f);
                            if( m_nProgress < 97)
                                    m_nProgress += 0.1f;
                            }
                        });
                        try
                        {
                            Thread.sleep(200);
                        }
                        catch (InterruptedException i){
                            i.printStackTrace();
                        }
                    } while (m_bProgressing);
                }
            }).start();

            //************* ffmpeg
            if( m_type == ComType.TYPE_CAPTURE ) {
                m_nResult = VideoCapture( m_strCommand[0], m_strCommand[1], m_strCommand[2] );
            }
            else if( m_type == ComType.TYPE_CROP ) {
                m_nResult = VideoCrop( m_strCommand[0], m_strCommand[1], m_strCommand[2], m_strCommand[3], m_strCommand[4], m_strCommand[5] );
            }
            else if( m_type == ComType.TYPE_GIF ) {
                m_nResult = VideoGif( m_strCommand[0], m_strCommand[1], m_strCommand[2], m_strCommand[3], m_strCommand[4] );
            }
            else if( m_type == ComType.TYPE_RESIZE ) {
                m_nResult = VideoResize( m_strCommand[0], m_strCommand[1], m_strCommand[2], m_strCommand[3] );
            }
            else if( m_type == ComType.TYPE_ROTATE ) {
                m_nResult = VideoRotate( m_strCommand[0], m_strCommand[1], m_strCommand[2] );
            }
            else if( m_type == ComType.TYPE_SOUND ) {
                m_nResult = ExtractSound( m_strCommand[0], m_strCommand[1], m_strCommand[2], m_strCommand[3] );
            }
            else if( m_type == ComType.TYPE_SOUND_ADD ) {
                m_nResult = AddSound( m_strCommand[0], m_strCommand[2], m_strCommand[1] );
            }
            else if( m_type == ComType.TYPE_SPEED ) {
                m_nResult = VideoSpeed( m_strCommand[0], m_strCommand[1], m_strCommand[2] );
            }
            else if( m_type == ComType.TYPE_TRIM ) {
                m_nResult = VideoTrim( m_strCommand[0], m_strCommand[1], m_strCommand[2], m_strCommand[3] );
            }
            else if( m_type == ComType.TYPE_THUMB ) {
                m_nResult = VideoThumb( m_strCommand[0], m_strCommand[1] );
            }

            // The native call's return code, 0 on success, is kept for onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // Dismisses only a dialog that is still showing.
            if( m_dialog != null  )
            {
                if( m_dialog.isShowing() )
                    m_dialog.dismiss();
            }
            // Ends the progress thread's loop.
            m_bProgressing = false;

            // Reports success with "OK" only when the native call returned 0. m_callback must be set
            // through setCallback before processing.
            m_activity.m_callback.FFMpegCompleted( m_nResult == 0, m_nResult == 0 ? "OK" : "Error " + m_nResult );
        }

    }
    /**
     * Set in onCreate; ProcessVideo hands this instance to the task, so results go to the most
     * recently created activity.
     */
    public static MainActivity m_instance;
    /**
     * True only once write storage permission is known to be granted; every
     * verifyStoragePermissions call resets it to false first.
     */
    static boolean m_bAgreeAccess;

    /**
     * Unlike replaceFragment, always slides left and never adds a back stack entry, but it also
     * makes the gallery the current fragment so back presses go to it.
     */
    public void GotoListActivity()
    {
        GalleryFragment galleryFragment = new GalleryFragment();
        m_currentFragment = galleryFragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_left_in, R.anim.fragment_left_out);
        fragmentTransaction.replace(R.id.fragment_container, galleryFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void ShowErrorMessage()
    {
        Toast.makeText(this, "There is problem in sound's codec.", Toast.LENGTH_SHORT).show();
        // Direction 0 means no animation, and no back stack entry is added.
        replaceFragment( MainFragment.newInstance(), 0, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_main);
        // A permission request runs asynchronously, so onRequestPermissionsResult initializes the
        // workspace again after the user answers.
        verifyStoragePermissions(this);

        m_instance = this;

        //*********** init workspace
        Utils.initWorkspase();

        //********** store adv
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

        // The first fragment gets no animation or back stack entry, and it becomes current so back
        // presses reach it.
        replaceFragment(MainFragment.newInstance(), 0, false );
    }

    public void rateApp()
    {
        try
        {
            // Tries the store app's own scheme first; if no activity can handle it,
            // ActivityNotFoundException falls back to the web page for the same listing.
            Intent rateIntent = rateIntentForUrl("market://details");
            startActivity(rateIntent);
        }
        catch (ActivityNotFoundException e)
        {
            Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
            startActivity(rateIntent);
        }
    }

    private Intent rateIntentForUrl(String url)
    {
        // Both addresses get the package name as the id query parameter. NO_HISTORY keeps the
        // store page off the back stack once it is left, and MULTIPLE_TASK with NEW_DOCUMENT opens
        // it as a separate document on API 21 and above. Older versions use CLEAR_WHEN_TASK_RESET
        // because NEW_DOCUMENT needs API 21.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= 21)
        {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        }
        else
        {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the current fragment, which onCreate sets through
        // replaceFragment.
        m_currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    public void setCallback(FFMpegCallback callback )
    {
        m_callback = callback;
    }

    /**
     * Returns false without starting anything only for an empty command; true means the task has
     * started, and its result arrives later through m_callback. The array must still hold as many
     * entries as the chosen operation reads.
     */
    public boolean ProcessVideo( int type, String[] strCommand )
    {
        Utils.CancelNotification();
        if( strCommand.length == 0 )
            return false;
        FFMpegTask task = new FFMpegTask( m_instance, type, strCommand);
        task.execute();
        return true;
    }

    /**
     * Delegates to BaseActivity, so the current fragment still handles back presses.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 100 is the request code used in verifyStoragePermissions. Only the first result, write
        // storage, sets the flag; the camera and read answers do not affect it. The workspace is
        // initialized whatever the answer.
        if (requestCode == 100) {
            if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                m_bAgreeAccess = true;
            }
            Utils.initWorkspase();
        }
    }
    /**
     * Returns true at once only if write permission is already held or the device is below API 23,
     * where runtime requests do not exist. Otherwise it starts a request and returns false, and
     * the answer arrives later in onRequestPermissionsResult.
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        m_bAgreeAccess = false;
        // Check if we have write permission
        if (Build.VERSION.SDK_INT >= 23) {
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                        100
                );
            }
            else
                m_bAgreeAccess = true;
        }
        else
            m_bAgreeAccess = true;

        return m_bAgreeAccess;

    }
}
