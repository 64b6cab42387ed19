/*
 * Crops several gallery images one after another with the uCrop fragment, then hands the joined
 * cropped paths to the Unity player. onCreate reads the image paths and their list positions from
 * the intent, picks the aspect ratio and starts a crop for the first image. The done button asks
 * the fragment to crop, the result returns through onCropFinish, and saveCroppedImage copies the
 * output into a temp folder, records it in the shared MyApplication.cropItems list and starts the
 * next image. After the last image, gatherSelectedPaths joins the cropped paths with "?" and
 * either shows an interstitial, whose close callback carries on, or calls finishWithResult
 * directly. finishWithResult sends Unity messages chosen by the static firstSelection and
 * isDefaultTemplate flags, then closes this screen and the gallery and home screens, with
 * currentIndex tying imagePaths, sequences and the toolbar counter together.
 */
package com.melveren.beats.foldergallery.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yalantis.ucrop.UCropFragment;
import com.yalantis.ucrop.UCropFragmentCallback;

import lib.ads.AdPrefs;
import lib.ads.banner.AdViewBuilder;
import lib.ads.interstitial.InterstitialListener;
import modules.slideshow.base.media.AudioCopier;
import app.video.maker.model.AssetBundleItem;
import app.slideshow.core.model.CropItem;
import app.video.maker.util.CategoryCache;
import app.util.AppConfig;
import app.util.AppLogger;
import app.util.PreferenceHelper;
import app.video.maker.util.AppConstants;

import com.melveren.beats.activity.UnityPlayerActivity;
import com.melveren.beats.application.MyApplication;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Manual cropping activity.
 */

public class ManualCropActivity extends AppCompatActivity implements UCropFragmentCallback {

    public FrameLayout adContainer;

    /**
     * Holds the most recently added crop fragment; the done button and loader callbacks act on
     * this one.
     */
    public UCropFragment cropFragment;

    public TextView toolbarTitleView;
    public String title;
    public int toolbarCancelIcon;

    /**
     * Defaults only; onCreate overwrites both from cropRatio before the first crop is built.
     */
    public int aspectX = 4;
    public int aspectY = 5;
    /**
     * Kept after onCreate because getThemeSizeCode turns it into the theme size sent to Unity.
     */
    public String cropRatio;
    /**
     * Shared index into imagePaths and sequences, advanced by saveCroppedImage after each copied
     * crop and shown 1-based in the toolbar.
     */
    public int currentIndex = 0;
    /**
     * Only passed back to the gallery on back navigation so it reopens with the same limit.
     */
    public int imageCount;

    public String[] imagePaths;
    /**
     * Parallel to imagePaths: sequences[i] is the cropItems position, as a decimal string, where
     * the crop of imagePaths[i] belongs.
     */
    public String[] sequences;

    /**
     * Concatenated paths of the cropped images
     */
    public String currentPath;

    /**
     * Set by loadingProgress while the fragment works; onBackPressed ignores presses while it is
     * true.
     */
    public boolean loading;
    public ImageView loaderView;

    public MyApplication app;

    /**
     * Assigned at construction, so it refers to this activity; the ad code uses it as its Context.
     */
    public Context context = this;
    /**
     * Preference key under which AdPrefs stores the banner state for this screen; a stored "off"
     * hides the banner.
     */
    public String adTag = "tag_demo_lovebeat_sample_crop_banner";

    /**
     * Set by loadAdBanner when the banner must be built later from the shared bannerAd in
     * onResume.
     */
    public boolean showAdOnResume;

    /**
     * Registered on the Unity activity in onCreate; of its three callbacks only onAdClosed carries
     * the flow on to finishWithResult.
     */
    public InterstitialListener cropCallback = new InterstitialListener() {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdClosed() {
            // Clearing the flag makes a later gatherSelectedPaths skip the interstitial and finish
            // directly.
            MyApplication.getInstance().initialized = false;
            finishWithResult(currentPath);
        }

        @Override
        public void onAdFailed() {
        }
    };

    public ImageButton doneButton;

    /**
     * Directory prefix, ending in a separator, for every crop output path; set in onCreate before
     * any crop can finish.
     */
    public String tempDirectory;

    public ImageView backImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUi();
        setContentView(R.layout.activity_manual_croping);

        // The crop callback is registered on MyApplication.unityActivity when it is set.
        if (MyApplication.unityActivity != null) MyApplication.unityActivity.photoCropAdCallback = cropCallback;

        // Runs after setContentView because it looks up the ad container view.
        loadAdBanner();

        try {
            // A missing extra yields the default of 50.
            imageCount = getIntent().getIntExtra("NoOfImages", 50);
        } catch (Exception e) {
            e.printStackTrace();
        }

        doneButton = (ImageButton) findViewById(R.id.btnDone);
        backImageView = (ImageView) findViewById(R.id.ivback);
        app = MyApplication.getInstance();
        // Static reference so other screens can reach this activity.
        MyApplication.manualCropActivity = this;
        tempDirectory = createCropTempDir();

        // Portrait mode forces 9:16; other modes read the saved preference, which also defaults to
        // 9:16.
        if (MyApplication.videoType.equalsIgnoreCase(AppConstants.MODE_PORTRAIT)) {
            cropRatio = "9:16";
        } else {
            cropRatio = PreferenceHelper.getInstance(this).getString("pref_key_crop_ratio", "9:16");
        }

        // Any ratio other than "4:5" or "9:16", for example "1:1", falls through to a square
        // frame.
        if (cropRatio.equals("4:5")) {
            aspectX = 4;
            aspectY = 5;
        } else if (cropRatio.equals("9:16")) {
            aspectX = 9;
            aspectY = 16;
        } else {
            aspectX = 1;
            aspectY = 1;
        }

        // Must run before startCrop, which indexes imagePaths, and before the toolbar counter
        // reads its length.
        readIntentPaths();
        startCrop(Uri.fromFile(new File(imagePaths[currentIndex])));
        loaderView = (ImageView) findViewById(R.id.ivLoader);
        AnimatedVectorDrawable progressDrawable = (AnimatedVectorDrawable) getDrawable(R.drawable.ucroping_vector_loader_animated);
        loaderView.setImageDrawable(progressDrawable);

        if (progressDrawable != null) {
            progressDrawable.start();
        }

        // The crop result comes back through onCropFinish, which saves it and moves on to the next
        // image.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCropFragment() != null && getCropFragment().isAdded()) {
                    getCropFragment().cropAndSaveImage();
                }
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Start Image Cropping
     *
     * @param sourceUri image to crop
     */
    public final void startCrop(Uri sourceUri) {
        // Every image uses this same cache file, so each crop overwrites the last;
        // saveCroppedImage copies it out before the next crop starts.
        String destinationFileName = "SampleCropImage";
        destinationFileName += ".jpg";

        com.yalantis.ucrop.UCrop uCrop = com.yalantis.ucrop.UCrop.of(sourceUri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
        // Both helpers change the same UCrop request and return it, so the ratio and the options
        // end up together in its extras.
        uCrop = applyAspectRatio(uCrop);
        uCrop = applyCompressionOptions(uCrop);

        setupCropFragment(uCrop);
    }

    /**
     * Apply the compression options to the crop request.
     */
    public final com.yalantis.ucrop.UCrop applyCompressionOptions(com.yalantis.ucrop.UCrop uCrop) {

        // JPEG at full quality, bottom controls hidden, and free-style cropping off so the frame
        // keeps the fixed aspect ratio.
        int compressionQuality = 100;
        Bitmap.CompressFormat selectedFormat = Bitmap.CompressFormat.JPEG;
        boolean freeStyleCropEnabled = false;
        boolean shouldHideBottomNavigation = true;

        com.yalantis.ucrop.UCrop.Options options = new com.yalantis.ucrop.UCrop.Options();
        options.setCompressionFormat(selectedFormat);
        options.setCompressionQuality(compressionQuality);
        options.setHideBottomControls(shouldHideBottomNavigation);
        options.setFreeStyleCropEnabled(freeStyleCropEnabled);
        uCrop.withOptions(options);

        return uCrop;
    }

    /**
     * Apply the selected aspect ratio to the crop request.
     */
    public final com.yalantis.ucrop.UCrop applyAspectRatio(com.yalantis.ucrop.UCrop uCrop) {
        try {
            // The int fields widen to float; with the pairs onCreate sets, both are positive, so
            // the ratio is applied.
            float ratioX = Float.valueOf(aspectX);
            float ratioY = Float.valueOf(aspectY);

            if (ratioX > 0 && ratioY > 0) {
                uCrop.withAspectRatio(ratioX, ratioY);
            }
        } catch (NumberFormatException e) {
        }

        return uCrop;
    }

    /**
     * Getting a instance of crop fragment
     */
    private UCropFragment getCropFragment() {
        // Returns the newest fragment from setupCropFragment, or null before the first crop is set
        // up.
        return cropFragment;
    }

    /**
     * Call back to get result as cropped or with error
     *
     * @param result crop result
     */
    @Override
    public void onCropFinish(UCropFragment.UCropResult result) {
        // Result codes other than RESULT_OK and UCrop.RESULT_ERROR are ignored.
        switch (result.mResultCode) {
            case RESULT_OK:
                // Success leads through handleCropResult and handleCropUri to saveCroppedImage.
                handleCropResult(result.mResultData);
                break;
            // crop error result code
            case com.yalantis.ucrop.UCrop.RESULT_ERROR:
                handleCropError(result.mResultData);
                break;
        }
    }

    /**
     * Callback registered to get and handle the result for the crop screen
     *
     * @param result result intent
     */
    public final void handleCropResult(Intent result) {
        // Reads the output uri the fragment put into the result intent; a null uri only shows a
        // toast and leaves currentIndex unchanged.
        final Uri resultUri = com.yalantis.ucrop.UCrop.getOutput(result);

        if (resultUri != null) {
            AppLogger.info("VB", "handleCropResult");
            handleCropUri(resultUri);
        } else {
            Toast.makeText(ManualCropActivity.this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Callback registered to get and handle the error
     *
     * @param result result intent
     */
    public final void handleCropError(Intent result) {
        final Throwable cropError = com.yalantis.ucrop.UCrop.getError(result);
        // The crop library's error shows its message; a missing error shows a generic one.
        if (cropError != null) {
            Toast.makeText(ManualCropActivity.this, cropError.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ManualCropActivity.this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Save the cropped image behind the uri, or show an error
     *
     * @param result uri of the cropped image
     */
    public final void handleCropUri(Uri result) {
        String errorMsg = "";
        // Only file uris are accepted because saveCroppedImage opens result.getPath() as a local
        // file.
        if (result != null && result.getScheme().equals("file")) {
            try {
                saveCroppedImage(result);
                return;
            } catch (Exception e) {
                // On failure currentIndex is not advanced, so pressing done again retries the same
                // image.
                errorMsg = e.getMessage();
            }
        } else {
            errorMsg = getString(R.string.toast_unexpected_error);
        }

        Toast.makeText(ManualCropActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the current crop out of the shared cache file into the temp directory, records it in
     * cropItems, then starts the next crop or finishes the batch.
     */
    public final void saveCroppedImage(Uri result) throws Exception {
        // The destination name carries a timestamp and the index, so each image gets its own file
        // even though the source file is reused.
        File destFile = new File(buildCropOutputPath(imagePaths[currentIndex], currentIndex));
        CropItem item = new CropItem();
        item.setOriginalPath(imagePaths[currentIndex]);
        item.setCroppedPath(destFile.getAbsolutePath());

        // Inserts when the position is past the end or holds a different original image, otherwise
        // replaces. Example: with two items and sequence "2" the crop is appended; with sequence
        // "1" and item 1 from the same path, it is replaced. Per List.add, a position larger than
        // the size throws IndexOutOfBoundsException.
        if (Integer.parseInt(sequences[currentIndex]) >= MyApplication.cropItems.size() || !imagePaths[currentIndex].equals(MyApplication.cropItems.get(Integer.parseInt(sequences[currentIndex])).getOriginalPath())) {
            AppLogger.debug("CropPath", currentIndex + " Image Crop Add : " + sequences[currentIndex]);
            MyApplication.cropItems.add(Integer.parseInt(sequences[currentIndex]), item);
        } else {
            AppLogger.debug("CropPath", currentIndex + " Image Crop Set : " + sequences[currentIndex]);
            // When the item at the sequence position is an earlier crop of this image (the screen
            // was recreated and crops again from the first image), it is replaced.
            MyApplication.cropItems.set(Integer.parseInt(sequences[currentIndex]), item);
            AppLogger.debug("CropPath", currentIndex + " Image Crop Set : " + sequences[currentIndex]);
        }

        File sourceFile = new File(result.getPath());

        FileInputStream inStream = new FileInputStream(sourceFile);
        FileOutputStream outStream = new FileOutputStream(destFile);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        // Copies the whole file in one channel transfer from offset 0 to its size.
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inStream.close();
        outStream.close();

        // Advances only after the copy succeeds, so the toolbar and the next crop refer to the
        // following image.
        currentIndex++;

        if (currentIndex < imagePaths.length) {
            startCrop(Uri.fromFile(new File(imagePaths[currentIndex])));
        } else {
            // Clamps back to the last valid index so later reads of imagePaths[currentIndex] stay
            // in range.
            currentIndex = imagePaths.length - 1;
            onAllImagesCropped();
        }
    }

    /**
     * Decrypts a packaged asset into destinationFile, replacing any file already there.
     */
    public final void decryptAssetToFile(Context context, String assetName, File destinationFile) throws Exception {
        processAssetCipher(Cipher.DECRYPT_MODE, context, assetName, destinationFile);
    }

    /**
     * Reads the whole asset into memory, runs it through a single doFinal in the given mode, and
     * writes the result to destinationFile.
     */
    public final void processAssetCipher(int cipherMode, Context context, String assetName, File destinationFile) throws Exception {
        String key = AppConfig.getCipherKey(context);
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "Blowfish");
        // Cipher.getInstance with only an algorithm name uses the provider's default mode and
        // padding.
        Cipher cipher = Cipher.getInstance("Blowfish");
        cipher.init(cipherMode, secretKey);

        InputStream is = context.getAssets().open(assetName);
        // The buffer is sized from available(), and a single read is expected to fill it.
        byte[] input = new byte[is.available()];
        is.read(input);

        byte[] output = cipher.doFinal(input);
        FileOutputStream fos = new FileOutputStream(destinationFile);
        fos.write(output);

        is.close();
        fos.close();
    }

    public final void onAllImagesCropped() {
        gatherSelectedPaths();
    }

    /**
     * Joins the cropped paths in cropItems order with "?", skipping null ones. Example: "a.jpg",
     * null, "c.jpg" gives "a.jpg?c.jpg".
     */
    public void gatherSelectedPaths() {
        // An empty list only shows a toast and leaves this screen open.
        if (MyApplication.cropItems.size() != 0) {
            String concatPath = null;
            for (int i = 0; i < MyApplication.cropItems.size(); i++) {
                if (MyApplication.cropItems.get(i).getCroppedPath() != null) {
                    if (concatPath == null) {
                        concatPath = MyApplication.cropItems.get(i).getCroppedPath();
                    } else {
                        concatPath += "?" + MyApplication.cropItems.get(i).getCroppedPath();
                    }
                }
            }

            AppLogger.debug("Theme", "Path : " + concatPath);

            currentPath = concatPath;
            // With a Unity activity and the initialized flag set, the interstitial runs first and
            // cropCallback.onAdClosed calls finishWithResult afterwards.
            if (MyApplication.unityActivity != null && MyApplication.getInstance().initialized) {
                MyApplication.unityActivity.showInterstitialAd();
            } else {
                finishWithResult(currentPath);
            }

        } else {
            Toast.makeText(this, getString(R.string.please_select_image), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands the joined image paths to Unity. The path taken depends on firstSelection and
     * isDefaultTemplate, and every path finishes this activity.
     */
    public void finishWithResult(String concatPath) {
        // firstSelection is cleared on entry, so only the first call in that state takes this
        // branch; later calls take the else branch.
        if (MyApplication.firstSelection) {

            // Cleared first, so later calls take the else branch.
            MyApplication.firstSelection = false;

            if (!MyApplication.isDefaultTemplate) {
                // Sends the joined paths, then the bundle message stored on MyApplication;
                // UnitySendMessage takes a game object name, a method name and a string argument.
                UnityPlayer.UnitySendMessage("AssetBundle", "ChangeImages", concatPath);
                UnityPlayer.UnitySendMessage("AssetBundle", "DownloadAssetBundle", MyApplication.getInstance().assetBundleMessage);
                MyApplication.homeActivity.finish();

                try {
                    if (MyApplication.unityActivity != null) {
                        MyApplication.unityActivity.loadingView.setVisibility(View.GONE);
                        MyApplication.unityActivity.resumeAfterSelection();
                        MyApplication.unityActivity.applySelectedImages();
                        MyApplication.unityActivity.resetMusicSelection();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (MyApplication.galleryActivity != null) {
                        MyApplication.galleryActivity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                // Default template on the first selection: picks one transition and one particle
                // bundle at random from the packaged JSON lists and a random music track.
                ArrayList<AssetBundleItem> transitionBundleData = new ArrayList<>();
                ArrayList<AssetBundleItem> particalBundleData = new ArrayList<>();

                String strTransitionBundle = readAssetText("asset_transition_bundle.json");
                String strParticalBundle = readAssetText("asset_particle_bundle.json");

                transitionBundleData.addAll(CategoryCache.parseBundleItems(strTransitionBundle));
                particalBundleData.addAll(CategoryCache.parseBundleItems(strParticalBundle));

                // Random.nextInt throws IllegalArgumentException for a bound of zero, so both
                // lists must be non-empty.
                int randomParticalIndex = new Random().nextInt(particalBundleData.size());
                int randomTransitionIndex = new Random().nextInt(transitionBundleData.size());
                new Random();

                // Encrypted bundles are decrypted into their file path, whatever the theme type; a
                // decryption failure is only logged.
                if (transitionBundleData.get(randomTransitionIndex).isEncrypted()) {
                    try {
                        decryptAssetToFile(this, transitionBundleData.get(randomTransitionIndex).getAssetName(), new File(transitionBundleData.get(randomTransitionIndex).getFilePath()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (particalBundleData.get(randomParticalIndex).isEncrypted()) {
                    try {
                        decryptAssetToFile(this, particalBundleData.get(randomParticalIndex).getAssetName(), new File(particalBundleData.get(randomParticalIndex).getFilePath()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                int min = 1;
                int max = 3;
                // nextInt(1, 4) excludes its upper bound, so the track is Slideshowmusic1.mp3, 2
                // or 3.
                int random = ThreadLocalRandom.current().nextInt(min, max + 1);


                String musicFolderPath = MyApplication.appFolderPath + File.separator + ".asset_bundle";
                // Copies the chosen track into the .asset_bundle folder; the returned path is only
                // used in the random-theme message below.
                String musicPath = AudioCopier.copyAssetToDir("Slideshowmusic" + random + ".mp3", musicFolderPath, this);

                // The theme size is sent before the images.
                UnityPlayer.UnitySendMessage("AssetBundle", "themeSize", getThemeSizeCode(cropRatio));
                UnityPlayer.UnitySendMessage("AssetBundle", "ChangeImages", concatPath);

                // Random theme: resets both selected indices to -1, stores the picks on the Unity
                // activity, and builds a five-part message joined with "?": transition name,
                // transition file path, music path, particle name, particle file path.
                if (MyApplication.videoType.equalsIgnoreCase(AppConstants.THEME_RANDOM)) {
                    UnityPlayerActivity.selectedTransitionIndex = -1;
                    UnityPlayerActivity.selectedParticleIndex = -1;
                    if (MyApplication.unityActivity != null) {
                        MyApplication.unityActivity.transitionBundle = transitionBundleData.get(randomTransitionIndex).getAssetName() + "?" + transitionBundleData.get(randomTransitionIndex).getName();
                        MyApplication.unityActivity.selectedParticle = particalBundleData.get(randomParticalIndex).getFilePath() + "?" + particalBundleData.get(randomParticalIndex).getName();
                    }

                    MyApplication.getInstance().assetBundleMessage = transitionBundleData.get(randomTransitionIndex).getName() + "?" +
                            transitionBundleData.get(randomTransitionIndex).getFilePath() + "?" + musicPath + "?" +
                            particalBundleData.get(randomParticalIndex).getName() + "?" +
                            particalBundleData.get(randomParticalIndex).getFilePath();

                    UnityPlayer.UnitySendMessage("AssetBundle", "DownloadAssetBundle", MyApplication.getInstance().assetBundleMessage);
                    UnityPlayer.UnitySendMessage("SelectImage", "Istransitionselected", "1");
                } else {
                    // Any other type sends the stored message unchanged, so the random picks only
                    // affect the decrypted files.
                    UnityPlayer.UnitySendMessage("AssetBundle", "DownloadAssetBundle", MyApplication.getInstance().assetBundleMessage);
                }

                AppLogger.error("Unity", "android : if final string  : " + MyApplication.getInstance().assetBundleMessage);

                try {
                    if (MyApplication.unityActivity != null) {
                        // Both positions go back to 0 before the Unity activity reloads its lists.
                        UnityPlayerActivity.transitionPosition = 0;
                        UnityPlayerActivity.particlePosition = 0;
                        MyApplication.unityActivity.loadingView.setVisibility(View.GONE);
                        MyApplication.unityActivity.resumeAfterSelection();
                        MyApplication.unityActivity.applyDefaultImages();

                        // The basic type does not load the transition and particle lists.
                        if (!MyApplication.videoType.equalsIgnoreCase(AppConstants.TYPE_BASIC)) {
                            MyApplication.unityActivity.loadTransitions();
                            MyApplication.unityActivity.loadParticles();
                        }

                        // Only the "partical" type opens the particle tab; every other type opens
                        // the transition tab.
                        if (MyApplication.videoType.equalsIgnoreCase("partical")) {
                            MyApplication.unityActivity.selectParticleTab();
                        } else {
                            MyApplication.unityActivity.selectTransitionTab();
                        }

                        MyApplication.unityActivity.refreshControls();
                        MyApplication.unityActivity.refreshDuration();
                        MyApplication.unityActivity.resetMusicSelection();
                        MyApplication.unityActivity.resetPlayback();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (MyApplication.galleryActivity != null) {
                        MyApplication.galleryActivity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (MyApplication.homeActivity != null) {
                        MyApplication.homeActivity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {

            // Later selections send the paths to SelectImage.GetSelectedImgPath and send no bundle
            // message.
            if (!MyApplication.isDefaultTemplate) {
                UnityPlayer.UnitySendMessage("SelectImage", "GetSelectedImgPath", concatPath);

                try {
                    if (MyApplication.unityActivity != null) {
                        MyApplication.unityActivity.loadingView.setVisibility(View.GONE);
                        MyApplication.unityActivity.resumeAfterSelection();
                        MyApplication.unityActivity.applySelectedImages();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (MyApplication.galleryActivity != null) {
                        MyApplication.galleryActivity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (MyApplication.homeActivity != null) {
                        MyApplication.homeActivity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                UnityPlayer.UnitySendMessage("SelectImage", "GetSelectedImgPath", concatPath);
                try {
                    if (MyApplication.unityActivity != null) {
                        MyApplication.unityActivity.loadingView.setVisibility(View.GONE);
                        MyApplication.unityActivity.resumeAfterSelection();
                        // Default templates apply the default images; the branch above applies the
                        // selected ones.
                        MyApplication.unityActivity.applyDefaultImages();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (MyApplication.galleryActivity != null) {
                        MyApplication.galleryActivity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (MyApplication.homeActivity != null) {
                        MyApplication.homeActivity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Closes this screen on every path through the method.
        finish();
        finish();
    }

    public final String getAppFolderName() {
        return MyApplication.appFolderName;
    }

    public final String getExternalAppDir() {

        // External storage root plus the app folder name, ending in a separator; the folder is
        // created when missing.
        String path = Environment.getExternalStorageDirectory().toString() + File.separator + getAppFolderName() + File.separator;
        File folder = new File(path);
        if (!folder.exists())
            folder.mkdirs();
        return path;
    }

    public final String createCropTempDir() {

        // Dot-prefixed subfolder of the app directory, ending in a separator, where crop outputs
        // are copied.
        String path = getExternalAppDir() + ".CropTempImg" + File.separator;
        File folder = new File(path);
        if (!folder.exists())
            folder.mkdirs();
        return path;
    }

    /**
     * Relies on tempDirectory, so it can only run after createCropTempDir in onCreate.
     */
    public String buildCropOutputPath(String path, int count) {

        File file = new File(path);
        String fileName = file.getName();

        // The timestamp only resolves to the second, so the count keeps names apart for crops made
        // in the same second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // The name keeps the source extension including its dot. Example: "/x/photo.png" with
        // count 2 gives tempDirectory + timestamp + "_2_.png". A name without a dot gives no
        // extension.
        return tempDirectory + sdf.format(new Date()) + "_" + count + "_" + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "");
    }

    public void setupCropFragment(com.yalantis.ucrop.UCrop uCropIntent) {

        // The fragment is built from the extras of the configured request, so it carries the ratio
        // and options.
        cropFragment = uCropIntent.getFragment(uCropIntent.getIntent(this).getExtras());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Each call adds a new fragment to the container under the same tag; cropFragment is
        // re-pointed to the newest one.
        ft.add(R.id.fragment_container, cropFragment, "UCropFragment");
        // Allows the commit even after the activity state was saved, at the risk of losing it if
        // the state is restored.
        ft.commitAllowingStateLoss();

        // Re-reading the options after each new crop refreshes the toolbar counter for the current
        // image.
        readCropOptions(uCropIntent.getIntent(this).getExtras());
    }

    public void readCropOptions(Bundle options) {

        // Crop image view options
        toolbarCancelIcon = options.getInt("com.silverootsoftwares.musicvideomakerslideshowwithmusic.UcropToolbarCancelDrawable", R.drawable.ic_back);
        // Looked up here because the toolbar title lives in the activity layout, not in the
        // fragment.
        toolbarTitleView = (TextView) findViewById(R.id.toolbar_title);

        title = options.getString("com.silverootsoftwares.musicvideomakerslideshowwithmusic.UcropToolbarTitleText");
        // Falls back to the library's edit-photo label when the extras carry no title.
        title = title == null ? getResources().getString(R.string.ucrop_label_edit_photo) : title;
        setupToolbar();

    }

    /**
     * Setup the toolbar to check the progress and display the current progress
     */
    public final void setupToolbar() {

        toolbarTitleView.setText(title);
        // Shows a 1-based position. Example: three images and currentIndex 1 give "title (2/3)".
        toolbarTitleView.setText(title + " (" + (currentIndex + 1) + "/" + imagePaths.length + ")");

        androidx.core.content.ContextCompat.getDrawable(getBaseContext(), toolbarCancelIcon);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // Hides the action bar's own title so only the toolbar text view shows one.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful result is handled only for request code 69; an error result is handled
        // whatever its request code.
        if (resultCode == RESULT_OK) {
            // crop request code
            if (requestCode == 69) {
                handleCropResult(data);
            }
        } else if (resultCode == com.yalantis.ucrop.UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Back is ignored while the fragment reports work in progress.
        if (loading) {
            return;
        }

        // On the first selection the recorded crops are dropped so the gallery starts over.
        if (MyApplication.firstSelection) {
            MyApplication.cropItems.clear();
        }

        // Reopens the gallery with the same image limit and size type, flagged as coming from this
        // screen.
        Intent intent = new Intent(this, MainGallaryActivity.class);
        intent.putExtra("NoOfImages", this.imageCount);
        intent.putExtra("CropSize", MyApplication.sizeType);
        intent.putExtra("extra_from_preview", true);
        startActivity(intent);
        finish();
    }


    public void readIntentPaths() {
        // Splits the path and seq extras on MyApplication.listSeparator; the leading backslash
        // makes a single-character separator match literally even if it is a regex metacharacter.
        String escape = "\\", concatPath = getIntent().getStringExtra("path"), seq = getIntent().getStringExtra("seq");

        AppLogger.error("ConcatPathdata", concatPath);

        // On an empty path string only a toast is shown and imagePaths and sequences stay unset.
        if (!concatPath.equals("")) {
            imagePaths = concatPath.split(escape + MyApplication.listSeparator);
            sequences = seq.split(escape + MyApplication.listSeparator);
        } else {
            Toast.makeText(this, getString(R.string.no_image_found), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void loadingProgress(boolean showLoader) {
        if (showLoader) {
            loaderView.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
        } else {
            loaderView.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);

        }
        loading = showLoader;
    }

    /**
     * Reads a whole packaged asset as UTF-8 text, or returns null when it cannot be read.
     */
    public String readAssetText(String fileName) {
        String text = null;
        try {
            InputStream is = getAssets().open(fileName);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            text = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return text;
    }


    /**
     * Maps the crop ratio to the code sent to Unity: "9:16" gives "1", "1:1" gives "3", and
     * anything else, such as "4:5", gives "2".
     */
    public String getThemeSizeCode(String ratio) {
        String code = "2";
        if (ratio.equals("1:1")) {
            code = "3";
        } else if (ratio.equals("9:16")) {
            code = "1";
        } else {
            code = "2";
        }

        return code;
    }


    /**
     * Hides the container when no banner id is set or the stored state is "off"; load mode "0"
     * builds the banner now, and any other mode defers it to onResume.
     */
    public void loadAdBanner() {

        showAdOnResume = false;

        try {
            adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
            if (!MyApplication.getInstance().admobBannerId.equalsIgnoreCase("")) {
                String adState = AdPrefs.getInstance(context).getString(adTag, "0");
                if (!adState.equalsIgnoreCase("off")) {
                    if (MyApplication.admobBannerLoadMode.equalsIgnoreCase("0")) {
                        AdViewBuilder loadBanner = new AdViewBuilder(context, MyApplication.getInstance().admobBannerId, MyApplication.getInstance().fbBannerId, adState);
                        View fbAdView = loadBanner.build();

                        if (fbAdView != null) {
                            adContainer.removeAllViews();
                            adContainer.addView(fbAdView);
                        }
                    } else {
                        if (!MyApplication.admobBannerLoadMode.equalsIgnoreCase("0")) {
                            showAdOnResume = true;
                        }
                    }
                } else {
                    adContainer.setVisibility(View.GONE);
                }
            } else {
                adContainer.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests full screen, adding hidden navigation and sticky immersive mode from KitKat on.
     */
    public void hideSystemUi() {

        // The system UI flags differ before and from KitKat on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume as well as in onCreate.
        hideSystemUi();

        try {
            // Deferred banners are built here from the shared bannerAd, replacing whatever the
            // container held.
            if (showAdOnResume) {
                try {
                    if (MyApplication.getInstance().bannerAd != null && !MyApplication.getInstance().admobBannerId.equalsIgnoreCase("")) {
                        View fbAdView = MyApplication.getInstance().bannerAd.build();
                        if (fbAdView != null) {
                            adContainer.removeAllViews();
                            adContainer.addView(fbAdView);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes through onBackPressed, so it has the same loading guard and return
        // to the gallery.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
