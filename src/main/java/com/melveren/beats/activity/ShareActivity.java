/*
 * Shows one finished video from the app's creation folder and lets the user share it, rate the app
 * or open other screens. On creation it binds the views, builds a list of videos from the media
 * store under that folder, picks the one at the index passed in the "video_info" bundle, and fills
 * in its name, duration, size and thumbnail. Share buttons send the file through an ACTION_SEND
 * intent, either to one app chosen by package name or to any app through a chooser. A banner is
 * either built at once or, in the other load mode, attached from the application's shared banner
 * on each resume.
 */
package com.melveren.beats.activity;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import lib.ads.AdPrefs;
import lib.ads.banner.AdViewBuilder;
import app.model.VideoItem;
import app.util.AppUtils;
import app.util.AppLogger;
import app.util.PreferenceHelper;

import com.melveren.beats.application.MyApplication;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Acts as the click listener for the four app-specific share icons, the generic share icon and the
 * top panel, all dispatched by view id in onClick.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView shareFbView;
    public ImageView shareInstaView;
    public ImageView shareMoreView;
    public TextView videoNameView;
    public TextView videoSizeView;
    public ImageView shareWhatsAppView;
    public ImageView shareYoutubeView;
    public ImageView thumbView;
    public ImageView backView;
    public RatingBar ratingBar;
    public Button moreAppButton;

    /**
     * When false, loadVideos drops any path containing one of four excluded folder names; it
     * starts false.
     */
    public boolean localOnly = false;
    public FrameLayout adContainer;

    public String videoPath = "";
    public String videoDuration = "";
    /**
     * Position in videoList, which loadVideos orders newest first; it comes from the incoming
     * bundle and is handed back unchanged when the top panel opens the player.
     */
    public int videoIndex = 0;

    /**
     * Read from the incoming bundle; when true, going back reopens the creation screen before this
     * activity closes.
     */
    public boolean isFromPreview = false;
    public Bundle videoInfo;
    public ArrayList<VideoItem> videoList;
    /**
     * Points at this activity; loadAd passes it to the ad preferences and the banner builder.
     */
    public Context context = this;
    /**
     * Set true only when the banner load mode is not "0", which tells onResume to attach the
     * shared banner.
     */
    public boolean adLoaded;
    /**
     * Key read from AdPrefs: a stored value of "off" hides the banner container, and any other
     * value, "0" by default, is handed to the banner builder.
     */
    public String localSongBannerTag = "tag_sample_lovebeat_local_song_banner";

    /**
     * Splits milliseconds into clock fields, with hours wrapping at 24. Example: 3,725,000 ms
     * gives 5 s, 2 min and 1 h, so "01:02:05"; 65,000 ms has no hours and gives "01:05".
     */
    public static String formatDuration(long milliseconds) {
        long seconds = (milliseconds / 1000) % 60;
        long minutes = (milliseconds / (1000 * 60)) % 60;
        long hours = (milliseconds / (1000 * 60 * 60)) % 24;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Zero or negative sizes return "0" with no unit.
     */
    public static String formatFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // Picks the unit by how many powers of 1024 fit. Example: 1,500,000 bytes gives log10 6.18
        // over 3.01, about 2.05, truncated to 2, so 1,500,000 / 1,048,576 is about 1.43 and prints
        // "1.4 MB"; 1,023 bytes gives group 0 and "1,023 B".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    @SuppressLint("WrongConstant")
    public static void openPlayStore(Context self) {
        // Opens the store listing for this app's own package in a fresh task; when no activity can
        // handle the market scheme, a short toast is shown instead of crashing.
        Intent playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + self.getPackageName()));
        playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        try {
            self.startActivity(playIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(self, self.getString(R.string.google_play_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the feedback layout in a styled alert dialog; both the "not now" and "submit" buttons
     * close it.
     */
    public void showFeedbackDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppAlertDialogExit);
        View inflate = getLayoutInflater().inflate(R.layout.custom_feedback_dialog, null);
        builder.setView(inflate);
        // The dialog is created before the listeners are attached so the anonymous listeners can
        // capture it as a final local and dismiss it.
        final AlertDialog dialog = builder.create();
        final EditText editText = (EditText) inflate.findViewById(R.id.edtText);
        Button notNowButton = (Button) inflate.findViewById(R.id.btnNotNow);
        Button submitButton = (Button) inflate.findViewById(R.id.btnSubmit);
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.getText();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Must run after findViews, since every field it touches is null until then.
     */
    public final void setListeners() {
        shareWhatsAppView.setOnClickListener(this);
        shareFbView.setOnClickListener(this);
        shareInstaView.setOnClickListener(this);
        shareYoutubeView.setOnClickListener(this);
        shareMoreView.setOnClickListener(this);
        findViewById(R.id.llTopPanel).setOnClickListener(this);

        moreAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShareActivity.this, MoreAppActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ShareActivity.this.startActivity(intent);
            }
        });

        // Routes the back arrow through onBackPressed so the preview-return logic runs the same as
        // for the system back key.
        this.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareActivity.this.onBackPressed();
            }
        });

        this.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean manually) {
                // Up to four stars asks for feedback, five stars opens the store; no rating shows a hint.
                if (!(ShareActivity.this.ratingBar.getRating() <= 0.0f)) {
                    if (!(ShareActivity.this.ratingBar.getRating() <= 0.0f)) {
                        // Any rating above zero and up to 4 takes this branch. Example: 3.5 clears
                        // the rate flag and opens feedback; 5.0 opens the store; 4.5 matches
                        // neither branch and just returns.
                        if (ShareActivity.this.ratingBar.getRating() <= 2.0f || ShareActivity.this.ratingBar.getRating() <= 4.0f) {
                            PreferenceHelper.from(ShareActivity.this).putBoolean("pref_last_display_rate", false);
                            ShareActivity.this.showFeedbackDialog(ShareActivity.this);
                        } else if (ShareActivity.this.ratingBar.getRating() == 5.0f) {
                            ShareActivity.openPlayStore(ShareActivity.this);
                            PreferenceHelper.from(ShareActivity.this).putBoolean("pref_last_display_rate", false);
                        }
                        return;
                    }
                    PreferenceHelper.from(ShareActivity.this).putBoolean("pref_last_display_rate", false);
                }
                // Reached only when the rating is zero or below.
                Toast.makeText(ShareActivity.this, ShareActivity.this.getString(R.string.blanck_rate_msg), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds the view fields from activity_share; it has to precede initVideoInfo and setListeners,
     * which both use them.
     */
    public final void findViews() {
        videoNameView =  findViewById(R.id.videoName);
        videoSizeView =  findViewById(R.id.videoSize);
        shareWhatsAppView =  findViewById(R.id.ivVideoShareWhatsApp);
        shareFbView =  findViewById(R.id.ivVideoShareFb);
        shareInstaView =  findViewById(R.id.ivVideoShareInsta);
        shareYoutubeView =  findViewById(R.id.ivVideoShareYoutube);
        shareMoreView =  findViewById(R.id.ivVideoShareMore);
        thumbView =  findViewById(R.id.img_thumb);
        this.backView =  findViewById(R.id.img_back);
        this.ratingBar = findViewById(R.id.rateBar);
        moreAppButton = findViewById(R.id.btnmoreapp);
    }

    /**
     * Fills videoList with media-store videos whose path contains pathOfDir, newest first.
     */
    public void loadVideos(final String pathOfDir) {
        // Requires videoList to exist already; initVideoInfo creates it just before calling here.
        videoList.clear();
        AppLogger.debug("videoPath", "pathOfDir : " + pathOfDir);
        AppLogger.debug("videoPath", "pathOfDir exist: " + new File(pathOfDir).exists());
        String mediaPath;
        long mediaId;
        String displayName;
        final String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DISPLAY_NAME};
        // The LIKE pattern wraps the folder in % so any path containing it matches, and sorting by
        // DATE_TAKEN descending fixes the order that video_index refers to.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Media.DATA + " like ?", new String[]{"%" + pathOfDir + "%"}, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            AppLogger.debug("videoPath", "" + cursor.getCount());
            try {
                // An empty result returns at once; the finally block still closes the cursor.
                if (!cursor.moveToFirst()) return;

                do {
                    mediaPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    AppLogger.debug("videoPath", mediaPath); // Log each video path

                    mediaId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));

                    // Media-store rows whose file no longer exists on disk are skipped.
                    if (new File(mediaPath).exists()) {
                        AppLogger.info("ISFROMCOM", " val : " + localOnly + " :: " + !mediaPath.contains("VideoCommunityDir"));
                        if (localOnly) {
                            videoList.add(new VideoItem(mediaPath, mediaId, displayName));
                        } else {
                            // Outside localOnly mode, a path containing any of these four folder
                            // names is left out of the list.
                            if (!mediaPath.contains("VideoCommunityDir")) {
                                if (!mediaPath.contains("InstaSaver")) {
                                    if (!mediaPath.contains("Whatsapp Status Saver")) {
                                        if (!mediaPath.contains("FacebookDownload")) {
                                            videoList.add(new VideoItem(mediaPath, mediaId, displayName));
                                        }
                                    }
                                }
                            }
                        }

                    }
                } while (cursor.moveToNext());
            } catch (Exception e) {
                // An exception part way through leaves whatever rows were already added in
                // videoList.
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Reads the duration tag of the file at path and formats it with formatDuration, returning ""
     * when the file has no duration.
     */
    public final String getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this, Uri.fromFile(new File(path)));
        // The duration key holds milliseconds as a decimal string, or is null when the file has none.
        final String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // release is declared to throw IOException, so it is wrapped and the error only printed.
        try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        return duration == null ? "" : formatDuration(Long.parseLong(duration));
    }

    /**
     * Builds the video list from the creation folder, then selects the entry named by the incoming
     * bundle and shows its details.
     */
    public final void initVideoInfo() {
        videoList = new ArrayList<>();
        videoList.clear();
        String folderPaths = AppUtils.creationDir.getAbsolutePath();
        loadVideos(folderPaths);

        videoInfo = getIntent().getBundleExtra("video_info");

        if (videoList.size() > 0) {
            if (videoInfo != null) {
                videoIndex = videoInfo.getInt("video_index");
                // video_index must lie within the list built just above; the sender has to use the
                // same newest-first order.
                videoPath = videoList.get(videoIndex).path;
                videoDuration = getVideoDuration(videoPath);
                isFromPreview = videoInfo.getBoolean("is_from_preview");
            }
        } else {
            // With no videos at all, a non-cancelable dialog is shown whose only button closes the
            // activity.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShareActivity.this);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle("Video Not Found");
            alertDialogBuilder.setMessage("No videos found on storage");
            alertDialogBuilder.setPositiveButton("Go back", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (videoInfo != null) videoInfo.getBoolean("is_from_preview", false);
                    finish();
                }
            });
            alertDialogBuilder.show();
        }
        // These lines run in every case; if no bundle arrived or the list was empty, videoPath is
        // still "", the file length is 0 and the size shows as "0".
        videoNameView.setText(MyApplication.getFileName(videoPath));
        videoSizeView.setText(videoDuration + "(" + formatFileSize(new File(videoPath).length()) + ")");
        Glide.with(this).load(videoPath).into(thumbView);
    }

    /**
     * Returns true when the package manager can resolve the package, and false when it throws
     * NameNotFoundException.
     */
    public final boolean isAppInstalled(String packageName, Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Decides how the banner appears: an empty banner id or a stored "off" value hides the
     * container, load mode "0" builds and inserts a banner now, and any other mode defers to
     * onResume.
     */
    public void loadAd() {
        adLoaded = false;
        try {

            adContainer = findViewById(R.id.ad_view_container);
            if (!MyApplication.getInstance().admobBannerId.equalsIgnoreCase("")) {

                String bannerId = AdPrefs.getInstance(context).getString(localSongBannerTag, "0");
                if (!bannerId.equalsIgnoreCase("off")) {
                    // A null view from the builder leaves the container untouched.
                    if (MyApplication.admobBannerLoadMode.equalsIgnoreCase("0")) {
                        View view = new AdViewBuilder(context, MyApplication.getInstance().admobBannerId, MyApplication.getInstance().fbBannerId, bannerId).build();
                        if (view != null) {
                            adContainer.removeAllViews();
                            adContainer.addView(view);
                        }
                    } else if (!MyApplication.admobBannerLoadMode.equalsIgnoreCase("0")) {
                        adLoaded = true;
                    }
                } else {
                    adContainer.setVisibility(View.GONE);
                }
            } else {
                adContainer.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Any exception here is printed and leaves the container in whatever state it had
            // reached.
            e.printStackTrace();
        }
    }

    /**
     * Shares the current video; a non-null packageName limits the share to that app, while null
     * leaves every matching app in the chooser.
     */
    public void shareVideo(String packageName, String appName) {

        AppLogger.debug("VideoPath", videoPath);
        File file = new File(videoPath);
        Intent shareIntent = new Intent(Intent.ACTION_SEND)
                .setType("video/*")
                .putExtra(Intent.EXTRA_SUBJECT, getString(com.olokobayusuf.natrender.R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.get_free_) + "https://play.google.com/store/apps/details?id=" + getPackageName())
                .putExtra(Intent.EXTRA_TITLE, getResources().getString(com.olokobayusuf.natrender.R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // The FileProvider content URI replaces the file URI under the same key, and the read
        // grant lets the receiving app open it; the authority is the app's package name, so the
        // manifest's provider must declare that authority.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName(), file));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (packageName != null) {
            // If the target app is missing, a toast names it and nothing is sent.
            if (!isAppInstalled(packageName, this)) {
                Toast.makeText(getApplicationContext(), getString(R.string.please_install) + " " + appName, Toast.LENGTH_LONG).show();
                return;
            }
            shareIntent.setPackage(packageName);
        }
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_vdo)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Coming from the preview flow, the creation screen is reopened with the current path
        // before this activity finishes; otherwise it only finishes.
        if (isFromPreview) {
            AppLogger.debug("MediaPlayerErr", "isFromPriview");
            Intent intent = new Intent(this, CreationActivity.class);
            intent.putExtra("is_from_preview", true);
            intent.putExtra("path", videoPath);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        String packageName;
        // Each app-specific share icon reads that app's package and display name from string
        // resources and passes them to shareVideo.
        switch (view.getId()) {

            case R.id.ivVideoShareFb:
                packageName = getResources().getString(R.string.facebook_package);
                shareVideo(packageName, getResources().getString(R.string.facebook));
                return;
            case R.id.ivVideoShareInsta:
                packageName = getResources().getString(R.string.instagram_package);
                shareVideo(packageName, getResources().getString(R.string.instagram));
                return;
            case R.id.ivVideoShareMore:

                // This sends a file URI of the video with no read grant. It relies on the VM
                // policy set in onCreate.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_free_) + " https://play.google.com/store/apps/details?id=" + getPackageName());
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
                startActivity(Intent.createChooser(intent, getString(R.string.share_vdo)));

                return;
            case R.id.ivVideoShareWhatsApp:
                packageName = getResources().getString(R.string.whatsapp_package);
                shareVideo(packageName, getResources().getString(R.string.whatsapp));
                return;
            case R.id.ivVideoShareYoutube:

                packageName = getResources().getString(R.string.youtube_package);
                shareVideo(packageName, getResources().getString(R.string.youtube));
                return;

            case R.id.llTopPanel:
                Intent i = new Intent(this, MyCreationPlayer.class);
                // Builds the same bundle keys that initVideoInfo reads, so the player receives the
                // current index and preview flag; this activity then finishes.
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_from_preview", isFromPreview);
                bundle.putInt("video_index", videoIndex);
                i.putExtra("video_info", bundle);

                startActivity(i);
                finish();
                return;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty builder sets no detections or penalties, so installing it replaces any earlier
        // VM policy, including the file URI exposure check that the generic share path needs to be
        // off.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        MyApplication.setTransparentStatusBar(this);


        setContentView(R.layout.activity_share);

        // Resets shared ad flags in the application class each time this screen is created.
        MyApplication.bannerShown = false;
        MyApplication.interstitialLoaded = false;
        MyApplication.remoteConfigReady = false;
        MyApplication.lastRemoteTag = "";

        // This order matters: views are bound first, then filled by initVideoInfo, then wired to
        // listeners, and only then is the ad slot set up.
        findViews();
        initVideoInfo();
        setListeners();
        loadAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Only in the deferred load mode, the application's shared banner is rebuilt and
            // swapped into the container on every resume, replacing any previous view.
            if (adLoaded) {
                try {
                    if (MyApplication.getInstance().bannerAd != null && !MyApplication.getInstance().admobBannerId.equalsIgnoreCase("")) {
                        View view = MyApplication.getInstance().bannerAd.build();
                        if (view != null) {
                            adContainer.removeAllViews();
                            adContainer.addView(view);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the store listing; its View parameter matches the signature a layout onClick attribute
     * needs.
     */
    public void rateapp(View view) {
        openPlayStore(this);
    }
}
