/*
 * Lists the videos this app saved in its creation folder, newest first, and lets the user play,
 * share or remove them by position. onCreate asks the media scanner to index the folder and sets
 * up the banner. It then queries the media store into the videos list and attaches a one-column
 * RecyclerView adapter. Removing an entry re-filters the list in an AsyncTask, then refreshes the
 * empty-state view and the adapter. Back and create buttons lead to the main screen, and this
 * screen finishes.
 */
package com.melveren.beats.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.VideoAdapter;
import app.model.VideoItem;
import app.util.AppUtils;
import lib.ads.AdPrefs;
import lib.ads.banner.AdViewBuilder;

import com.melveren.beats.application.MyApplication;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.io.File;
import java.util.ArrayList;

public class CreationActivity extends AppCompatActivity {
    public RelativeLayout noVideoLayout;
    public ImageView backButton;
    public Button createNowButton;
    public TextView moreAppText;
    /**
     * Position sent to the player as video_index; playVideo sets it just before openPlayer reads
     * it.
     */
    public int selectedIndex;
    /**
     * Set by loadAd when the banner is to be attached in onResume rather than at once.
     */
    public boolean adVisible;
    /**
     * Shared list filled by loadVideos and edited by removeVideo and removeHiddenVideos; the
     * indexes given to playVideo, shareVideo and removeVideo refer to this list.
     */
    public ArrayList<VideoItem> videos;
    public RecyclerView videoRecycler;
    public VideoAdapter videoAdapter;
    public GridLayoutManager layoutManager;
    public Context context = this;
    /**
     * Key read from AdPrefs to get this screen's banner setting; the value off hides the banner.
     */
    public String bannerTag = "tag_sample_lovebeat_my_creation_banner";
    public FrameLayout adContainer;

    @Override public void onCreate(Bundle bundle) {
        MyApplication.initActivity(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_creations);
        try {
            // The counter reset and the scan request sit inside a try, so a failure there still
            // lets the screen load.
            MyApplication.creationCount = 0;
            MediaScannerConnection.scanFile(this,
                    new String[] {AppUtils.creationDir.getAbsolutePath()}, null, null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        loadAd();
        bindViews();
        // setupRecycler reads the views found by bindViews and the list filled by initData, so
        // these calls must stay in this order.
        initData();
        setupRecycler();
        setListeners();
    }

    public final void setListeners() {
        createNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi") public void onClick(View view) {
                openMainActivity();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi") public void onClick(View view) {
                onBackPressed();
            }
        });
        moreAppText.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                Intent moreAppIntent = new Intent(CreationActivity.this,
                        MoreAppActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target forward and
                // closes the activities above it, rather than stacking a new copy.
                moreAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(moreAppIntent);
            }
        });
    }

    public final void bindViews() {
        backButton = (ImageView) findViewById(R.id.ivback);
        createNowButton = (Button) findViewById(R.id.iv_create_now);
        noVideoLayout = (RelativeLayout) findViewById(R.id.rl_novideo);
        videoRecycler = (RecyclerView) findViewById(R.id.rvAlubmPhotos);
        moreAppText = (TextView) findViewById(R.id.tvMoreApp);
    }

    /**
     * Rebuilds videos from the media store. The query keeps rows whose path contains the creation
     * folder, sorted by DATE_TAKEN newest first. Each row is then kept only if its file still
     * exists, its title has the required prefix and it is not a capture, and its path is not in
     * the community folder.
     */
    public final void loadVideos() {
        videos = new ArrayList<>();
        String[] projection = new String[] {
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.TITLE,
                MediaStore.MediaColumns.DATE_TAKEN,
                MediaStore.MediaColumns.DISPLAY_NAME,
        };
        // The folder path is spliced into a LIKE pattern with % on both sides, so it matches
        // anywhere in the stored path, subfolders included.
        String selection = MediaStore.Images.Media.DATA + " like '%"
                + AppUtils.creationDir.getAbsolutePath() + "%'";
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, selection, null, MediaStore.MediaColumns.DATE_TAKEN + " DESC");

        // An empty result skips the loop and leaves videos empty, which setupRecycler shows as the
        // no-video layout.
        if (cursor.moveToFirst()) {
            int durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            int pathColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int titleColumn = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
            int dateColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_TAKEN);
            do {
                VideoItem item = new VideoItem();
                item.duration = cursor.getLong(durationColumn);
                item.path = cursor.getString(pathColumn);
                item.title = cursor.getString(titleColumn);
                cursor.getLong(dateColumn);
                // Only existing videos made by this app, not screen captures or community downloads
                if (new File(item.path).exists() && !item.title.startsWith("game_capturing")
                        && item.title.startsWith("LoveBeats")
                        && !item.path.contains("VideoCommunityDir")) {
                    videos.add(item);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Returns the position of a title in a copy of videos with the hidden items removed, so the
     * index fits a list without hidden entries. The loop does not stop at a match, so with
     * duplicate titles the last one wins; with no match the result is -1. Example: [A, B hidden,
     * C] with title C gives 1, not 2.
     */
    public int findVideoIndex(String videoTitle) {
        ArrayList<VideoItem> items = new ArrayList<>();
        items.addAll(videos);
        int index = -1;
        // Removal runs from the end so that indices not yet visited do not shift.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).hidden) {
                items.remove(i);
            }
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getTitle().equals(videoTitle)) {
                index = i;
            }
        }
        return index;
    }

    public final void initData() {
        getIntent().getBooleanExtra("isDrawer", false);
        loadVideos();
    }

    /**
     * Looks the package up through PackageManager; only NameNotFoundException is caught, and it
     * means not installed.
     */
    public final boolean isAppInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            // Ignore.
        }
        return false;
    }

    /**
     * Drops the entry at the given position, then runs LoadVideosTask to strip hidden items and
     * refresh the views. The size check only covers a null or empty list; an index past the end
     * still throws from ArrayList.remove. Only the list in memory changes, and the media store is
     * not queried again.
     */
    public void removeVideo(int indexPosition) {
        if (videos != null && videos.size() > 0) {
            videos.remove(indexPosition);
        }

        new LoadVideosTask().execute();
    }

    public final void openMainActivity() {
        Intent newIntent = new Intent(CreationActivity.this, MainActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newIntent);
        finish();
    }

    /**
     * Unlike openMainActivity this sets no intent flags; both methods finish this screen.
     */
    public final void returnToMain() {
        Intent newIntent = new Intent(CreationActivity.this, MainActivity.class);
        startActivity(newIntent);
        finish();
    }

    @Override public void onBackPressed() {
        returnToMain();
    }

    /**
     * Decides how the banner is shown. It is hidden when no banner id is set or when the stored
     * setting for bannerTag is off. It is built and attached now when the load mode is 0.
     * Otherwise it is deferred through adVisible, and onResume attaches the application's shared
     * banner. Any exception is printed and leaves the screen without an ad.
     */
    public void loadAd() {
        adVisible = false;
        try {
            adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
            if (MyApplication.getInstance().admobBannerId.equalsIgnoreCase(
                    "")) {
                adContainer.setVisibility(View.GONE);
            }
            else {
                // 0 is used when nothing is stored, and the value is passed on to AdViewBuilder.
                String bannerWhere = AdPrefs.getInstance(context).getValue(bannerTag, "0");
                if (bannerWhere.equalsIgnoreCase("off")) {
                    adContainer.setVisibility(View.GONE);
                }
                else if (MyApplication.admobBannerLoadMode.equalsIgnoreCase("0")) {
                    AdViewBuilder newAd = new AdViewBuilder(context,
                            MyApplication.getInstance().admobBannerId, MyApplication.getInstance().fbBannerId,
                            bannerWhere);
                    View adView = newAd.build();
                    if (adView != null) {
                        // Old children are cleared so that a rebuilt banner replaces the previous
                        // one instead of stacking under it.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                }
                else {
                    // The banner is attached later in onResume
                    if (!MyApplication.admobBannerLoadMode.equalsIgnoreCase("0")) {
                        adVisible = true;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the items flagged hidden, in place and from the end so that no neighbour is skipped.
     * The copy and re-add that follow keep the same items in the same order. Example: [A hidden,
     * B, C hidden] becomes [B].
     */
    public void removeHiddenVideos() {
        for (int i = videos.size() - 1; i >= 0; i--) {
            if (videos.get(i).hidden) {
                videos.remove(i);
            }
        }
        ArrayList<VideoItem> items = new ArrayList<>();
        items.addAll(videos);
        videos.clear();
        for (int i = 0; i < items.size(); i++) {
            this.videos.add(items.get(i));
        }
    }

    public void playVideo(int indexPosition) {
        selectedIndex = indexPosition;
        openPlayer();
    }

    /**
     * Shows either the empty layout or the list, depending on whether loadVideos found anything,
     * then attaches the adapter.
     */
    public final void setupRecycler() {
        if (videos.size() > 0) {
            noVideoLayout.setVisibility(View.GONE);
            videoRecycler.setVisibility(View.VISIBLE);
        }
        else {
            noVideoLayout.setVisibility(View.VISIBLE);
            videoRecycler.setVisibility(View.GONE);
        }
        // A grid with a span of 1 lays the items out as a single column.
        layoutManager = new GridLayoutManager(this, 1);
        videoAdapter = new VideoAdapter(this);
        videoRecycler.setLayoutManager(layoutManager);
        videoRecycler.setItemAnimator(new DefaultItemAnimator());
        videoRecycler.setAdapter(videoAdapter);
    }

    /**
     * Attaches the banner held by the application when loadAd deferred it; this runs on each
     * resume, and removeAllViews stops repeated attaches from stacking.
     */
    @Override public void onResume() {
        super.onResume();
        if (adVisible) {
            try {
                if (MyApplication.getInstance().bannerAd != null &&
                        !MyApplication.getInstance().admobBannerId.equalsIgnoreCase("")) {
                    View adView = MyApplication.getInstance().bannerAd.build();
                    if (adView != null) {
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows a blocking progress dialog and runs removeHiddenVideos on a worker thread. Back on the
     * main thread, it dismisses the dialog, switches between the empty view and the list, and
     * tells the adapter the data changed.
     */
    public class LoadVideosTask extends AsyncTask<Void, Void, Void> {

        public ProgressDialog progressDialog;

        @Override public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CreationActivity.this);
            // Neither back nor an outside touch can cancel the dialog, so it stays up until
            // onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Loading Videos, please wait...");
            progressDialog.show();
        }

        @Override public Void doInBackground(Void... voids) {
            removeHiddenVideos();
            return null;
        }

        @Override public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The isShowing check avoids dismissing a dialog that is no longer on screen.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (videos.size() > 0) {
                noVideoLayout.setVisibility(View.GONE);
                videoRecycler.setVisibility(View.VISIBLE);
            }
            else {
                noVideoLayout.setVisibility(View.VISIBLE);
                videoRecycler.setVisibility(View.GONE);
            }
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The extras go into a Bundle stored under video_info, so the player must read that bundle
     * first; this screen finishes once the player starts.
     */
    public void openPlayer() {
        Intent intent = new Intent(this, MyCreationPlayer.class);
        Bundle args = new Bundle();
        args.putBoolean("is_from_preview", false);
        args.putInt("video_index", selectedIndex);
        intent.putExtra("video_info", args);
        startActivity(intent);
        finish();
    }

    /**
     * Builds an ACTION_SEND intent for the file at videoIndex. The file is exposed through a
     * FileProvider URI whose authority is the package name, with read permission granted to the
     * receiver. With a target package the share goes only to that app, or stops with a toast if it
     * is not installed. With null, the chooser lists every matching app.
     */
    public void shareVideo(int videoIndex, String shareAppPkg, String shareAppName) {
        File vFile = new File(videos.get(videoIndex).path);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_free_) +
                getString(com.olokobayusuf.natrender.R.string.app_name) +
                " at here : https://play.google.com/store/apps/details?id=" + getPackageName());
        shareIntent.putExtra(Intent.EXTRA_TITLE, videos.get(videoIndex).title);
        Uri uri = FileProvider.getUriForFile(this, getPackageName(), vFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (shareAppPkg != null) {
            boolean isAppAvailabe = isAppInstalled(shareAppPkg, this);
            if (!isAppAvailabe) {
                Toast.makeText(this, "Please Install " + shareAppName, Toast.LENGTH_LONG).show();
                return;
            }
            shareIntent.setPackage(shareAppPkg);
        }
        startActivity(Intent.createChooser(shareIntent, "Share Video"));
    }
}
