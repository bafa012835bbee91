/*
 * Lets the user turn the current video in quarter turns and runs the matching rotate job through
 * the main activity. The left and right buttons change m_nAngle by 90 and rotate the preview
 * bitmap by the same amount, so the preview matches the pending angle. Done reduces the net angle
 * and maps it to a filter string in MakeCommand. m_bProcessing is set while a job runs and cleared
 * in FFMpegCompleted, and BackTo refuses to leave until then.
 */
package com.briroto.videoeditor.Fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.briroto.videoeditor.MainActivity;
import com.briroto.videoeditor.R;
import com.briroto.videoeditor.Utils.ComType;
import com.briroto.videoeditor.Utils.FFMpegCallback;
import com.briroto.videoeditor.Utils.Utils;

public class RotateFragment extends BaseFragment implements FFMpegCallback{
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_rotate, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment(view);
    }

    boolean m_bProcessing;
    ImageView m_imgFrame;
    /**
     * Net rotation in degrees, positive for the right button. It changes by 90 per press with no
     * wrap, so MakeCommand reduces it before use.
     */
    int m_nAngle;
    /**
     * The preview bitmap. Each press replaces it, and rotateFrame recycles the old one.
     */
    Bitmap m_bmpImage;
    void setupFragment(View parent) {
        m_bProcessing = false;
        m_nAngle = 0;

        MainActivity.m_instance.setCallback(this);
        ImageView btnBack = (ImageView)parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackTo();
            }
        });

        FrameLayout btnDone = (FrameLayout)parent.findViewById(R.id.lay_bottom);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a full turn leaves the video unchanged
                if(m_nAngle % 360 == 0)
                    BackTo();
                else if(!m_bProcessing)
                    MakeCommand(m_nAngle);
            }
        });
        ImageView btnLeft = (ImageView)parent.findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_nAngle -= 90;
                // The result must be stored back before display, because rotateFrame has already
                // recycled the previous bitmap.
                m_bmpImage = rotateFrame(m_bmpImage, -90);
                m_imgFrame.setImageBitmap(m_bmpImage);
            }
        });
        ImageView btnRight = (ImageView)parent.findViewById(R.id.btn_right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_nAngle += 90;
                m_bmpImage = rotateFrame(m_bmpImage, 90);
                m_imgFrame.setImageBitmap(m_bmpImage);
            }
        });

        m_bmpImage = BitmapFactory.decodeFile(Utils.m_strFrame);
        m_imgFrame = (ImageView)parent.findViewById(R.id.imgFrame);
        m_imgFrame.setImageBitmap(m_bmpImage);

    }

    public void MakeCommand(int nAngle) {
        // bring the angle into the range -180..180
        nAngle %= 360;
        // Example: three left presses give -270; -270 % 360 stays -270, which is below -180, so it
        // becomes 90, the same as one right press.
        if(nAngle < -180)
            nAngle += 360;
        else if(nAngle > 180)
            nAngle -= 360;

        String strAngle = "hflip";
        m_bProcessing = true;

        // 90 maps to transpose=1, -90 to transpose=2, and ±180 to hflip,vflip. A net angle of 0 never
        // arrives, because Done closes the screen instead.
        if(nAngle == 90)
            strAngle = "transpose=1";
        else if(nAngle == -90)
            strAngle = "transpose=2";
        else if(nAngle == -180 || nAngle == 180)
            strAngle = "hflip,vflip";

        // Parameters in order: source video, temp output name, filter string.
        String strParam[] = {   Utils.m_strVideo, Utils.getTempVideoName(), strAngle};
        MainActivity.m_instance.ProcessVideo(ComType.TYPE_ROTATE, strParam);
    }

    /**
     * The flag is cleared before BackTo, which refuses while it is set. The screen closes only
     * when the job and saveTempVideo succeed.
     */
    @Override
    public void FFMpegCompleted(boolean bComplete, String error) {
        Utils.ShowNotification();
        m_bProcessing = false;
        if(bComplete && Utils.saveTempVideo()) {
            BackTo();
        }
    }

    /**
     * Returns a new bitmap turned by nAngle degrees with filtering on and recycles the input, so
     * callers must not use bmpImage afterwards. A 90-degree turn swaps the width and the height.
     */
    public static Bitmap rotateFrame(Bitmap bmpImage, int nAngle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(nAngle);

        Bitmap bmpFrame = Bitmap.createBitmap(bmpImage, 0, 0, bmpImage.getWidth(), bmpImage.getHeight(), matrix, true);
        bmpImage.recycle();
        return bmpFrame;
    }

    /**
     * Leaves for ToolFragment only when no job is running.
     */
    void BackTo() {
        if(!m_bProcessing)
            MainActivity.m_instance.replaceFragment(new ToolFragment(), 2, false);
    }

    @Override
    public void onBackPressed() {
        BackTo();
    }

}
