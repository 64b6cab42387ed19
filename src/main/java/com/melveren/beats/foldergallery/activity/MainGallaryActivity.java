/*
 * Lets the user pick up to a set number of gallery images for a slideshow and hands them to the
 * Unity player, either directly or after a crop step. onCreate reads the image limit and output
 * size from the intent and sets up the banner. It then loads image folders on a background task,
 * and only when that task finishes are the three adapters built and their listeners wired. The
 * selection lives in selectionSlots, one string per allowed image, which the done button turns
 * into the application's selected list. processSelection then reuses earlier crops, opens an auto
 * or manual crop dialog for uncropped paths, or calls sendSelectionToUnity. Much of the state is
 * shared through static fields of MyApplication, including the selected images, the crop items,
 * the image limit and references to other open activities, which are finished once the selection
 * is delivered.
 */
package com.melveren.beats.foldergallery.activity;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.ads.AdPrefs;
import lib.ads.banner.AdViewBuilder;
import app.slideshow.crop.ImageCropper;
import modules.slideshow.base.gallery.adapter.AlbumAdapter;
import modules.slideshow.base.gallery.adapter.ImageAdapter;
import modules.slideshow.base.gallery.adapter.ItemClickCallback;
import modules.slideshow.base.gallery.adapter.SelectedAdapter;
import modules.slideshow.base.media.AudioCopier;
import app.video.maker.model.AssetBundleItem;
import app.slideshow.core.model.CropItem;
import modules.slideshow.base.model.SelectedImage;
import app.util.AppConfig;
import app.video.maker.util.AppConstants;
import app.util.AppLogger;
import app.video.maker.util.CategoryCache;
import app.util.PreferenceHelper;

import com.melveren.beats.activity.MainActivity;
import com.melveren.beats.activity.UnityPlayerActivity;
import com.melveren.beats.application.MyApplication;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Registered in MyApplication.galleryActivity while alive, so sendSelectionToUnity can finish it
 * through that reference; onDestroy removes the registration.
 */
public class MainGallaryActivity extends AppCompatActivity {
    public static ArrayList<SelectedImage> pendingItems = new ArrayList<>();
    public static boolean isActive = false;
    /**
     * Key read from AdPrefs in setupAdView. The stored value hides this screen's banner when it is
     * "off", and is otherwise passed to the banner builder.
     */
    public String adTagText = "tag_jdoe_lovebeat_gallery_banner";
    public FrameLayout adContainer;
    public RecyclerView albumRecycler;
    public AlbumAdapter albumAdapter;
    public RelativeLayout rootLayout;
    public MyApplication app;
    public Toolbar toolbar;
    public ImageAdapter imageAdapter;
    public RecyclerView imageAlbumRecycler;
    public SelectedAdapter selectedAdapter;
    public ProgressDialog progressDialog;
    public RecyclerView imagesRecycler;
    /**
     * Image limit from the NoOfImages extra, or 50 when that cannot be read. It sizes
     * selectionSlots and is copied to MyApplication.noOfImages, which the counter and
     * processSelection compare against.
     */
    public int maxImages;
    public ImageButton doneButton;
    /**
     * True whenever the intent carries extra_from_preview, whatever its value; showCropRatioDialog
     * then shows the no-option layout instead of the ratio choices.
     */
    public boolean fromPreview = false;
    /**
     * Scratch counter used only by setupRecyclers; the click listeners count into their own locals
     * instead.
     */
    public int selectedCount = 0;
    /**
     * Target size from the hight and width extras, defaulting to 1280 by 720. It is passed to
     * ManualCropActivity in the hw array as {height, width}.
     */
    public int outputHeight = 1280;
    public int outputWidth = 720;
    /**
     * Paths of selected images that had no earlier crop, joined with MyApplication.listSeparator
     * by processSelection; null means none yet. processSelection resets it to null after use, so
     * the next pass starts a fresh list.
     */
    public String selectedPaths;
    /**
     * Positions of those images in the selection, in the same order. It is not reset but
     * restarted, because the first unmatched image of a pass finds selectedPaths null and
     * overwrites it.
     */
    public String selectedIndexes;
    /**
     * Index the image strip scrolls back to after a click in the grid. setupRecyclers sets it to
     * the first empty slot, or to the last slot when every slot is filled.
     */
    public int scrollPosition = 0;
    /**
     * One entry per allowed image, with an empty string marking an unused slot. Every count and
     * the done button read only its non-empty entries, in slot order.
     */
    public ArrayList<String> selectionSlots = new ArrayList<>();
    /**
     * From the isCut extra, default 0. Values 0 and 3 send uncropped images to a crop dialog; any
     * other value sends their paths straight to Unity.
     */
    public int cutMode;
    public TextView counterText;
    public boolean isFromStore = false;
    /**
     * Set by setupAdView when the banner is to come from the shared bannerAd; onResume then
     * attaches that banner on every resume.
     */
    public boolean hasAdView;
    /**
     * UniqueIDNo extra, passed through the crop dialogs unchanged to ManualCropActivity.
     */
    public String uniqueId = "";
    /**
     * CropSize extra, handed to ImageCropper for auto crop and forwarded to ManualCropActivity
     * under the key Cropsize.
     */
    public String cropSize;
    /**
     * Same object as this; used as the context for AdPrefs and the banner builder.
     */
    public Context contextRef = this;

    /**
     * Leaving this screen always ends in finish. When firstSelection is false
     * (sendSelectionToUnity clears it after the first delivery), Unity's SelectMusic object gets
     * GetNullSong. Otherwise the shared selected images and crop items are cleared and
     * MainActivity is opened, so nothing half-chosen carries over.
     */
    @Override
    public void onBackPressed() {
        if (!MyApplication.firstSelection) {
            UnityPlayer.UnitySendMessage("SelectMusic", "GetNullSong", "");
        } else {
            MyApplication.getInstance().getSelectedImages().clear();
            MyApplication.cropItems.clear();
            startActivity(new Intent(this, MainActivity.class));

        }
        finish();
    }

    /**
     * Registers this instance as MyApplication.galleryActivity, reads the intent, then runs
     * setupAdView and bindViews before LoadImagesTask. Adapters and click listeners exist only
     * after that task finishes, so nothing in this method may touch them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_gallary);
        MyApplication.galleryActivity = MainGallaryActivity.this;
        this.app = MyApplication.getInstance();
        // NoOfImages may arrive as a string or as an int. getStringExtra gives null when the extra
        // is missing or is not a string, parseInt then throws, and the catch reads it as an int
        // with a default of 50. For example, an int extra of 10 gives maxImages 10, and a missing
        // extra gives 50.
        try {
            maxImages = Integer.parseInt(getIntent().getStringExtra("NoOfImages"));
            isFromStore = getIntent().getBooleanExtra("isFromStore", false);
            uniqueId = getIntent().getStringExtra("UniqueIDNo");
        } catch (Exception e) {
            maxImages = getIntent().getIntExtra("NoOfImages", 50);
            isFromStore = getIntent().getBooleanExtra("isFromStore", false);
            uniqueId = getIntent().getStringExtra("UniqueIDNo");
        }
        // Published so that bindViews, the listeners and processSelection all use the same limit.
        MyApplication.noOfImages = maxImages;
        this.fromPreview = getIntent().hasExtra("extra_from_preview");
        cropSize = getIntent().getStringExtra("CropSize");
        AppLogger.log("sdjdahoj", ">>>>" + cropSize);

        outputHeight = getIntent().getIntExtra("hight", 1280);
        outputWidth = getIntent().getIntExtra("width", 720);

        cutMode = getIntent().getIntExtra("isCut", 0);

        setupAdView();
        bindViews();
        new LoadImagesTask().execute();
    }


    /**
     * The refresh runs only when onPause has set wasPaused. The first resume right after onCreate
     * therefore does not load the folders a second time while LoadImagesTask is still running.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (wasPaused) {
            wasPaused = false;
            new RefreshAlbumsTask().execute();
        }
        // When setupAdView deferred the banner, a fresh view from the shared bannerAd replaces the
        // container's contents on each resume. Nothing changes if the banner id is empty, bannerAd
        // is null or build returns null.
        try {
            if (hasAdView) {
                try {
                    if (MyApplication.getInstance().bannerAd != null && !MyApplication.getInstance().admobBannerId.equalsIgnoreCase("")) {
                        View adContentView = MyApplication.getInstance().bannerAd.build();
                        if (adContentView != null) {
                            adContainer.removeAllViews();
                            adContainer.addView(adContentView);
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
    public void onPause() {
        super.onPause();
        wasPaused = true;
    }

    /**
     * Looks up the views and installs the toolbar, whose navigation arrow takes the same path as
     * the back key. The counter starts from the shared selected list: for example, 3 images with a
     * limit of 10 shows 3/10.
     */
    public final void bindViews() {
        albumRecycler = findViewById(R.id.rvAlbum);
        counterText = findViewById(R.id.tvCounter);
        imageAlbumRecycler = findViewById(R.id.rvImageAlbum);
        imagesRecycler = findViewById(R.id.rvImages);
        rootLayout = findViewById(R.id.root_layout);
        doneButton = findViewById(R.id.btnDone);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because setSupportActionBar was just called with
        // the toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        counterText.setText(app.getSelectedImages().size() + "/" + MyApplication.noOfImages);
    }


    /**
     * Must run after setupRecyclers, since it uses all three adapters. The adapter callbacks do
     * not change selectionSlots; they only redraw views and recount from it.
     */
    public final void setupListeners() {


        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the shared selected list from the non-empty slots in slot order, so
                // gaps are dropped: slots [a, "", b] give [a, b]. A copy goes to autoCropImages
                // for the auto crop buttons.
                AppLogger.log("checkdoneclick", "test : " + selectionSlots);
                app.getSelectedImages().clear();
                for (String path : selectionSlots) {
                    if (!path.equals("")) {
                        SelectedImage item = new SelectedImage();
                        item.setPath(path);
                        app.addSelectedImage(item);
                    }
                }
                MyApplication.autoCropImages = new ArrayList<SelectedImage>(app.getSelectedImages());
                // Photogrid and portrait videos continue with any count, and processSelection
                // itself rejects an empty list. Other video types need at least three images, so
                // two images in landscape only show the toast.
                if (MyApplication.videoType.equalsIgnoreCase("photogrid") || MyApplication.videoType.equalsIgnoreCase(AppConstants.MODE_PORTRAIT) || app.getSelectedImages().size() > 2)
                    processSelection();
                else
                    Toast.makeText(MainGallaryActivity.this, getString(R.string.msg_atleast_one_img), Toast.LENGTH_SHORT).show();

            }
        });


        // An album click only redraws the grid bound to selectedAdapter.
        albumAdapter.setOnItemClickListener(new ItemClickCallback<Object>() {


            @Override
            public void onItemClick(View v, Object item) {
                selectedAdapter.notifyDataSetChanged();
            }
        });


        // A click in the grid redraws the horizontal strip and scrolls it back to scrollPosition.
        // It then recounts the non-empty slots for the counter and picks the done button's enabled
        // or disabled background.
        selectedAdapter.setOnItemClickListener(new ItemClickCallback<Object>() {
            @Override
            public void onItemClick(View v, Object item) {
                imageAdapter.notifyDataSetChanged();
                imagesRecycler.getLayoutManager().scrollToPosition(scrollPosition);
                int selectedCount = 0;
                for (String path : selectionSlots)
                    if (!path.equals(""))
                        selectedCount++;
                counterText.setText(selectedCount + "/" + MyApplication.noOfImages);
                if (selectedCount != 0)
                    doneButton.setBackground(getResources().getDrawable(R.drawable.gnt_round));
                else
                    doneButton.setBackground(getResources().getDrawable(R.drawable.btn_gradiant_circle_disable));
            }
        });


        // Same recount as the grid callback, but it redraws the grid instead. With 0 filled slots
        // the disabled background is shown.
        imageAdapter.setOnItemClickListener(new ItemClickCallback<Object>() {
            @Override
            public void onItemClick(View v, Object item) {
                selectedAdapter.notifyDataSetChanged();
                int selectedCount = 0;
                for (String path : selectionSlots)
                    if (!path.equals(""))
                        selectedCount++;
                counterText.setText(selectedCount + "/" + MyApplication.noOfImages);
                if (selectedCount != 0)
                    doneButton.setBackground(getResources().getDrawable(R.drawable.gnt_round));
                else
                    doneButton.setBackground(getResources().getDrawable(R.drawable.btn_gradiant_circle_disable));
            }
        });
    }

    /**
     * Delivers the cropped images in MyApplication.cropItems to Unity and closes the picking
     * screens; an empty crop list only shows a toast. The first delivery, while firstSelection is
     * true, also prepares the asset bundle message and clears firstSelection, so every later call
     * takes the shorter SelectImage path.
     */
    public final void sendSelectionToUnity() {
        if (MyApplication.cropItems.size() != 0) {
            int i;
            String listString = null;
            // Joins the paths of the cropped images that still exist with '?'
            for (i = 0; i < MyApplication.cropItems.size(); i++) {
                File croppedFile = new File(MyApplication.cropItems.get(i).getCroppedPath());
                if (croppedFile.exists()) {
                    // listString stays null when none of the cropped files exists, and it is sent
                    // as it is.
                    if (listString == null) {
                        listString = MyApplication.cropItems.get(i).getCroppedPath();
                    } else {
                        listString = listString + "?" + MyApplication.cropItems.get(i).getCroppedPath();
                    }
                }
            }
            if (MyApplication.firstSelection) {
                // Read before firstSelection is cleared. The default template gets randomly chosen
                // bundles; other templates reuse whatever assetBundleMessage already holds.
                boolean isDefault = MyApplication.isDefaultTemplate;

                MyApplication.firstSelection = false;
                if (isDefault) {
                    ArrayList<AssetBundleItem> transitionItems = new ArrayList<AssetBundleItem>();
                    ArrayList<AssetBundleItem> particleItems = new ArrayList<AssetBundleItem>();

                    // Both lists come from JSON files in the app assets, parsed by CategoryCache.
                    transitionItems.addAll(CategoryCache.parseBundleItems(readAssetText("asset_transition_bundle.json")));
                    particleItems.addAll(CategoryCache.parseBundleItems(readAssetText("asset_particle_bundle.json")));


                    // One particle and one transition are picked uniformly at random; with 4
                    // transitions, nextInt(4) gives an index from 0 to 3.
                    int particleIndex = new Random().nextInt(particleItems.size());
                    int transitionIndex = new Random().nextInt(transitionItems.size());


                    // An encrypted entry is decrypted from the asset named by getAssetName into
                    // its getFilePath file, because Unity is given that file path. A failed
                    // decryption is only logged, and the path is still sent.
                    if (transitionItems.get(transitionIndex).isEncrypted()) {
                        try {
                            decryptAsset(MainGallaryActivity.this, transitionItems.get(transitionIndex).getAssetName(), new File(transitionItems.get(transitionIndex).getFilePath()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (particleItems.get(particleIndex).isEncrypted()) {
                        try {
                            decryptAsset(MainGallaryActivity.this, particleItems.get(particleIndex).getAssetName(), new File(particleItems.get(particleIndex).getFilePath()));


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // musicNumber ranges over 1 to 3 inclusive, so one of Slideshowmusic1.mp3 to
                    // Slideshowmusic3.mp3 is copied.
                    int musicNumber = ThreadLocalRandom.current().nextInt(1, 3 + 1);

                    // The chosen song is copied into the hidden .asset_bundle folder under the app
                    // folder. The destination path returned by AudioCopier is what goes into the
                    // message.
                    String outdir = MyApplication.appFolderPath + File.separator + ".asset_bundle";

                    String destSong = AudioCopier.copyAssetToDir("Slideshowmusic" + musicNumber + ".mp3", outdir, MainGallaryActivity.this);
                    // The message fields, joined with '?', are transition name, transition path,
                    // song path, particle name and particle path.
                    MyApplication.getInstance().assetBundleMessage = transitionItems.get(transitionIndex).getName() + "?" + transitionItems.get(transitionIndex).getFilePath() + "?" + destSong + "?" + particleItems.get(particleIndex).getName() + "?" + particleItems.get(particleIndex).getFilePath();
                    // Both go to the AssetBundle object: the image list on ChangeImages first,
                    // then the bundle message on DownloadAssetBundle.
                    UnityPlayer.UnitySendMessage("AssetBundle", "ChangeImages", listString);
                    UnityPlayer.UnitySendMessage("AssetBundle", "DownloadAssetBundle", MyApplication.getInstance().assetBundleMessage);
                    try {
                        if (MyApplication.unityActivity != null) {
                            // These two strings are path first, then name. That is the reverse of the
                            // order used in assetBundleMessage.
                            MyApplication.unityActivity.transitionBundle = transitionItems.get(transitionIndex).getFilePath() + "?" + transitionItems.get(transitionIndex).getName();
                            MyApplication.unityActivity.selectedParticle = particleItems.get(particleIndex).getFilePath() + "?" + particleItems.get(particleIndex).getName();
                            MyApplication.unityActivity.loadingView.setVisibility(View.GONE);
                            // The transition and particle positions go back to 0, and every
                            // selection menu is reset, so the player starts from the newly picked
                            // bundles.
                            UnityPlayerActivity.transitionPosition = 0;
                            UnityPlayerActivity.particlePosition = 0;
                            MyApplication.unityActivity.resumeAfterSelection();
                            MyApplication.unityActivity.applyDefaultImages();
                            MyApplication.unityActivity.resetTransitionSelection();
                            MyApplication.unityActivity.resetParticleSelection();
                            MyApplication.unityActivity.resetThemeSelection();
                            MyApplication.unityActivity.resetFilterSelection();
                            MyApplication.unityActivity.resetMusicSelection();
                            MyApplication.unityActivity.refreshPreview();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // galleryActivity normally points to this instance, so this finishes the
                        // gallery itself. Each finish sits in its own try, so a failure in one
                        // does not stop the others.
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
                    // A non-default template sends the same two messages with the earlier
                    // assetBundleMessage, and only the music choice is reset.
                    UnityPlayer.UnitySendMessage("AssetBundle", "ChangeImages", listString);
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
                    }
                }
            } else {
                boolean isDefault = MyApplication.isDefaultTemplate;
                // Later selections send only the image list. assetBundleMessage is left as it was.
                UnityPlayer.UnitySendMessage("SelectImage", "GetSelectedImgPath", listString);
                // Both branches close the gallery and home screens. The default template
                // re-applies default images, while other templates apply the selected ones.
                if (isDefault) {
                    try {
                        if (MyApplication.unityActivity != null) {
                            MyApplication.unityActivity.loadingView.setVisibility(View.GONE);
                            MyApplication.unityActivity.resumeAfterSelection();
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
                } else {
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
                }
            }
        } else {
            // Reached when cropItems is empty, for example when no selected image has gone through
            // cropping.
            Toast toast = Toast.makeText(this, getString(R.string.please_select_image), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Each selected image is matched case-insensitively by path against the previous crop list.
     * Matches are kept in croppedImages in selection order. Unmatched images go into
     * selectedPaths, and their positions go into selectedIndexes, both joined with
     * MyApplication.listSeparator. For example, if a, b and c are selected and only b is already
     * cropped, croppedImages is [b], selectedPaths is "a<sep>c" and selectedIndexes is "0<sep>2".
     */
    public void processSelection() {
        if (app.getSelectedImages().size() != 0) {
            if (app.getSelectedImages().size() <= MyApplication.noOfImages) {
                // previousCrops is a snapshot because cropItems is cleared and rebuilt. Crops
                // whose original is no longer selected are dropped, and the kept crops follow the
                // new selection order.
                ArrayList<CropItem> previousCrops = new ArrayList<>(MyApplication.cropItems);
                MyApplication.cropItems.clear();
                int i = 0;
                for (SelectedImage item : app.getSelectedImages()) {
                    boolean isCropped = false;
                    int index = -1;
                    for (int temp = 0; temp < previousCrops.size(); temp++) {
                        CropItem model = previousCrops.get(temp);
                        // Only the first crop whose original path matches is reused.
                        if (item.getPath().equalsIgnoreCase(
                                model.getOriginalPath())) {
                            index = temp;
                            isCropped = true;
                            break;
                        }
                    }
                    AppLogger.log("isCropped", "  " + isCropped);
                    if (!isCropped) {
                        if (selectedPaths == null) {
                            selectedPaths = item.getPath();
                            selectedIndexes = "" + i;
                        } else {
                            selectedIndexes = selectedIndexes + MyApplication.listSeparator + i;
                            selectedPaths = selectedPaths + MyApplication.listSeparator + item.getPath();
                        }
                    } else {
                        MyApplication.cropItems.add(previousCrops.get(index));
                    }
                    i++;
                }
                if ((this.cutMode == 0) || (this.cutMode == 3)) {
                    String select = this.selectedPaths;
                    // When nothing is left to crop, delivery goes straight to
                    // sendSelectionToUnity.
                    if ((select == null) || (select.equals(""))) {
                        sendSelectionToUnity();
                    } else {
                        // A crop dialog opens only when the limit is 50 or the video is landscape,
                        // and the ratio dialog is used for the default template. In any other case
                        // no dialog opens, but selectedPaths is still cleared.
                        if (MyApplication.noOfImages == 50) {
                            if (MyApplication.isDefaultTemplate) {
                                showCropRatioDialog(selectedPaths, outputHeight, outputWidth, selectedIndexes, isFromStore, uniqueId);
                            } else
                                showCropDialog(selectedPaths, outputHeight, outputWidth, selectedIndexes, isFromStore, uniqueId);

                        } else if (MyApplication.videoType.equalsIgnoreCase(AppConstants.MODE_LANDSCAPE)) {
                            if (MyApplication.isDefaultTemplate) {
                                showCropRatioDialog(selectedPaths, outputHeight, outputWidth, selectedIndexes, isFromStore, uniqueId);
                            } else
                                showCropDialog(selectedPaths, outputHeight, outputWidth, selectedIndexes, isFromStore, uniqueId);
                        }
                        selectedPaths = null;
                    }
                } else {
                    // Other cut modes pass the uncropped paths to Unity's SelectImage object
                    // without cropping; the value is null when every image already had a crop.
                    UnityPlayer.UnitySendMessage("SelectImage", "GetSelectedImgPath", selectedPaths);
                    selectedPaths = null;
                }
            } else if (app.getSelectedImages().size() > MyApplication.noOfImages) {
                int selectedCount = app.getSelectedImages().size() - MyApplication.noOfImages;
                String removemsg = "Please Remove " + selectedCount + " Images";
            } else {
                String msg = getString(R.string.selected) + MyApplication.noOfImages + getString(R.string.img);


                Toast.makeText(MainGallaryActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        } else {
            String msg = getString(R.string.please_select_image);
            Toast.makeText(MainGallaryActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decrypts the named asset into outFile through processAssetCipher in decrypt mode. Errors are
     * thrown to the caller.
     */
    public final void decryptAsset(Context context, String inFile, File outFile) throws Exception {
        processAssetCipher(Cipher.DECRYPT_MODE, context, inFile, outFile);
    }

    /**
     * Runs a Blowfish cipher in the given mode over the whole asset in one doFinal call and writes
     * the result to outFile. The key is the bytes of AppConfig.getCipherKey in the platform
     * default charset. Any failure, such as a missing asset or a cipher error, is thrown to the
     * caller.
     */
    public final void processAssetCipher(int cipherMode, Context context, String inFile, File outFile) throws Exception {
        SecretKeySpec secretKey =
                new SecretKeySpec(AppConfig.getCipherKey(context)
                        .getBytes(), "Blowfish");
        Cipher cipher =
                Cipher.getInstance("Blowfish");
        cipher.init(cipherMode, secretKey);

        // Get the asset file
        InputStream inputStream = context.getAssets().open(inFile);
        byte[] buffer = new byte[inputStream.available()];
        inputStream.read(buffer);

        byte[] outputBytes = cipher.doFinal(buffer);
        // Opening the output stream truncates outFile before the result is written.
        FileOutputStream outputStream = new FileOutputStream(outFile);

        outputStream.write(outputBytes);
        inputStream.close();
        outputStream.close();
    }

    /**
     * Builds selectionSlots and the three adapters. LoadImagesTask calls it once, after the
     * folders load, and setupListeners depends on the adapters it creates. Calling it again would
     * append another maxImages empty slots.
     */
    @SuppressLint("NewApi")
    public final void setupRecyclers() {
        for (int i = 0; i < maxImages; i++)
            selectionSlots.add("");
        // Earlier choices fill the first slots in order. scrollPosition becomes the count of
        // selected images, or maxImages - 1 when all slots are full: with a limit of 5, choosing 3
        // gives slots [a, b, c, "", ""] and position 3, and choosing 5 gives position 4. The
        // selected list must be no longer than maxImages, since set on a missing slot throws.
        for (int i = 0; i < app.getSelectedImages().size(); i++) {
            if (app.getSelectedImages().size() == maxImages) {
                scrollPosition = maxImages - 1;
            } else {
                scrollPosition = app.getSelectedImages().size();
            }
            selectionSlots.set(i, app.getSelectedImages().get(i).path);
        }
        for (String path : selectionSlots) {
            if (!path.equals(""))
                selectedCount++;
        }
        // The done button looks enabled only when some slot is filled; selectedCount is put back
        // to 0 afterwards.
        if (selectedCount != 0) {
            doneButton.setBackground(getResources().getDrawable(R.drawable.gnt_round));
            selectedCount = 0;
        } else
            doneButton.setBackground(getResources().getDrawable(R.drawable.btn_gradiant_circle_disable));

        albumAdapter = new AlbumAdapter(this);

        selectedAdapter = new SelectedAdapter(this, doneButton);

        imageAdapter = new ImageAdapter(this);
        // imagesRecycler is a horizontal strip fed by imageAdapter, albumRecycler is a horizontal
        // album list, and imageAlbumRecycler is a four-column grid fed by selectedAdapter.
        LinearLayoutManager noOfImgLayoutManager = new LinearLayoutManager(this);
        noOfImgLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imagesRecycler.setLayoutManager(noOfImgLayoutManager);
        imagesRecycler.setAdapter(imageAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        albumRecycler.setLayoutManager(linearLayoutManager);
        albumRecycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        albumRecycler.setAdapter(albumAdapter);
        imagesRecycler.getLayoutManager().scrollToPosition(0);

        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 4);
        imageAlbumRecycler.setLayoutManager(manager);
        imageAlbumRecycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        imageAlbumRecycler.setAdapter(selectedAdapter);
    }

    /**
     * First folder load. The wait dialog is shared with RefreshAlbumsTask and created by whichever
     * task runs first.
     */
    public class LoadImagesTask extends AsyncTask<Void, Void, Void> {


        @Override
        public Void doInBackground(Void... params) {
            // loadImageFolders runs off the main thread, so only the pre and post steps touch
            // views.
            app.loadImageFolders();
            return null;
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(MainGallaryActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.please_wait));
            }
            progressDialog.show();

        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);


            try {
                if (app.getImageFolders() != null && app.getImageFolders().size() > 0) {
                    setupRecyclers();
                    setupListeners();
                } else {
                    Toast.makeText(MainGallaryActivity.this, "No Images Found!", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
            } catch (Exception ex) {
                Toast.makeText(MainGallaryActivity.this, "No Images Found!", Toast.LENGTH_SHORT).show();
                onBackPressed();
                ex.printStackTrace();
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Reload after returning from a pause. It keeps the existing adapters and only updates their
     * data.
     */
    public class RefreshAlbumsTask extends AsyncTask<Void, Void, Void> {


        @Override
        public Void doInBackground(Void... params) {
            app.loadImageFolders();
            return null;
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(MainGallaryActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.please_wait));
            }
            progressDialog.show();

        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (albumAdapter != null) {
                    // Folder names are sorted without regard to case, and a null name compares
                    // equal to anything. If the selected folder is gone, the first name becomes
                    // selected; an empty list makes get(0) throw, which is logged and leaves the
                    // selection unchanged.
                    albumAdapter.folderNames = new ArrayList<String>(app.getImageFolders().keySet());
                    Collections.sort(albumAdapter.folderNames, new Comparator<String>() {
                        @Override
                        public int compare(String lhs, String rhs) {
                            if (lhs != null && rhs != null) {
                                try {
                                    return lhs
                                            .compareToIgnoreCase(rhs);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            return 0;
                        }
                    });
                    albumAdapter.refreshFolders();
                    if (!albumAdapter.folderNames
                            .contains(app.getSelectedFolder())) {
                        try {
                            String s = albumAdapter.folderNames.get(0);
                            app.setSelectedFolder(s);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    albumAdapter.notifyDataSetChanged();
                }
            } catch (Exception es) {
                es.printStackTrace();
            }
            try {
                if (selectedAdapter != null)
                    selectedAdapter.notifyDataSetChanged();
                else {
                    selectedAdapter = new SelectedAdapter(MainGallaryActivity.this, doneButton);
                    selectedAdapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (imageAdapter != null)
                    imageAdapter.notifyDataSetChanged();
                else {
                    if (imageAdapter != null)
                        imageAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();
        }
    }

    /**
     * height and width receive outputHeight and outputWidth. Manual crop gets them as the "hw" array
     * {height, width}, while its "height" and "width" extras are always 1280 and 720.
     */
    public final void showCropRatioDialog(final String filePath, final int height, final int width, final String seq, final boolean isFromStore, final String uniqueIdNo) {

        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilderUserInput = new androidx.appcompat.app.AlertDialog.Builder(MainGallaryActivity.this, R.style.AppAlertDialogExit);

        View dialogView = getLayoutInflater().inflate(R.layout.dilog_croping_main, null);
        alertDialogBuilderUserInput.setView(dialogView);
        final androidx.appcompat.app.AlertDialog mAlertDialog = alertDialogBuilderUserInput.create();


        LinearLayout ll_ration = dialogView.findViewById(R.id.llRation);
        LinearLayout ll_NoOption = dialogView.findViewById(R.id.llNoOption);
        RelativeLayout btn_instagram = dialogView.findViewById(R.id.btninstagram);
        RelativeLayout btn_status = dialogView.findViewById(R.id.btnStatus);
        RelativeLayout btn_InstaVideo = dialogView.findViewById(R.id.btnInstaVideo);

        ImageView Img_potratit = dialogView.findViewById(R.id.Imgpotratit);
        ImageView Img_square = dialogView.findViewById(R.id.ImgSquare);
        ImageView Img_4 = dialogView.findViewById(R.id.Img4);
        ImageView Img_16 = dialogView.findViewById(R.id.Img16);

        TextView txt_RatioOption = dialogView.findViewById(R.id.txt4by5);

        // Coming from preview hides the ratio choices and shows the no-option layout instead.
        if(fromPreview){
            ll_NoOption.setVisibility(View.VISIBLE);
            ll_ration.setVisibility(View.GONE);
        }else {
            ll_NoOption.setVisibility(View.GONE);
            ll_ration.setVisibility(View.VISIBLE);
        }


        Button btnAutoCropDialog = (Button) dialogView.findViewById(R.id.btnAutoCropDialog);
        Button btnManualCropDialog = (Button) dialogView.findViewById(R.id.btnManualCropDialog);


        // Portrait always starts at 9:16; other video types restore the last stored choice, which
        // defaults to 9:16. The third option reads 16:9 for landscape and 4:5 otherwise.
        String cropRatio = MyApplication.videoType.equalsIgnoreCase(AppConstants.MODE_PORTRAIT) ? "9:16" : PreferenceHelper.getInstance(this).getString("pref_key_crop_ratio", "9:16");
        txt_RatioOption.setText(MyApplication.videoType.equalsIgnoreCase(AppConstants.MODE_LANDSCAPE) ? "16:9" : "4:5( insta)");

        // Any stored value other than 1:1 and 9:16, such as 4:5, selects the third option, which
        // shows its 16:9 or 4:5 image according to the video type.
        if (cropRatio.equals("1:1")) {
            btn_status.setSelected(false);
            btn_InstaVideo.setSelected(false);

            btn_instagram.setSelected(true);
            Img_potratit.setVisibility(View.GONE);
            Img_square.setVisibility(View.VISIBLE);
            Img_4.setVisibility(View.GONE);
            Img_16.setVisibility(View.GONE);

        } else if (cropRatio.equals("9:16")) {
            btn_status.setSelected(true);
            btn_InstaVideo.setSelected(false);

            btn_instagram.setSelected(false);
            Img_potratit.setVisibility(View.VISIBLE);
            Img_square.setVisibility(View.GONE);
            Img_4.setVisibility(View.GONE);
            Img_16.setVisibility(View.GONE);

        } else {
            if (MyApplication.videoType.equalsIgnoreCase(AppConstants.MODE_LANDSCAPE)) {
                Img_16.setVisibility(View.VISIBLE);
                Img_4.setVisibility(View.GONE);
            } else {
                Img_4.setVisibility(View.VISIBLE);
                Img_16.setVisibility(View.GONE);
            }
            btn_status.setSelected(false);
            btn_InstaVideo.setSelected(true);

            btn_instagram.setSelected(false);
            Img_potratit.setVisibility(View.GONE);
            Img_square.setVisibility(View.GONE);
        }

        // Each option stores its ratio in pref_key_crop_ratio and moves the highlight. The third
        // option always stores 4:5, even when its label reads 16:9.
        btn_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.getInstance(MainGallaryActivity.this).putString("pref_key_crop_ratio", "1:1");
                btn_status.setSelected(false);
                btn_InstaVideo.setSelected(false);

                btn_instagram.setSelected(true);
                Img_potratit.setVisibility(View.GONE);
                Img_square.setVisibility(View.VISIBLE);
                Img_4.setVisibility(View.GONE);
                Img_16.setVisibility(View.GONE);
            }
        });
        btn_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.getInstance(MainGallaryActivity.this).putString("pref_key_crop_ratio", "9:16");
                btn_status.setSelected(true);
                btn_InstaVideo.setSelected(false);

                btn_instagram.setSelected(false);
                Img_potratit.setVisibility(View.VISIBLE);
                Img_square.setVisibility(View.GONE);
                Img_4.setVisibility(View.GONE);
                Img_16.setVisibility(View.GONE);
            }
        });
        btn_InstaVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.getInstance(MainGallaryActivity.this).putString("pref_key_crop_ratio", "4:5");
                btn_status.setSelected(false);
                btn_InstaVideo.setSelected(true);
                btn_instagram.setSelected(false);

                if (txt_RatioOption.getText().toString().equalsIgnoreCase("16:9")) {
                    Img_4.setVisibility(View.GONE);
                    Img_16.setVisibility(View.VISIBLE);
                } else {
                    Img_4.setVisibility(View.VISIBLE);
                    Img_16.setVisibility(View.GONE);
                }

                Img_potratit.setVisibility(View.GONE);
                Img_square.setVisibility(View.GONE);
            }
        });

        // Auto crop joins every image in autoCropImages, not only the uncropped ones in filePath;
        // for example, [a, b] becomes a, the separator, then b. An empty list only shows a toast,
        // and the dialog is dismissed either way.
        btnAutoCropDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String joinedPaths = "";
                if (MyApplication.autoCropImages.size() > 0) {

                    for (int j = 0; j < MyApplication.autoCropImages.size(); j++) {
                        if (j == 0)
                            joinedPaths = MyApplication.autoCropImages.get(j).getPath();
                        else
                            joinedPaths += MyApplication.listSeparator + MyApplication.autoCropImages.get(j).getPath();
                    }
                    ImageCropper cropEngine = new ImageCropper();
                    cropEngine.startAutoCrop(MainGallaryActivity.this, joinedPaths, cropSize);
                } else {
                    Toast.makeText(MainGallaryActivity.this, getString(R.string.please_select_image), Toast.LENGTH_SHORT).show();
                }
                mAlertDialog.dismiss();
            }

        });
        btnManualCropDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual crop receives only the uncropped paths and their positions in seq. This
                // activity then finishes, so ManualCropActivity carries on from there.
                Intent intent = new Intent(MainGallaryActivity.this, ManualCropActivity.class);
                intent.putExtra("NoOfImages", maxImages);
                intent.putExtra("path", filePath);
                intent.putExtra("hw", new int[]{height, width});
                intent.putExtra("height",  1280);
                intent.putExtra("width", 720);
                intent.putExtra("seq", seq);
                intent.putExtra("isFromStore", isFromStore);
                intent.putExtra("UniqueIDNo", uniqueIdNo);
                intent.putExtra("Cropsize", cropSize);
                MainGallaryActivity.this.startActivity(intent);
                mAlertDialog.dismiss();
                MainGallaryActivity.this.finish();
            }
        });
        mAlertDialog.show();
    }

    /**
     * Offers the same auto and manual crop actions as showCropRatioDialog but without a ratio
     * choice. Showing it stores 9:16 as the crop ratio.
     */
    public final void showCropDialog(final String filePath, final int height, final int width, final String seq, final boolean isFromStore, final String uniqueIdNo) {

        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilderUserInput = new androidx.appcompat.app.AlertDialog.Builder(MainGallaryActivity.this, R.style.AppAlertDialogExit);

        View dialogView = getLayoutInflater().inflate(R.layout.dilog_croping, null);
        alertDialogBuilderUserInput.setView(dialogView);
        final androidx.appcompat.app.AlertDialog mAlertDialog = alertDialogBuilderUserInput.create();
        Button btnAutoCropDialog = (Button) dialogView.findViewById(R.id.btnAutoCropDialog);
        Button btnManualCropDialog = (Button) dialogView.findViewById(R.id.btnManualCropDialog);
        PreferenceHelper.getInstance(this).putString("pref_key_crop_ratio", "9:16");

        btnAutoCropDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String joinedPaths = "";
                if (MyApplication.autoCropImages.size() > 0) {

                    for (int j = 0; j < MyApplication.autoCropImages.size(); j++) {
                        if (j == 0)
                            joinedPaths = MyApplication.autoCropImages.get(j).getPath();
                        else
                            joinedPaths += MyApplication.listSeparator + MyApplication.autoCropImages.get(j).getPath();
                    }
                    ImageCropper cropEngine = new ImageCropper();
                    cropEngine.startAutoCrop(MainGallaryActivity.this, joinedPaths, cropSize);
                } else {
                    Toast.makeText(MainGallaryActivity.this, getString(R.string.please_select_image), Toast.LENGTH_SHORT).show();
                }
                mAlertDialog.dismiss();
            }

        });
        btnManualCropDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainGallaryActivity.this, ManualCropActivity.class);
                intent.putExtra("NoOfImages", maxImages);
                intent.putExtra("path", filePath);
                intent.putExtra("hw", new int[]{height, width});
                intent.putExtra("height",  1280);
                intent.putExtra("width", 720);
                intent.putExtra("seq", seq);
                intent.putExtra("isFromStore", isFromStore);
                intent.putExtra("UniqueIDNo", uniqueIdNo);
                intent.putExtra("Cropsize", cropSize);
                MainGallaryActivity.this.startActivity(intent);
                mAlertDialog.dismiss();
                MainGallaryActivity.this.finish();
            }
        });
        mAlertDialog.show();
    }

    /**
     * Decides once, at creation, how the banner appears. An empty banner id or a stored state of
     * "off" hides the container. Load mode "0" builds and attaches the banner at once, and any
     * other mode sets hasAdView so that onResume attaches the shared banner. Errors are only
     * logged.
     */
    public void setupAdView() {
        hasAdView = false;
        try {
            adContainer = findViewById(R.id.ad_view_container);
            if (!MyApplication.getInstance().admobBannerId.equalsIgnoreCase("")) {

                String adState = AdPrefs.getInstance(contextRef).getString(adTagText, "0");
                if (!adState.equalsIgnoreCase("off")) {
                    if (MyApplication.admobBannerLoadMode.equalsIgnoreCase("0")) {
                        View adView = new AdViewBuilder(contextRef, MyApplication.getInstance().admobBannerId, MyApplication.getInstance().fbBannerId, adState).build();
                        if (adView != null) {
                            adContainer.removeAllViews();
                            adContainer.addView(adView);
                        }
                    } else if (!MyApplication.admobBannerLoadMode.equalsIgnoreCase("0")) {
                        hasAdView = true;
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
     * Reads a whole asset as UTF-8 text; returns null when the asset cannot be opened or read.
     */
    public String readAssetText(String filePath) {
        String json = null;
        try {
            InputStream is = getAssets().open(filePath);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Clears the static reference only while it still points here, so a newer gallery instance
     * that has already replaced it stays registered.
     */
    @Override
    public void onDestroy() {
        if (MyApplication.galleryActivity == this) {
            MyApplication.galleryActivity = null;
        }
        super.onDestroy();
    }


    /**
     * Set by onPause and cleared by onResume, which then runs RefreshAlbumsTask. It starts false,
     * so the first resume skips the refresh.
     */
    public boolean wasPaused = false;


}
