package com.briroto.videoeditor.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A screen shown by BaseActivity.replaceFragment, which routes back presses to it.
 */
public class BaseFragment extends Fragment {
    public void onBackPressed() {
    }

    /**
     * Asks the device for a file of the given type. The result comes to onActivityResult through
     * MainActivity, with the request code unchanged.
     */
    void pickFile(String strType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(strType);
        getActivity().startActivityForResult(intent, 1);
    }

    /**
     * Copies a picked file to strPath. Returns false when the pick was cancelled or the copy
     * failed.
     */
    boolean copyPicked(int resultCode, Intent data, String strPath) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return false;
        try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(strPath)) {
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
