/*
 * Sets up the status saver screen: a ViewPager that holds the images, videos and saved fragments
 * in that order, and a TabLayout bound to it with custom tab views from the adapter. A help button
 * opens a dialog. The dialog builds HelpItem rows from two string arrays and a fixed icon array,
 * and shows them in a RecyclerView inside an AlertDialog.
 */
package com.melveren.beats.whtsapp.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.statussaver.adapter.HelpAdapter;
import app.statussaver.adapter.TabPagerAdapter;
import app.statussaver.model.HelpItem;

import com.google.android.material.tabs.TabLayout;
import com.melveren.beats.whtsapp.fragments.WTSFragmentSaved;
import com.melveren.beats.whtsapp.fragments.WTSFragmentVideo;
import com.melveren.beats.whtsapp.fragments.WTSImageFragment;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.util.ArrayList;

/**
 * WhatsApp status saver, opened from home: tabs Images, Videos and Saved, and a help list.
 */
public class MainActivityWhtsapp extends AppCompatActivity {
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public TabPagerAdapter tabPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_whtsapp);
        viewPager = findViewById(R.id.wtsViewPager);
        tabLayout = findViewById(R.id.wtsTabLayout);
        // All three fragments are added before setAdapter, so the pager has every page when it is
        // bound.
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        tabPagerAdapter.addFragment(getString(R.string.wts_tab_images), new WTSImageFragment());
        tabPagerAdapter.addFragment(getString(R.string.wts_tab_videos), new WTSFragmentVideo());
        tabPagerAdapter.addFragment(getString(R.string.wts_tab_saved), new WTSFragmentSaved());
        viewPager.setAdapter(tabPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager builds the tabs from the adapter, so the custom views can only be set
        // after it. The loop walks the tabs that call created.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(tabPagerAdapter.createTabView(i));
        }
        findViewById(R.id.wtsHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp();
            }
        });
    }

    public void showHelp() {
        // Titles, texts and icons are matched by index. The loop runs over the titles, so texts
        // and images need at least as many entries as there are titles.
        String[] titles = getResources().getStringArray(R.array.wts_help_titles);
        String[] texts = getResources().getStringArray(R.array.wts_help_texts);
        int[] images = {R.drawable.ws_ic_download, R.drawable.wtsa_all_select, R.drawable.ic_delete};
        ArrayList<HelpItem> helpItems = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            helpItems.add(new HelpItem(images[i], titles[i], texts[i]));
        }
        // The list is built in code and is the dialog's whole content. The OK button has a null
        // listener, so pressing it only dismisses the dialog.
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new HelpAdapter(helpItems));
        new AlertDialog.Builder(this, R.style.AppAlertDialogExit).setView(recyclerView).setPositiveButton(android.R.string.ok, null).show();
    }
}
