/*
 * Lets the user choose a background song from tabs of categories, and hands the chosen clip to
 * Unity. On first run it copies the bundled mp3 assets to storage on a background thread. It then
 * fetches the category list when online and cacheEnabled is set, and builds one SongListFragment
 * page per category from whatever CategoryCache holds. togglePreview plays a looping preview
 * through the shared static mediaPlayer, and tagState keeps the selected category, position and
 * path so resetSelectedRow can restore the highlighted row. A clip returned to onActivityResult
 * with request code 1 is trimmed by an ffmpeg process into temp.mp3, and that path goes to Unity
 * before the activity finishes.
 */
package com.melveren.beats.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import lib.music.app.audio.AudioCopier;
import lib.music.app.audio.SongAssetManager;
import lib.music.app.fragment.SongListFragment;
import app.ffmpeg.FfmpegBinary;
import app.ffmpeg.ProcessUtil;
import app.model.AudioClip;
import lib.music.app.model.SoundCategory;
import app.video.maker.network.NetworkChecker;
import app.util.AppConfig;
import app.video.maker.util.AppConstants;
import app.util.AppLogger;
import app.video.maker.util.CategoryCache;
import lib.ads.AdPrefs;
import lib.ads.banner.AdViewBuilder;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melveren.beats.application.MyApplication;
import com.melveren.beats.network.RetrofitApiClient;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SongOnlineActivity extends AppCompatActivity {

    /**
     * Static, so it belongs to the class rather than one screen; togglePreview replaces it, and
     * onPause and onDestroy both release it.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Holds selectedCategory, selectedPosition and selectedPath; onPause and onDestroy reset the
     * first two to -1 after resetSelectedRow has read them.
     */
    public AudioCopier tagState;
    public NetworkChecker networkChecker;
    public SongAssetManager assetManager;
    public RelativeLayout loadingLayout;
    public ViewPager viewPager;
    public ArrayList<SoundCategory> categories;
    /**
     * Set while the activity is constructed, so it is the activity itself; loadBanner passes it to
     * AdPrefs and AdViewBuilder.
     */
    public Context appContext = this;
    public ImageView menuImage;
    public TextView fromStorageText;
    public FrameLayout adContainer;
    /**
     * Set by loadBanner when the load mode is not "0"; onResume then attaches the application's
     * prebuilt bannerAd instead of building one here.
     */
    public boolean bannerDeferred;
    /**
     * AdPrefs key whose value is passed to AdViewBuilder as the banner type; the value "off" hides
     * the ad container.
     */
    public String bannerKey = "tag_demo_lovebeat_online_song_banner";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Tells the Unity object "SelectMusic" that no song was picked, so the caller is not left
        // waiting for a path.
        UnityPlayer.UnitySendMessage("SelectMusic","GetNullSong", "");
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.setTransparentStatusBar(this);
        setContentView(R.layout.activity_main_sound);

        // The static reference lets the storage button below finish this same instance through
        // MyApplication.
        MyApplication.songOnlineActivity = this;

        assetManager = new SongAssetManager();
        tagState = new AudioCopier();

        networkChecker = new NetworkChecker();

        // loadBanner looks up its own container, so it does not depend on the views found below.
        loadBanner();

        loadingLayout = findViewById(R.id.rl_load_sound_activity);
        menuImage = findViewById(R.id.img_menu);
        fromStorageText = findViewById(R.id.ll_from_storage);
        fromStorageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SongOnlineActivity.this, SongLocalActivity.class);
                startActivity(intent);
                MyApplication.songOnlineActivity.finish();
            }
        });

        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // When SongAssetManager reports the assets as not yet copied, the copy runs on a worker
        // thread whose last step calls startLoading on the UI thread; otherwise loading starts at
        // once.
        if (!SongAssetManager.isAssetsCopied(this)) {
            AssetCopyThread assetCopyThread = new AssetCopyThread(this);
            assetCopyThread.start();
        } else {
            startLoading();
        }
    }

    @Override
    public void onDestroy() {
        // releasePlayer catches the exception from stopping a player that onPause already
        // released, so a second release is only logged.
        releasePlayer(mediaPlayer);
        try {
            // Must run before the -1 resets below, because it reads selectedCategory and
            // selectedPosition to find the highlighted row.
            resetSelectedRow();
            tagState.selectedPosition = -1;
            tagState.selectedCategory = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any preview stops as soon as the screen leaves the foreground, and the row highlight is
        // cleared with it.
        releasePlayer(mediaPlayer);
        try {
            resetSelectedRow();
            tagState.selectedPosition = -1;
            tagState.selectedCategory = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only for the deferred load mode; each resume builds a new banner view and replaces the
        // old one in the container.
        if (bannerDeferred) {
            try {
                if (MyApplication.getInstance().bannerAd != null && !MyApplication.getInstance().admobBannerId.equalsIgnoreCase("")) {
                    View bannerObject = MyApplication.getInstance().bannerAd.build();
                    if (bannerObject != null) {
                        adContainer.removeAllViews();
                        adContainer.addView(bannerObject);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result under request code 1 is accepted; resultCode is not checked.
        if (requestCode == 1 && data != null) {
            AudioClip audio = data.getParcelableExtra("AUDIO_RES");
            // Creates appFolderName/musicFolder under external storage so that ffmpeg has a folder
            // to write into.
            File outputFolder = new File(Environment.getExternalStorageDirectory() + File.separator + MyApplication.appFolderName + File.separator + AppConfig.musicFolder);
            if (!outputFolder.exists()) {
                outputFolder.mkdirs();
            }
            // A fixed file name; the -y flag below lets each trim overwrite the previous one.
            outputPath = Environment.getExternalStorageDirectory() + File.separator + MyApplication.appFolderName + File.separator + AppConfig.musicFolder + File.separator + "temp.mp3";
            // The arguments go to exec as an array, with no shell. -ss is the start and -t the
            // length, and -acodec copy copies the audio stream without re-encoding. For example,
            // startMs 75000 gives "00:01:15".
            commandArgs = new String[]{FfmpegBinary.getBinaryPath(this), "-i", audio.getPath(), "-ss", formatDuration(audio.getStartMs()), "-t", formatDuration(audio.getDurationMs()), "-acodec", "copy", "-y", outputPath};
            AppLogger.logDebug("tag", "Path : " + outputPath);
            // The task reads the outputPath and commandArgs fields, so both must be assigned
            // before execute.
            new FfmpegTrimTask().execute();
        } else {
            AppLogger.logDebug("tag", "Result Not Ok");
        }
    }

    public String outputPath;
    public String[] commandArgs;

    /**
     * Runs ffmpeg on a background thread behind a non-cancelable dialog, then passes outputPath to
     * Unity and finishes the activity. A trim that fails is told by a toast and the screen stays.
     */
    public class FfmpegTrimTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog progressDialog;
        /**
         * Stays false if exec throws IOException, so a process that never starts ends in the same
         * toast as a failed trim.
         */
        public boolean trimmed;

        @Override
        public Void doInBackground(Void... otherArgs) {
            Process process = null;

            try {
                process = Runtime.getRuntime().exec(commandArgs);

                // Reading stderr keeps the process's output pipe from filling and stalling it;
                // readLine returns null once the process closes the stream.
                while (!ProcessUtil.isProcessCompleted(process)) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        AppLogger.logVerbose("TAG", "line : " + line);
                    }
                }
                // Only exit code 0 counts as success. The code is read after the loop above sees
                // that the process has completed.
                trimmed = process.exitValue() == 0;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs after an IOException as well, when process may still be null.
                ProcessUtil.destroyProcess(process);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            super.onPostExecute(v);
            // The dialog comes from onPreExecute, which runs on the UI thread before
            // doInBackground.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!trimmed) {
                Toast.makeText(SongOnlineActivity.this, "File not supported!", Toast.LENGTH_SHORT).show();
                return;
            }
            UnityPlayer.UnitySendMessage("SelectMusic","GetSelectedMusicPath", outputPath);
            finish();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user cannot leave the screen while ffmpeg is still writing
            // outputPath.
            progressDialog = new ProgressDialog(SongOnlineActivity.this);
            progressDialog.setMessage("Please Waiting...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Hours are not wrapped, minutes are taken mod 60, and seconds are the total seconds minus the
     * whole minutes. For 3725000 ms this gives 1, 62 % 60 = 2 and 3725 - 3720 = 5, so "01:02:05".
     * Milliseconds are dropped, so 1500 gives "00:00:01".
     */
    public String formatDuration(long durationMs) {
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(durationMs), TimeUnit.MILLISECONDS.toMinutes(durationMs) % 60, TimeUnit.MILLISECONDS.toSeconds(durationMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMs)));
    }

    /**
     * The constructor runs on the calling thread and installs a fresh CopyRunnable in assetManager
     * before start is called.
     */
    public class AssetCopyThread extends Thread {
        public AssetCopyThread(Context context) {
            assetManager.copyRunnable = assetManager.new CopyRunnable(context);
        }

        @Override
        public void run() {
            super.run();
            // The same runnable is posted to the handler twice, once with loading true before the
            // copy and once with false after it.
            assetManager.copyRunnable.setLoading(true);
            assetManager.handler.post(assetManager.copyRunnable);
            copyAssetMp3s();
            assetManager.copyRunnable.setLoading(false);
            assetManager.handler.post(assetManager.copyRunnable);

            // startLoading changes views, so it is moved back onto the UI thread once the copy is
            // done.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startLoading();
                }
            });
        }
    }

    /**
     * Each asset is copied under its own name; an empty list copies nothing.
     */
    public void copyAssetMp3s() {
        ArrayList<String> assetMp3s = listAssetMp3s();
        if (assetMp3s != null && assetMp3s.size() > 0) {
            for (int i = 0; i < assetMp3s.size(); i++) {
                String assetMp3Name = assetMp3s.get(i);
                SongAssetManager.copyAsset(this, assetMp3Name, assetMp3Name);
            }
        }
    }

    /**
     * Lists only the top level of the assets folder and keeps names ending in ".mp3", a
     * case-sensitive match. It returns an empty list, never null, when the listing is null or
     * throws.
     */
    public ArrayList<String> listAssetMp3s() {
        AssetManager assets = getAssets();
        String[] fileNames = new String[0];
        ArrayList<String> assetMp3Names = new ArrayList<>();
        try {
            fileNames = assets.list("");
            if (fileNames == null) {
                AppLogger.logDebug("AAA", "filelist == null");
            } else {
                AppLogger.logDebug("AAA", "filelist != null");
                for (int i = 0; i < fileNames.length; i++) {
                    String fileName = fileNames[i];
                    AppLogger.logDebug("AAA", "filename = " + fileName);

                    if (fileName.endsWith(".mp3")) {
                        assetMp3Names.add(fileName);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return assetMp3Names;
    }

    /**
     * play true stores the selection, releases any old player and prepares a new looping one
     * without blocking. play false clears the selection and pauses the current player.
     */
    public void togglePreview(String path, boolean play, int tabIndex) {
        if (play) {
            // The tabIndex argument is stored as selectedCategory, which resetSelectedRow uses to
            // find the tab fragment.
            tagState.selectedCategory = tabIndex;
            tagState.selectedPath = path;
            // Releasing first means only one preview plays at a time.
            releasePlayer(mediaPlayer);
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.setLooping(true);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });

                // Returns at once; playback starts in onPrepared. If setDataSource throws
                // IOException, the player is never prepared and nothing plays.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            tagState.selectedCategory = -1;
            tagState.selectedPath = "";
            try {
                mediaPlayer.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts the stored adapter position to a RecyclerView child index. For example,
     * selectedPosition 12 with first visible 9 gives child 3. If the row has scrolled out of view,
     * getChildAt returns null and nothing is reset.
     */
    public void resetSelectedRow() {
        SongListFragment fragmentTagList = null;
        Fragment fragmentToShow = null;
        View v = null;
        AppLogger.logDebug("TagPos", "Last Sel Cat ->" + tagState.selectedCategory);
        AppLogger.logDebug("TagPos", "Last Sel Pos ->" + tagState.selectedPosition);
        if (tagState.selectedCategory != -1) {
            try {
                // FragmentPagerAdapter stores each page under the tag "android:switcher:<pager
                // id>:<position>", so the tab index finds that tab's fragment.
                fragmentToShow = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tagState.selectedCategory);
                if (fragmentToShow != null) {
                    fragmentTagList = ((SongListFragment) fragmentToShow);

                    if (tagState.selectedPosition != -1) {
                        if (fragmentTagList.recyclerView.getLayoutManager() != null) {
                            int index = tagState.selectedPosition - ((LinearLayoutManager) fragmentTagList.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                            v = fragmentTagList.recyclerView.getChildAt(index);
                            AppLogger.logDebug("UUU", "B IF index = " + tagState.selectedPosition);
                            if (v != null) {
                                AppLogger.logDebug("UUU", "IN IF v != null");
                                try {
                                    // Undoes the three marks of a playing row: the selected state,
                                    // the pause icon and the button background. A missing view is
                                    // caught so the other rows stay as they are.
                                    View imageContent = v.findViewById(R.id.image_content);
                                    imageContent.setSelected(false);
                                    ImageView img = v.findViewById(R.id.ivPopularPlayPause);
                                    img.setImageResource(R.drawable.ic_play);
                                    TextView tv = v.findViewById(R.id.tvUseMusic);
                                    tv.setBackground(ContextCompat.getDrawable(this, R.drawable.row_song_bg));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                AppLogger.logDebug("UUU", "IN IF v == null");
                            }
                        }
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty banner ID or the pref value "off" hides the container. Load mode "0" builds the
     * banner now; any other mode defers it to onResume. A missing pref reads as "0", which is not
     * "off".
     */
    public void loadBanner() {
        bannerDeferred = false;
        try {
            adContainer = findViewById(R.id.ad_view_container);
            if (!MyApplication.getInstance().admobBannerId.equalsIgnoreCase("")) {
                String isBannerEnable = AdPrefs.getInstance(appContext).getString(bannerKey, "0");
                AppLogger.logDebug("Banner", "isBannerEnable : " + isBannerEnable);
                if (!isBannerEnable.equalsIgnoreCase("off")) {
                    if (MyApplication.admobBannerLoadMode.equalsIgnoreCase("0")) {
                        // The pref value passed here is the banner type that AdViewBuilder
                        // receives.
                        AdViewBuilder builder = new AdViewBuilder(appContext, MyApplication.getInstance().admobBannerId, MyApplication.getInstance().fbBannerId, isBannerEnable);
                        View bannerObject = builder.build();
                        if (bannerObject != null) {
                            AppLogger.logDebug("Banner", "bannerObject : Not Null ");
                            adContainer.removeAllViews();
                            adContainer.addView(bannerObject);
                        } else {
                            AppLogger.logDebug("Banner", "bannerObject : Null ");
                        }
                    } else {
                        if (!MyApplication.admobBannerLoadMode.equalsIgnoreCase("0")) {
                            bannerDeferred = true;
                        }
                    }
                } else {
                    adContainer.setVisibility(View.GONE);
                }
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logDebug("Banner", "Exception : Null " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void startLoading() {
        // The overlay stays until setupViewPager hides it, or until loadCategories hides it when
        // no cache exists.
        loadingLayout.setVisibility(View.VISIBLE);
        // Network fetch only when online and cacheEnabled is on; otherwise straight to whatever
        // CategoryCache holds.
        if (networkChecker.isOnline(this, false) && MyApplication.cacheEnabled) {
            fetchSoundCategories();
        } else {
            loadCategories();
        }
    }

    /**
     * Runs asynchronously. The Gson body is turned back into text so it can be parsed as an
     * org.json JSONObject, and loadCategories then reads CategoryCache.
     */
    public final void fetchSoundCategories() {
        RetrofitApiClient.ApiInterface apiService = RetrofitApiClient.getClient(this).create(RetrofitApiClient.ApiInterface.class);
        final Call<JsonObject> call = apiService.getAllSoundCat(AppConstants.API_KEY);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    try {
                        String json = new Gson().toJson(response.body());
                        JSONObject jObj = new JSONObject(json);
                        new NetworkChecker().parseCategories(jObj, SongOnlineActivity.this);
                        AppLogger.logInfo("RetrofitResponce", jObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached even when parsing throws or the server answers an error, so the cache
                // is read either way.
                loadCategories();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure also falls back to whatever the cache holds.
                loadCategories();
            }
        });
    }

    public PageChangeListener pageChangeListener;

    /**
     * Only records the selected page in the static SongListFragment.currentPage.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            SongListFragment.currentPage = position;
        }
    }

    /**
     * With cached JSON, a "DEFAULT" tab sits at index 0 ahead of the parsed categories, so a cache
     * with 3 categories gives 4 tabs. Without a cache, useDefaultCategory builds the single
     * DEFAULT tab.
     */
    public void loadCategories() {
        String categoryJson = CategoryCache.loadCachedJson(this);
        if (categoryJson != null) {
            SoundCategory current = new SoundCategory();
            current.setName("DEFAULT");
            categories = new ArrayList<>();
            categories.clear();
            categories.add(current);
            ArrayList<SoundCategory> downloadedCategories = CategoryCache.parseCategories(categoryJson);
            for (int i = 0; i < downloadedCategories.size(); i++) {
                categories.add(downloadedCategories.get(i));
            }
            setupViewPager();
        } else {
            loadingLayout.setVisibility(View.GONE);
            useDefaultCategory();
        }
    }

    /**
     * Builds a one-tab list holding only "DEFAULT" and then sets up the pager with it.
     */
    public void useDefaultCategory() {
        SoundCategory current = new SoundCategory();
        current.setName("DEFAULT");
        categories = new ArrayList<>();
        categories.clear();
        categories.add(current);

        File songFolder = new File(tagState.getDirectoryPath());
        String[] songFileNames = songFolder.list();
        int songCount = songFileNames.length;

        setupViewPager();
    }

    /**
     * The offscreen limit equals the category count, which keeps every page's fragment alive.
     * resetSelectedRow and the notify methods below can then find any tab by its tag.
     */
    public void setupViewPager() {
        viewPager = findViewById(R.id.viewpager);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        pageChangeListener = new PageChangeListener();
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setOffscreenPageLimit(categories.size());
        viewPager.setAdapter(tabPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager has already created one tab per adapter page with its title; each tab
        // now gets the inflated custom view.
        for (int i = 0; i < tabLayout.getTabCount(); i++){
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(tabPagerAdapter.createTabView(i));
        }
        tabLayout.addOnTabSelectedListener(tabSelectionListener);
        // Tab 0 is already selected by setupWithViewPager before the listener is added, so this
        // call reaches onTabReselected, which styles tab 0.
        tabLayout.getTabAt(0).select();

        loadingLayout.setVisibility(View.GONE);
    }

    // Passes the download progress to every tab fragment that is loaded
    public void updateFragmentsProgress(String path, long progress) {
        if (categories == null) return;

        for (int i = 0; i < categories.size(); i++) {
            SongListFragment fragment = (SongListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            if (fragment != null) {
                fragment.updateProgress(path, progress);
            }
        }
    }

    /**
     * Stops and then releases the player. An exception such as stopping a released player is
     * logged, not thrown.
     */
    public void releasePlayer(MediaPlayer player) {
        if (player != null) {
            try {
                player.stop();
                player.release();
            } catch (Exception exception) {
                AppLogger.logDebug("ERR", "stopPlaying() = " + exception.getMessage());
            }
        }
    }

    /**
     * Each notify method returns at once before the pager is built, then passes the call to every
     * tab fragment that is loaded.
     */
    public void notifyFragmentsSong(String title, String path) {
        if (categories == null) return;
        for (int i = 0; i < categories.size(); i++) {
            SongListFragment fragment = (SongListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            if (fragment != null) {
                fragment.updateSong(title);
            }
        }
    }

    public void notifyFragmentsItem(String path) {
        if (categories == null) return;
        for (int i = 0; i < categories.size(); i++) {
            SongListFragment fragment = (SongListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            if (fragment != null) {
                fragment.updateItem(path);
            }
        }
    }

    public void notifyFragmentsStatus(String path) {
        if (categories == null) return;
        for (int i = 0; i < categories.size(); i++) {
            SongListFragment fragment = (SongListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            if (fragment != null) {
                fragment.updateStatus(path);
            }
        }
    }

    /**
     * getItem is only called when the FragmentManager has no fragment under that page's tag; each
     * page gets its category and its index.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return new SongListFragment(categories.get(position), position);
        }

        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getName();
        }

        public View createTabView(int position) {
            // Inflated without a parent because TabLayout attaches it through setCustomView.
            @SuppressLint("InflateParams") View tabView = LayoutInflater.from(SongOnlineActivity.this).inflate(R.layout.custom_tab_audio, null);
            TextView tv = tabView.findViewById(R.id.custom_text);
            tv.setText(categories.get(position).getName());
            return tabView;
        }
    }

    /**
     * Selected tabs get primary-colored text and the selected background; unselected tabs get
     * white text and the unselected background.
     */
    public TabLayout.OnTabSelectedListener tabSelectionListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Only tab 0 is restyled on reselect, which covers the select call at the end of
            // setupViewPager.
            if (tab.getPosition() == 0) {
                View view = tab.getCustomView();
                LinearLayout tabLayout = view.findViewById(R.id.ll_tab_main);
                TextView tabTextView = view.findViewById(R.id.custom_text);
                tabTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                tabLayout.setBackground(getResources().getDrawable(R.drawable.rounded_audio_tab_selected));
            }
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            View view = tab.getCustomView();
            LinearLayout tabLayout = view.findViewById(R.id.ll_tab_main);
            TextView tabTextView = view.findViewById(R.id.custom_text);
            tabTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            tabLayout.setBackground(getResources().getDrawable(R.drawable.rounded_audio_tab_selected));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            View view = tab.getCustomView();
            LinearLayout tabLayout = view.findViewById(R.id.ll_tab_main);
            TextView tabTextView = view.findViewById(R.id.custom_text);
            tabTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            tabLayout.setBackground(getResources().getDrawable(R.drawable.rounded_audio_tab_unselect));
        }
    };
}
