/*
 * Builds the gallery list from the workspace folder and acts on a tapped row according to a mode
 * flag. loadContents scans the folder for .mp4 and .mp3 files other than the two temp names, sorts
 * them newest first, and fills a ContentInfo with thumbnail, date and length for each. The
 * fragment keeps the same list it hands to the adapter, so a removal reloads the list and passes
 * the new one to the adapter. Opening a video sets Utils.m_strVideo and m_strFrame before
 * ToolFragment is shown, because that screen reads them when it builds its view.
 */
package com.briroto.videoeditor.Fragment;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briroto.videoeditor.Adapters.GalleryAdapter;
import com.briroto.videoeditor.MainActivity;
import com.briroto.videoeditor.R;
import com.briroto.videoeditor.Utils.ContentInfo;
import com.briroto.videoeditor.Utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the saved videos and sounds, newest first. A tap opens, shares or removes one, as the
 * Share and Remove buttons set.
 */
public class GalleryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Rows in display order; onItemClick looks a row up by its list position, so this must stay
     * the list the adapter shows.
     */
    List<ContentInfo> m_contentList;
    GalleryAdapter m_adapter;
    /** 0 opens, 1 shares, 2 removes; the adapter shows the same flag. */
    int m_nFlag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        // All three buttons share onClick, which tells them apart by view id.
        for (int id : new int[]{R.id.btn_back, R.id.btn_share, R.id.btn_remove})
            view.findViewById(id).setOnClickListener(this);
        // Loaded each time the view is created, so coming back to the gallery shows files saved
        // since.
        m_contentList = loadContents();
        m_adapter = new GalleryAdapter(getActivity(), m_contentList);
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(m_adapter);
        list.setOnItemClickListener(this);
        return view;
    }

    /**
     * Reads only the file system. listFiles gives null when the folder is missing or unreadable,
     * and that case becomes an empty list.
     */
    static List<ContentInfo> loadContents() {
        File[] files = Utils.getWorkspace().listFiles();
        if (files == null)
            files = new File[0];
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // b before a gives descending order: a file modified 10 s ago sorts ahead of one
                // modified 30 s ago.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<ContentInfo> contentList = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        for (File file : files) {
            String strPath = file.getPath();
            // Picks are copied to temp.mp4 or temp.mp3 before being renamed to a dated name, so
            // those two paths are left out.
            if ((!strPath.endsWith(".mp4") && !strPath.endsWith(".mp3"))
                    || strPath.equals(Utils.getTempVideoName()) || strPath.equals(Utils.getTempAudioName()))
                continue;
            ContentInfo info = new ContentInfo();
            info.strPath = strPath;
            // The frame that saveTempVideo writes beside the video. For an .mp3 path nothing is
            // replaced, so this is the sound's own path.
            String strFrame = strPath.replace(".mp4", ".jpg");
            // Three cases: "audio" for a sound, the frame path when that file exists, otherwise
            // "".
            info.strThumb = strPath.endsWith(".mp3") ? "audio" : new File(strFrame).exists() ? strFrame : "";
            info.strDate = dateFormat.format(new Date(file.lastModified()));
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(strPath);
                // A 61500 ms length becomes "00:01:01.5". A missing duration makes parseLong
                // throw, which lands in the catch.
                info.strDuration = Utils.getFomattedTime(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                retriever.release();
            } catch (Exception e) {
                // the length can't be read: the cell shows none
                info.strDuration = "";
            }
            contentList.add(info);
        }
        return contentList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                return;
            case R.id.btn_share:
                // Share toggles between share (1) and open (0). Pressed in remove mode, it
                // switches straight to share.
                m_nFlag = m_nFlag == 1 ? 0 : 1;
                break;
            case R.id.btn_remove:
                m_nFlag = m_nFlag == 2 ? 0 : 2;
                break;
        }
        // Both mode buttons refresh the cells with the new flag. Back has already returned, so it
        // never gets here.
        m_adapter.refreshListWithFlag(m_nFlag);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContentInfo info = m_contentList.get(position);
        File file = new File(info.strPath);
        String strFrame = info.strPath.replace(".mp4", ".jpg");
        // A sound is recognised by the "audio" marker that loadContents put in strThumb.
        boolean bSound = info.strThumb.equals("audio");
        // The shared video and frame are set first, because ToolFragment reads them in
        // onCreateView.
        if (m_nFlag == 0 && !bSound) {
            Utils.m_strVideo = info.strPath;
            Utils.m_strFrame = strFrame;
            MainActivity.m_instance.replaceFragment(new ToolFragment(), 1, false);
        } else if (m_nFlag == 0) {
            // Sounds are opened by whatever viewer handles a file Uri with an audio type.
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "audio/*"));
        } else if (m_nFlag == 1) {
            // The MIME type follows the kind of item, and the chooser lets the user pick the
            // target app.
            Intent intent = new Intent(Intent.ACTION_SEND).setType(bSound ? "audio/*" : "video/*")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(Intent.createChooser(intent, "Share"));
        } else {
            // Deletes the file and its frame. For a sound the frame path is the sound itself, so
            // the second delete finds nothing. The flag stays 2, so later taps keep removing.
            file.delete();
            new File(strFrame).delete();
            m_contentList = loadContents();
            m_adapter.refreshList(m_contentList);
        }
    }

    @Override
    public void onBackPressed() {
        // Both the back button and device back come here and return to the main screen.
        MainActivity.m_instance.replaceFragment(MainFragment.newInstance(), 2, false);
    }
}
