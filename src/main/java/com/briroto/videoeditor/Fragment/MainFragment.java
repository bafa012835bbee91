/*
 * Start screen with three buttons. Edit asks for a video through pickFile, while gallery and rate
 * are handed to MainActivity. The picked video returns to onActivityResult, which copies it, keeps
 * it under a dated name with its frame, and only then opens ToolFragment. Back on this screen
 * finishes the activity.
 */
package com.briroto.videoeditor.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briroto.videoeditor.MainActivity;
import com.briroto.videoeditor.R;
import com.briroto.videoeditor.Utils.Utils;

/**
 * The first screen: pick a video to edit, open the gallery, or rate the app.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Takes no arguments.
     */
    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        view.findViewById(R.id.btn_edit).setOnClickListener(this);
        view.findViewById(R.id.btn_gallery).setOnClickListener(this);
        view.findViewById(R.id.btn_rate).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit:
                pickFile("video/*");
                break;
            case R.id.btn_gallery:
                MainActivity.m_instance.GotoListActivity();
                break;
            case R.id.btn_rate:
                MainActivity.m_instance.rateApp();
                break;
        }
    }

    /**
     * The picked video becomes the current one, with its first frame, and the tools screen opens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // && keeps the order: saveTempVideo renames the temp file, so it runs only after
        // copyPicked wrote it. A cancelled pick leaves this screen in place. requestCode is not
        // checked.
        if (copyPicked(resultCode, data, Utils.getTempVideoName()) && Utils.saveTempVideo())
            MainActivity.m_instance.replaceFragment(new ToolFragment(), 1, false);
    }

    @Override
    public void onBackPressed() {
        // Finishing the activity here ends the app's screens.
        getActivity().finish();
    }
}
