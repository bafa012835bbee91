/*
 * Shows the current video's frame, read from Utils.m_strFrame, and sends each button to the tool
 * screen that works on Utils.m_strVideo. Sound extraction opens only when MainActivity.ExistSound
 * finds a sound track; otherwise an error message is shown. Adding sound starts an audio pick, and
 * its result comes back to onActivityResult.
 */
package com.briroto.videoeditor.Fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briroto.videoeditor.MainActivity;
import com.briroto.videoeditor.R;
import com.briroto.videoeditor.Utils.Utils;

/**
 * Shows the current video's frame and opens the screens that work on it.
 */
public class ToolFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // decodeFile gives null for a missing or unreadable frame, which leaves the image empty.
        View view = inflater.inflate(R.layout.fragment_tool, container, false);
        ((ImageView) view.findViewById(R.id.imgFrame)).setImageBitmap(BitmapFactory.decodeFile(Utils.m_strFrame));
        // All five buttons go to onClick, which tells them apart by id.
        for (int id : new int[]{R.id.btn_back, R.id.btn_resize, R.id.btn_rotate, R.id.btn_sound, R.id.btn_sound_add})
            view.findViewById(id).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_resize:
                MainActivity.m_instance.replaceFragment(new ResizeFragment(), 1, false);
                break;
            case R.id.btn_rotate:
                MainActivity.m_instance.replaceFragment(new RotateFragment(), 1, false);
                break;
            case R.id.btn_sound:
                // ExistSound gives 0 for a video with no sound track, as the silent clip in
                // MainActivityTest shows.
                if (MainActivity.ExistSound(Utils.m_strVideo) == 0)
                    MainActivity.m_instance.ShowErrorMessage();
                else
                    MainActivity.m_instance.replaceFragment(new SoundFragment(), 1, false);
                break;
            case R.id.btn_sound_add:
                pickFile("audio/*");
                break;
        }
    }

    /**
     * The picked sound becomes Utils.m_strSound and the add sound screen opens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Same order as MainFragment: the temp copy must exist before saveTempAudio renames it to
        // a dated .mp3 and makes that m_strSound, which SoundAddFragment then uses.
        if (copyPicked(resultCode, data, Utils.getTempAudioName()) && Utils.saveTempAudio())
            MainActivity.m_instance.replaceFragment(new SoundAddFragment(), 1, false);
    }

    @Override
    public void onBackPressed() {
        // Leaves the tools and returns to the main screen.
        MainActivity.m_instance.replaceFragment(MainFragment.newInstance(), 2, false);
    }
}
