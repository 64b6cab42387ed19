/*
 * Lists the video files of both status folders in a two-column grid, newest first, with the same
 * selection and action mode flow as the images tab. refresh passes true to
 * WTSImageFragment.listMedia, so only .mp4 files are kept. It runs when the view is created and
 * when a result with request code 101 arrives.
 */
package com.melveren.beats.whtsapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.statussaver.adapter.ValueHolder;
import app.statussaver.adapter.VideoAdapter;
import app.statussaver.model.MediaItem;

import com.google.android.gms.ads.InterstitialAd;
import com.melveren.beats.whtsapp.recycler.WhtsappToolbarActionModeCallback;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.util.ArrayList;

/**
 * Videos tab: the status videos found in WhatsApp's status folders.
 */
public class WTSFragmentVideo extends Fragment {
    /**
     * Static: shared by every instance of this fragment, separate from the other tabs' modes, and
     * reset only by setNullToActionMode.
     */
    public static ActionMode mActionMode;
    public boolean isAllSelected;
    public ArrayList<MediaItem> items = new ArrayList<>();
    public VideoAdapter adapter;
    public InterstitialAd waInterstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wts_fragment_status, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rvStatus);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new VideoAdapter(getActivity(), items, this);
        recyclerView.setAdapter(adapter);
        // The ad object is exposed through getWaInterstitialAd; nothing in this class loads or
        // shows it.
        waInterstitialAd = new InterstitialAd(getActivity());
        refresh();
        return view;
    }

    public void refresh() {
        adapter.setItems(WTSImageFragment.listMedia(WTSImageFragment.statusFolders(), true));
    }

    /**
     * Starts the action mode on the first selection and toggles the tapped row. The mode then ends
     * when the count drops to zero, or its title shows the count.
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

    public InterstitialAd getWaInterstitialAd() {
        return waInterstitialAd;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 reloads the videos whatever the result code, so files changed by the
        // called screen show up.
        if (requestCode == 101) {
            refresh();
        }
    }
}
