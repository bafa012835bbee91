/*
 * Lets the user pick new pixel dimensions for the current video and starts a resize job through
 * the main activity. setupFragment decodes the frame image at Utils.m_strFrame, shows it, and
 * takes the starting width, height and aspect ratio from it. SetWidth and SetHeight commit typed
 * values and, while the aspect lock is on, derive the other side; RefreshUI writes both values
 * back to the fields. Done sends the committed size to MakeCommand, which sets m_bProcessing until
 * FFMpegCompleted clears it, and BackTo refuses to leave while that flag is set.
 */
package com.briroto.videoeditor.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroto.videoeditor.MainActivity;
import com.briroto.videoeditor.R;
import com.briroto.videoeditor.Utils.ComType;
import com.briroto.videoeditor.Utils.FFMpegCallback;
import com.briroto.videoeditor.Utils.Utils;

public class ResizeFragment extends BaseFragment implements FFMpegCallback{
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_resize, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment(view);
    }


    /**
     * Set by MakeCommand and cleared by FFMpegCompleted; while set it blocks a second job and
     * keeps BackTo from leaving mid-job.
     */
    boolean m_bProcessing;
    /**
     * The committed size in pixels, changed only by the decoded frame, SetWidth and SetHeight, so
     * text typed without the keyboard's Done action is not what the job receives.
     */
    int m_nWidth, m_nHeight;
    /**
     * Width divided by height of the original frame, fixed once in setupFragment so that repeated
     * edits always derive from the same ratio.
     */
    float m_fScale;
    /**
     * Aspect lock, mirrored from the checkbox and on at start; when off, committing one side
     * leaves the other unchanged.
     */
    boolean m_bScale;
    EditText m_txtWidth;
    EditText m_txtHeight;

    CheckBox m_checkBox;

    void setupFragment(View parent) {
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
                // A zero in either side starts no job, and a tap while a job is running is
                // ignored.
                if(!m_bProcessing && m_nWidth != 0 && m_nHeight != 0)
                    MakeCommand(m_nWidth, m_nHeight);
            }
        });
        // Registers this fragment with the activity as its FFMpegCallback; FFMpegCompleted below
        // is that interface's method.
        MainActivity.m_instance.setCallback(this);

        m_bProcessing = false;
        m_bScale = true;
        m_checkBox = (CheckBox)parent.findViewById(R.id.checkBox);

        m_txtWidth = (EditText)parent.findViewById(R.id.txtWidth);
        m_txtHeight = (EditText)parent.findViewById(R.id.txtHeight);

        ImageView imgFrame = (ImageView)parent.findViewById(R.id.imgFrame);
        Bitmap pImage = BitmapFactory.decodeFile(Utils.m_strFrame);
        m_nWidth = pImage.getWidth();
        m_nHeight = pImage.getHeight();
        // The float cast keeps the fraction: a 1920x1080 frame gives about 1.778, where integer
        // division would give 1.
        m_fScale = m_nWidth / (float) m_nHeight;
        imgFrame.setImageBitmap(pImage);

        m_checkBox.setChecked(m_bScale);
        m_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                m_bScale = isChecked;
            }
        });
        m_txtWidth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's Done action commits the width; any other action returns
                // false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SetWidth();
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        });
        m_txtWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        m_txtHeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SetHeight();
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        });
        m_txtHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        RefreshUI();
    }

    public void MakeCommand(int nWidth, int nHeight) {
        m_bProcessing = true;
        // Parameters in order: source video, temp output name, then width and height as decimal
        // text.
        String strParam[] = {   Utils.m_strVideo, Utils.getTempVideoName(),
                String.format("%d", nWidth), String.format("%d", nHeight)};
        MainActivity.m_instance.ProcessVideo(ComType.TYPE_RESIZE, strParam);
    }

    @Override
    public void FFMpegCompleted(boolean bComplete, String error) {
        Utils.ShowNotification();
        m_bProcessing = false;
        // m_bProcessing is cleared first because BackTo does nothing while it is set. The screen
        // closes only if the job and saving the temp video succeed.
        if(bComplete && Utils.saveTempVideo()) {
            BackTo();
        }
    }

    void SetWidth() {
        m_nWidth = Utils.StringToInt(m_txtWidth.getText().toString());
        if(m_bScale == true) {
            // The height follows the ratio and is truncated: at about 1.778, a width of 1000 gives
            // 562.
            m_nHeight = (int) (m_nWidth / m_fScale);
        }
        RefreshUI();
    }
    void SetHeight() {
        m_nHeight = Utils.StringToInt(m_txtHeight.getText().toString());
        if(m_bScale == true) {
            // The width is derived by multiplying and truncating: with a ratio of 1.5, a height of
            // 301 gives 451.
            m_nWidth = (int) (m_nHeight * m_fScale);
        }
        RefreshUI();
    }
    /**
     * Writes both committed values back, so a derived side appears in its field and the committed
     * side shows as parsed by StringToInt.
     */
    void RefreshUI() {
        m_txtWidth.setText(Utils.IntToString(m_nWidth));
        m_txtHeight.setText(Utils.IntToString(m_nHeight));
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both fields sit in the same window, so the height field's token hides the keyboard
        // whichever field was edited.
        imm.hideSoftInputFromWindow(m_txtHeight.getWindowToken(), 0);
    }

    /**
     * Does nothing while a job runs, so the back button and the back key both wait for
     * FFMpegCompleted.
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
