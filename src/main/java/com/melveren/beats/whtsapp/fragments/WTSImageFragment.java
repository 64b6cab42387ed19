/*
 * Lists status images in a two-column grid and holds the scanning helpers that the other tabs
 * call. statusFolders names the two possible status folder locations under external storage.
 * listMedia collects the files of any folders, sorts them newest first and filters them by kind.
 * Row selection drives a static action mode whose title counts the selected rows.
 */
package com.melveren.beats.whtsapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.statussaver.adapter.ImageStatusAdapter;
import app.statussaver.adapter.ValueHolder;
import app.statussaver.model.MediaItem;

import com.google.android.gms.ads.InterstitialAd;
import com.melveren.beats.whtsapp.recycler.WhtsappToolbarActionModeCallback;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Images tab: the status images found in WhatsApp's status folders.
 */
public class WTSImageFragment extends Fragment {
    /**
     * Static and shared by every instance of this fragment; cleared only by setNullToActionMode.
     */
    public static ActionMode mActionMode;
    public boolean isAllSelected;
    public ArrayList<MediaItem> items = new ArrayList<>();
    public ImageStatusAdapter adapter;
    public InterstitialAd mInterstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wts_fragment_status, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rvStatus);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new ImageStatusAdapter(getActivity(), items, this);
        recyclerView.setAdapter(adapter);
        mInterstitialAd = new InterstitialAd(getActivity());
        refresh();
        return view;
    }

    public void refresh() {
        adapter.setItems(listMedia(statusFolders(), false));
    }

    /**
     * Both paths are returned whether or not they exist, and listMedia skips any folder it cannot
     * list.
     */
    public static File[] statusFolders() {
        File storage = Environment.getExternalStorageDirectory();
        return new File[]{new File(storage, "WhatsApp/Media/.Statuses"), new File(storage, "Android/media/com.whatsapp/WhatsApp/Media/.Statuses")};
    }

    /**
     * The images (video false), videos (true) or both (null) of the folders, newest first.
     */
    public static ArrayList<MediaItem> listMedia(File[] folders, Boolean video) {
        ArrayList<File> files = new ArrayList<>();
        for (File folder : folders) {
            // listFiles returns null when the folder is missing or cannot be read, so such a
            // folder adds nothing instead of failing.
            File[] found = folder.listFiles();
            if (found != null) {
                files.addAll(Arrays.asList(found));
            }
        }
        // Files are sorted by last-modified time, newest first, and by file name when the times
        // are equal. Example: c.mp4 at 2000 comes first, then a.jpg and b.jpg, both at 1000, in
        // alphabetical order.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byDate = Long.compare(b.lastModified(), a.lastModified());
                return byDate != 0 ? byDate : a.getName().compareTo(b.getName());
            }
        });
        ArrayList<MediaItem> result = new ArrayList<>();
        for (File file : files) {
            // Names are lower-cased before the checks, so IMG.JPG counts as an image. Only .mp4
            // counts as video, and files with any other extension are dropped.
            String name = file.getName().toLowerCase();
            boolean isVideo = name.endsWith(".mp4");
            boolean media = isVideo || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
            // A null video keeps every media file; otherwise the file's kind must match it.
            // Example: with video false, clip.mp4 is dropped and a.png is kept.
            if (media && (video == null || video == isVideo)) {
                result.add(new MediaItem(file));
            }
        }
        return result;
    }

    /**
     * Starts the shared action mode on the first selection, toggles the row, then ends the mode at
     * zero selected or shows the count in its title.
     */
    public void onListItemSelect(int position) {
        if (mActionMode == null) {
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new WhtsappToolbarActionModeCallback(getActivity(), new ValueHolder<>(adapter), items, new ValueHolder<>(this)));
        }
        adapter.toggleItem(position);
        if (adapter.getSelectedCount() == 0) {
            mActionMode.finish();
        } else {
            mActionMode.setTitle(adapter.getSelectedCount() + " " + getString(R.string.selected));
        }
    }

    /**
     * isAllSelected decides between clearing the selection and selecting every index of items.
     */
    public void onAllListItemSelected() {
        if (isAllSelected) {
            adapter.clearSelection();
        } else {
            for (int i = 0; i < items.size(); i++) {
                adapter.setItemSelected(i, true);
            }
        }
    }

    public void setNullToActionMode() {
        mActionMode = null;
    }

    public InterstitialAd getmInterstitialAd() {
        return mInterstitialAd;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 reloads the images whatever the result code.
        if (requestCode == 101) {
            refresh();
        }
    }
}
