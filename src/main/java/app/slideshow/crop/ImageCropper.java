/*
 * Letterboxes a list of image files into fixed-size frames, writes each result as a JPEG into a
 * temporary folder on external storage, and hands the joined result paths to the Unity player.
 * startAutoCrop sets up the per-run state and the crop ratio, and startCrop splits the path string
 * and calls syncCropPaths to line MyApplication.cropItems up with it. CropThread then calls
 * cropImageAt for each index on a background thread, while progress updates are posted to the UI
 * thread. onAllCropsDone finally dismisses the dialog and reaches sendResultsToUnity through
 * onCropFinished. The static MyApplication.cropItems list outlives a run, so an image already
 * cropped at the same index is reused rather than decoded again.
 */
package app.slideshow.crop;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import modules.slideshow.base.media.AudioCopier;
import app.video.maker.model.AssetBundleItem;
import app.slideshow.core.model.CropItem;
import app.util.AppConfig;
import app.video.maker.util.AppConstants;
import app.util.AppLogger;
import app.video.maker.util.CategoryCache;
import app.util.PreferenceHelper;

import com.melveren.beats.activity.UnityPlayerActivity;
import com.melveren.beats.application.MyApplication;
import com.melveren.beats.foldergallery.activity.MainGallaryActivity;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;
import com.unity3d.player.UnityPlayer;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AlertDialog;

/**
 * One instance holds one crop run, and startAutoCrop must run first because it sets context,
 * resolver, croppedPaths, sizesJson and cropRatio, which the other methods read; several methods
 * also cast context to MainGallaryActivity.
 */
public class ImageCropper {
    /**
     * Static, so it is shared by every instance; startAutoCrop assigns it and cropImageAt uses it
     * to open the output file for writing.
     */
    public static ContentResolver resolver;
    /**
     * Set by startCrop; an index into this array is also the index into MyApplication.cropItems
     * and the loop counter in CropThread.
     */
    public String[] paths;
    /**
     * Either "1:1", "9:16" or any other value, which ratioToCode and cropImageAt both treat as the
     * landscape case.
     */
    public String cropRatio;
    /**
     * Every newly saved crop is encoded with this format at quality 100.
     */
    public final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Receives one path per successful cropImageAt call, reused or newly written, in index order;
     * a failed image adds nothing.
     */
    public ArrayList<String> croppedPaths;
    public Uri outputUri;//destination url
    public Uri sourceUri;//source url
    /**
     * Null until the first cropImageAt call fills it from getCropTempDir; startAutoCrop resets it
     * to null for each run, and it ends with a separator so buildOutputPath can append a file
     * name.
     */
    public String tempDir;
    public String currentPath;
    public Context context;
    public AlertDialog.Builder dialogBuilder;
    public TextView progressText;
    public Animation rotationAnim;
    public AlertDialog progressDialog;
    public MyApplication app;
    /**
     * JSON text with "square", "portrait" and "landscape" objects, each holding integer "width"
     * and "height"; cropImageAt parses it for every image.
     */
    public String sizesJson;

    /**
     * Builds a file-scheme Uri; cropImageAt uses it for both the source image and the output file.
     */
    public static Uri toUri(String path) {
        return Uri.fromFile(new File(path));
    }


    /**
     * Closes the given {@code Closeable} instance, ignoring any error
     * that may occur.
     *
     * @param c {@code Closeable} instance
     */
    public void closeQuietly(Closeable c) {
        // A null argument is accepted, so a finally block can call this even when opening the
        // stream failed before assignment.
        if (c != null) {
            try {
                c.close();
            } catch (Throwable t) {
                // do nothing
            }
        }
    }

    /**
     * Lines cropItems up with paths by index. An entry is kept when the item at the same index
     * already has that original path, which preserves its cropped path for reuse by cropImageAt.
     * On a mismatch, a new item for the path is inserted at i, ahead of the item that was
     * there.
     */
    public void syncCropPaths() {
        // Worked example: with paths [a, b] and cropItems [a, c], index 0 matches and is kept,
        // while at index 1 c differs from b, so a new item for b is inserted and the list becomes
        // [a, b, c]; items beyond paths.length stay in the list.
        if (MyApplication.cropItems != null && MyApplication.cropItems.size() > 0) {
            for (int i = 0; i < paths.length; i++) {
                boolean isAlreadyExists = false;
                if (i < MyApplication.cropItems.size()) {
                    if (paths[i].equals(MyApplication.cropItems.get(i).getOriginalPath())) {
                        isAlreadyExists = true;
                    }
                }
                if (!isAlreadyExists) {
                    MyApplication.cropItems.add(i, new CropItem());
                    MyApplication.cropItems.get(i).setOriginalPath(paths[i]);
                }

            }
        } else {
            // With an empty list, one fresh item per path is appended in order, so item i carries
            // paths[i].
            for (int i = 0; i < paths.length; i++) {
                MyApplication.cropItems.add(new CropItem());
                MyApplication.cropItems.get(MyApplication.cropItems.size() - 1).setOriginalPath(paths[i]);
            }
        }
    }

    /**
     * Mode 2 is Cipher.DECRYPT_MODE, so the asset is decrypted into outputPath.
     */
    public final void decryptAsset(Context context, String inputPath, File outputPath) throws Exception {
        cryptAsset(2, context, inputPath, outputPath);
    }

    /**
     * The key is the bytes of AppConfig.getCipherKey; the whole asset is read in one read sized by
     * available(), run through doFinal in one pass and written over outputPath. The mode goes
     * straight to Cipher.init, and exceptions propagate to the caller.
     */
    public final void cryptAsset(int mode, Context context, String inputPath, File outputPath) throws Exception {
        SecretKeySpec cipherKey = new SecretKeySpec(AppConfig.getCipherKey(context).getBytes(), "Blowfish");
        Cipher cipher = Cipher.getInstance("Blowfish");
        cipher.init(mode, cipherKey);
        InputStream is = context.getAssets().open(inputPath);
        byte[] inputBytes = new byte[is.available()];
        is.read(inputBytes);
        byte[] outputBytes = cipher.doFinal(inputBytes);
        FileOutputStream fos = new FileOutputStream(outputPath);
        fos.write(outputBytes);
        is.close();
        fos.close();
    }

    /**
     * Joins the non-null cropped paths with "?" and passes them on. The branch depends on
     * firstSelection and isDefaultTemplate, and an empty cropItems shows a toast instead.
     */
    public final void sendResultsToUnity() {
        if (MyApplication.cropItems.size() != 0) {
            // Stays null when no item has a cropped path; items without one are skipped, so
            // cropped paths [x, null, y] join to "x?y".
            String joinedPaths = null;
            for (int i = 0; i < MyApplication.cropItems.size(); i++) {
                if (MyApplication.cropItems.get(i).getCroppedPath() != null) {
                    if (joinedPaths == null) {
                        joinedPaths = MyApplication.cropItems.get(i).getCroppedPath();
                    } else {
                        joinedPaths = joinedPaths + "?" + MyApplication.cropItems.get(i).getCroppedPath();
                    }
                }
            }


            // The first selection sends the images through the "AssetBundle" object; with the
            // default template it also picks random bundles and a music track and sends the theme size.
            if (MyApplication.firstSelection) {
                if (MyApplication.isDefaultTemplate) {

                    // Both lists are filled from bundled JSON assets read through readAssetText
                    // and parsed by CategoryCache.parseBundleItems.
                    ArrayList<AssetBundleItem> transitionItems = new ArrayList<>();
                    ArrayList<AssetBundleItem> particleItems = new ArrayList<>();

                    transitionItems.addAll(CategoryCache.parseBundleItems(readAssetText("asset_transition_bundle.json")));
                    particleItems.addAll(CategoryCache.parseBundleItems(readAssetText("asset_particle_bundle.json")));


                    Random rand = new Random();
                    // Each list must be non-empty, since Random.nextInt rejects a bound of zero;
                    // one transition and one particle bundle are picked at random.
                    int particleIndex = rand.nextInt(particleItems.size());
                    int transitionIndex = rand.nextInt(transitionItems.size());

                    // An encrypted bundle is decrypted to its file path before Unity is told about
                    // it; a failed decrypt is only logged, and the messages are still sent.
                    if (transitionItems.get(transitionIndex).isEncrypted()) {
                        try {
                            decryptAsset(context, transitionItems.get(transitionIndex).getAssetName(), new File(transitionItems.get(transitionIndex).getFilePath()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (particleItems.get(particleIndex).isEncrypted()) {
                        try {
                            decryptAsset(context, particleItems.get(particleIndex).getAssetName(), new File(particleItems.get(particleIndex).getFilePath()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The upper bound is exclusive, so this yields 1, 2 or 3 and picks
                    // Slideshowmusic1.mp3 to Slideshowmusic3.mp3.
                    int musicNumber = ThreadLocalRandom.current().nextInt(1, 4);

                    // A hidden folder inside the app folder; AudioCopier returns the copied file's
                    // path, which goes into the descriptor below.
                    String audioDir = (MyApplication.appFolderPath + File.separator + ".asset_bundle");

                    String audioPath = AudioCopier.copyAssetToDir("Slideshowmusic" + musicNumber + ".mp3", audioDir, context);
                    // The theme size is sent before ChangeImages, and its code comes from
                    // ratioToCode for the current crop ratio.
                    String themeSize = ratioToCode(cropRatio);
                    UnityPlayer.UnitySendMessage("AssetBundle", "themeSize", themeSize);
                    UnityPlayer.UnitySendMessage("AssetBundle", "ChangeImages", joinedPaths);

                    // In random-theme mode the selected indexes are reset to -1 and the random
                    // picks are stored on the Unity activity.
                    if (MyApplication.videoType.equalsIgnoreCase(AppConstants.THEME_RANDOM)) {
                        UnityPlayerActivity.selectedTransitionIndex = -1;
                        UnityPlayerActivity.selectedParticleIndex = -1;
                        // transitionBundle joins the asset name and the name, whereas
                        // selectedParticle joins the file path and the name.
                        MyApplication.unityActivity.transitionBundle = transitionItems.get(transitionIndex).getAssetName() + "?" + transitionItems.get(transitionIndex).getName();
                        MyApplication.unityActivity.selectedParticle = particleItems.get(particleIndex).getFilePath() + "?" + particleItems.get(particleIndex).getName();
                        // Descriptor fields joined by "?", in this order: transition name,
                        // transition path, audio path, particle name, particle path. It is stored
                        // in assetBundleMessage; the else branch resends whatever assetBundleMessage already holds.
                        MyApplication.getInstance().assetBundleMessage = transitionItems.get(transitionIndex).getName() + "?" + transitionItems.get(transitionIndex).getFilePath() + "?" + audioPath + "?" + particleItems.get(particleIndex).getName() + "?" + particleItems.get(particleIndex).getFilePath();
                        UnityPlayer.UnitySendMessage("SelectImage", "Istransitionselected", "1");
                        UnityPlayer.UnitySendMessage("AssetBundle", "DownloadAssetBundle", MyApplication.getInstance().assetBundleMessage);
                        AppLogger.info("Unity", "android : if final string  : " + MyApplication.getInstance().assetBundleMessage);

                    } else {
                        // The random picks and copied audio are not used here; Unity receives only
                        // the message already stored on the application.
                        UnityPlayer.UnitySendMessage("AssetBundle", "DownloadAssetBundle", MyApplication.getInstance().assetBundleMessage);
                        AppLogger.info("Unity", "android : else final string  : " + MyApplication.getInstance().assetBundleMessage);
                    }


                    // The Unity activity steps share one try block, so a failure stops the rest of
                    // them but not the activity finishes that follow, which each have their own
                    // guard.
                    try {
                        if (MyApplication.unityActivity != null) {
                            MyApplication.unityActivity.loadingView.setVisibility(View.GONE);
                            UnityPlayerActivity.transitionPosition = 0;
                            UnityPlayerActivity.particlePosition = 0;
                            MyApplication.unityActivity.resumeAfterSelection();
                            MyApplication.unityActivity.reloadImages();
                            // Themes and frames are refreshed here only outside landscape mode;
                            // refreshThemes runs again at the end of this block in every mode.
                            if (!MyApplication.videoType.equalsIgnoreCase(AppConstants.MODE_LANDSCAPE)) {
                                MyApplication.unityActivity.refreshThemes();
                                MyApplication.unityActivity.refreshFrames();
                            }
                            // The video type is compared case-insensitively with the literal
                            // "partical" to choose between the particle tab and the transition
                            // tab.
                            if (MyApplication.videoType.equalsIgnoreCase("partical")) {
                                MyApplication.unityActivity.selectParticleTab();
                            } else {
                                MyApplication.unityActivity.selectTransitionTab();
                            }
                            MyApplication.unityActivity.resetEditor();
                            MyApplication.unityActivity.refreshTransitions();
                            MyApplication.unityActivity.refreshParticles();
                            MyApplication.unityActivity.updatePreview();
                            MyApplication.unityActivity.refreshThemes();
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

                    try {
                        if (MyApplication.galleryActivity != null) {
                            MyApplication.galleryActivity.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without the default template, nothing random is picked; the images are sent
                    // together with the bundle message already stored.
                    UnityPlayer.UnitySendMessage("AssetBundle", "ChangeImages", joinedPaths);
                    UnityPlayer.UnitySendMessage("AssetBundle", "DownloadAssetBundle", MyApplication.getInstance().assetBundleMessage);
                    try {
                        if (MyApplication.unityActivity != null) {
                            UnityPlayerActivity.transitionPosition = 0;
                            UnityPlayerActivity.particlePosition = 0;
                            MyApplication.unityActivity.loadingView.setVisibility(View.GONE);
                            MyApplication.unityActivity.resumeAfterSelection();
                            MyApplication.unityActivity.reloadImages();
                            MyApplication.unityActivity.resetEditor();
                            MyApplication.unityActivity.refreshTransitions();
                            MyApplication.unityActivity.refreshParticles();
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

                // Later selections send the paths to "SelectImage" via GetSelectedImgPath; the
                // default template then calls reloadImages, otherwise loadImages.
                boolean isDefaultTemplate = MyApplication.isDefaultTemplate;
                UnityPlayer.UnitySendMessage("SelectImage", "GetSelectedImgPath", joinedPaths);
                if (isDefaultTemplate) {
                    try {
                        if (MyApplication.unityActivity != null) {
                            MyApplication.unityActivity.loadingView.setVisibility(View.GONE);
                            MyApplication.unityActivity.resumeAfterSelection();
                            MyApplication.unityActivity.reloadImages();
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
                            MyApplication.unityActivity.loadImages();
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

            // Reached only when cropItems has no entries at all; context must be set for the
            // toast.
            Toast.makeText(context, context.getString(R.string.please_select_image), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dismisses the progress dialog on the UI thread and then hands the
     * cropped images on.
     */
    public void onAllCropsDone() {
        ((MainGallaryActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check covers a dialog that was never created before the crops finished.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                onCropFinished();
            }
        });
    }

    /**
     * getStorageDir uses this name as the folder under external storage.
     */
    public final String getTempDirName() {
        return MyApplication.appFolderName;
    }

    /**
     * Yields <external storage>/<app folder>/.CropTempImg/ with a trailing separator, and creates
     * it when missing; the result of mkdirs is not checked.
     */
    public final String getCropTempDir() {
        String dirPath = getStorageDir() + ".CropTempImg" + File.separator;
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dirPath;
    }

    /**
     * Only the file name of inputPath is read; its directory is replaced by tempDir, so
     * cropImageAt sets tempDir before calling this.
     */
    public String buildOutputPath(String inputPath, int counter) {
        File f = new File(inputPath);
        String inputName = f.getName();
        // The name is built from a second-resolution timestamp, the index and the input's
        // extension including its dot. For example, photo.png at index 3 becomes
        // <tempDir><timestamp>_3_.png, and the index keeps names apart within the same second.
        // A name without a dot adds no extension.
        return tempDir + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_" + counter + "_" + (inputName.contains(".") ? inputName.substring(inputName.lastIndexOf(".")) : "");
    }

    /**
     * Builds the external storage root plus the app folder name with a trailing separator, and
     * creates the folder if it does not exist.
     */
    public final String getStorageDir() {
        String path = Environment.getExternalStorageDirectory().toString() + File.separator + getTempDirName() + File.separator;
        File file = new File(path);

        if (!file.exists()) {
            file.mkdirs();

        }
        return path;
    }

    /**
     * "1:1" gives "3", "9:16" gives "1", and any other ratio gives "4" in landscape mode or "2"
     * otherwise; sendResultsToUnity sends the result as the theme size.
     */
    public String ratioToCode(String cropRatio) {
        if (cropRatio.equals("1:1")) {
            return "3";
        } else if (cropRatio.equals("9:16")) {
            return "1";
        } else {

            if (MyApplication.videoType.equalsIgnoreCase(AppConstants.MODE_LANDSCAPE)) {
                return "4";
            }
            return "2";
        }

    }

    /**
     * Builds a width x height bitmap in two passes: first the copy returned by BitmapScaler.scale
     * for the target size is drawn through a centred rectangle of the frame's aspect ratio to fill
     * the frame, then the whole original, fitted by the smaller scale, is drawn centred on top, so
     * the bars around the fitted image show the image itself.
     */
    public Bitmap fitBitmap(Bitmap userBitmap, float width, float height) {
        Bitmap source, dest;
        RectF destRect = null;
        Rect sourceRect = null;
        Canvas canvas;

        float originalWidth = userBitmap.getWidth();
        float originalHeight = userBitmap.getHeight();
        float scaleW = width / originalWidth;
        float scaleH = height / originalHeight;
        float fittedWidth = 0;
        float fittedHeight = 0;

        // The smaller scale fits the whole image in the frame. For example, 1080 x 1920 into
        // 720 x 720 takes scaleH, 0.375, so the fitted size is 405 x 720.
        float scale = scaleH < scaleW ? scaleH : scaleW;
        // In both branches the fitted size is the original size times the chosen scale, so the
        // aspect ratio is kept.
        if (scale == scaleH) {
            fittedWidth = originalWidth * scale;
            fittedHeight = originalHeight * scale;

        } else if (scale == scaleW) {
            fittedWidth = originalWidth * scale;
            fittedHeight = originalHeight * scale;
        }


        //create the background copy which will match the desired dimensions
        source = BitmapScaler.scale(userBitmap, (int) width, (int) height);
        float scaledWidth = 1;
        float scaledHeight = 1;

        if (userBitmap != null) {
            scaledWidth = userBitmap.getWidth();
            scaledHeight = userBitmap.getHeight();
        }
        float sourceRatio = 1;
        if (source != null) {
            sourceRatio = (float) source.getWidth() / (float) source.getHeight();
        }

        // The output is a new ARGB_8888 bitmap, and any pixel not drawn below stays transparent.
        dest = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(dest);
        if (source != null && !source.isRecycled()) {
            int blackPadX = 0;
            int blackPadY = 0;
            int srcRightX = source.getWidth();
            int srcBottomY = source.getHeight();
            // For a source of 1080 x 1920 and a 720 x 720 frame, the ratio 0.5625 is below 1, so
            // the band height is 1080 / 720 * 720 = 1080, blackPadY = (1920 - 1080) / 2 = 420, and
            // the rectangle is 0, 420, 1080, 1500.
            if (sourceRatio < width / height) {
                float scaledImageHeight = (source.getWidth() / (float) (int) width) * height;
                blackPadY = ((int) (source.getHeight() - scaledImageHeight)) / 2;
                srcBottomY = blackPadY + (int) scaledImageHeight;

            } else {
                float scaledImageWidth = (source.getHeight() / height) * (int) width;
                blackPadX = ((int) (source.getWidth() - scaledImageWidth)) / 2;
                srcRightX = blackPadX + (int) scaledImageWidth;

            }
            sourceRect = new Rect(blackPadX, blackPadY, srcRightX, srcBottomY);
            destRect = new RectF(0, 0, (int) width, height);
            canvas.drawBitmap(source, sourceRect, destRect, null);
        }
        if (userBitmap != null) {
            // Centres the fitted image: in a 720 x 720 frame, a 405 x 720 fit gets an x offset of
            // 157.5 and a y offset of 0, so it spans 157.5 to 562.5.
            float offsetBlackBoxX = ((int) width - fittedWidth) / 2;
            float offsetBlackBoxY = (height - fittedHeight) / 2;
            sourceRect = new Rect(0, 0, userBitmap.getWidth(), userBitmap.getHeight());
            destRect = new RectF(offsetBlackBoxX, offsetBlackBoxY, fittedWidth + offsetBlackBoxX, fittedHeight + offsetBlackBoxY);
            canvas.drawBitmap(userBitmap, sourceRect, destRect, null);
        }
        return dest;
    }

    /**
     * Reads the whole asset in one read sized by available() and decodes it as UTF-8; an
     * IOException is logged and null is returned.
     */
    public String readAssetText(String fileName) {
        InputStream is;
        try {
            is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // byte buffer into a string
            return new String(buffer, "UTF-8");

        } catch (IOException e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Returns true when a stored crop is reused or a new one is written, and false when the image
     * fails. The frame defaults to 720 x 720 unless sizesJson supplies a size.
     */
    public boolean cropImageAt(int index) {
        int width = 720;
        int height = 720;

        // Filled once per run, on the first image.
        if (tempDir == null)
            tempDir = getCropTempDir();

        currentPath = paths[index];

        sourceUri = toUri(paths[index]);
        // Computed before the reuse check, so a reused crop discards this path.
        String outputPath = buildOutputPath(paths[index], index);

        AppLogger.debug("tag", "index : " + sourceUri);

        if (MyApplication.cropItems != null) {
            AppLogger.debug("CPP", "Crop Path Siz = " + MyApplication.cropItems.size());
            AppLogger.debug("CPP", "Crop idx = " + index);
            // This needs cropItems to have an entry at index, which syncCropPaths provides. A
            // stored crop is reused only when that entry has the same original path and a
            // non-empty cropped path. In that case nothing is decoded or written, and the call
            // counts as a success.
            if (currentPath.equals(MyApplication.cropItems.get(index).getOriginalPath())) {
                if (MyApplication.cropItems.get(index).getCroppedPath() != null) {
                    AppLogger.debug("CPP", "Crop Path = " + MyApplication.cropItems.get(index).getCroppedPath());
                    if (!MyApplication.cropItems.get(index).getCroppedPath().equals("")) {
                        croppedPaths.add(MyApplication.cropItems.get(index).getCroppedPath());
                        return true;
                    }
                }
            }
        }

        try {
            // context must be a MainGallaryActivity; otherwise the cast throws, the outer catch
            // swallows it and the image counts as failed.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((MainGallaryActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            try {
                // A JSONException keeps whatever width and height were already set, so the frame
                // falls back to 720 only for values not yet read.
                JSONObject jsonObject = new JSONObject(sizesJson);

                // "square" is fetched first for every ratio, so JSON without it falls back to 720
                // x 720 even for portrait or landscape.
                JSONObject square = jsonObject.getJSONObject("square");
                if (cropRatio.equals("1:1")) {
                    square = jsonObject.getJSONObject("square");
                    height = square.getInt("height");
                    width = square.getInt("width");

                } else if (cropRatio.equals("9:16")) {
                    JSONObject portrait = jsonObject.getJSONObject("portrait");
                    height = portrait.getInt("height");
                    width = portrait.getInt("width");
                } else {
                    JSONObject landscape = jsonObject.getJSONObject("landscape");
                    height = landscape.getInt("height");
                    width = landscape.getInt("width");
                    AppLogger.info("landscape :", "Height:" + height);
                    AppLogger.info("landscape :", "width:" + width);
                }

            } catch (JSONException e) {
                AppLogger.info("sdhdhahjssadsada", "sajdashoj" + e.getMessage());
                e.printStackTrace();
            }

            // The image is loaded from its file path and letterboxed to the configured size by
            // fitBitmap.
            Bitmap croppedBmp = BitmapLoader.load(currentPath);
            croppedBmp = fitBitmap(croppedBmp, width, height);
            OutputStream outputStream = null;
            outputUri = toUri(outputPath);
            if (outputUri != null) {

                try {

                    //save the resulting Bitmap
                    outputStream = resolver.openOutputStream(outputUri);
                    // The path is recorded and stored on the item even when the resolver returned
                    // no stream and nothing was compressed.
                    if (outputStream != null) {
                        croppedBmp.compress(compressFormat, 100, outputStream);
                    }

                    croppedPaths.add(outputPath);
                    // The crop is stored on the item of this index, which syncCropPaths lined up
                    // with paths.
                    MyApplication.cropItems.get(index).setCroppedPath(outputPath);
                    // Frees the pixel memory of the fitted bitmap once it is saved.
                    croppedBmp.recycle();

                } catch (IOException ex) {
                    // error in saving image
                    ex.printStackTrace();
                    // A write error fails only this image; the finally block still closes the
                    // stream.
                    return false;

                } finally {
                    closeQuietly(outputStream);
                }
                return true;

            } else {
                AppLogger.info("tag", "not defined image url");
            }
        } catch (Exception e) {
            // any other failure leaves this image uncropped
        }
        return false;
    }

    /**
     * An empty string only shows a toast, and no thread is started.
     */
    public void startCrop(String paths) {
        if (paths.equals("")) {
            Toast.makeText(context, "No Img Found", Toast.LENGTH_SHORT).show();
        } else {
            // The leading backslash makes the separator character match literally in the regular
            // expression, which assumes a one-character separator.
            this.paths = paths.split("\\" + MyApplication.listSeparator);
            syncCropPaths();
            // Cropping runs off the UI thread; every view change is posted back with
            // runOnUiThread.
            new CropThread().start();
        }
    }

    /**
     * Resets the per-run state before starting, so one instance can run again. Portrait mode
     * forces 9:16; otherwise the ratio comes from the preference "pref_key_crop_ratio", which
     * defaults to 9:16.
     */
    public void startAutoCrop(Context context, String paths, String sizesJson) {
        this.context = context;
        this.resolver = context.getContentResolver();
        this.outputUri = null;
        this.sourceUri = null;
        this.tempDir = null;
        this.croppedPaths = new ArrayList<String>();
        this.app = MyApplication.getInstance();
        this.sizesJson = sizesJson;

        if (MyApplication.videoType.equalsIgnoreCase(AppConstants.MODE_PORTRAIT)) {
            cropRatio = "9:16";
            AppLogger.info("sdfshfdhsjj", "aslkjljka : if : " + cropRatio);
        } else {
            cropRatio = PreferenceHelper.getInstance(this.context).getString("pref_key_crop_ratio", "9:16");
            AppLogger.info("sdfshfdhsjj", "aslkjljka : else : " + cropRatio);

        }
        startCrop(paths);
    }

    /**
     * Called from CropThread: the view is inflated on that thread, while the dialog is created and
     * shown on the UI thread, starting at "Loading Image 1/N".
     */
    public void showProgressDialog() {
        View view = ((MainGallaryActivity) context).getLayoutInflater().inflate(R.layout.auto_crop_dialog, null);
        progressText = (TextView) view.findViewById(R.id.tv_progress_msg);

        rotationAnim = AnimationUtils.loadAnimation(context, R.anim.loader_rotation);

        dialogBuilder = new AlertDialog.Builder(context, R.style.AppAlertDialogExit);
        dialogBuilder.setView(view);
        ((MainGallaryActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = dialogBuilder.create();

                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setCancelable(false);
                rotationAnim.setRepeatCount(Animation.INFINITE);

                progressText.setText("Loading Image 1/" + paths.length);
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Reached on the UI thread through onAllCropsDone.
     */
    public void onCropFinished() {
        sendResultsToUnity();
    }

    public void updateProgressText(String textToShow) {
        ((MainGallaryActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // progressText comes from showProgressDialog, whose runnable is posted before any
                // update, so the field is set by the time this runs.
                progressText.setText("Loading Image.. " + textToShow);
            }
        });
    }

    /**
     * Crops every path in order and then calls onAllCropsDone once, whatever each crop returned.
     */
    public class CropThread extends Thread {

        @Override
        public void run() {
            super.run();
            showProgressDialog();
            int index = 0;
            int size = paths.length;
            for (index = 0; index < size; index++) {
                AppLogger.debug("AAQQ", "Crop for = " + index);
                // A false result only means that image adds no path; the loop goes on to the next
                // one.
                cropImageAt(index);
                // index + 2 is the next image's 1-based number, so three images show 2/3, 3/3
                // and 3/3 again after the last.
                String prg = Math.min(index + 2, size) + "/" + size;
                AppLogger.debug("AAQQ", "CropThread Prg = " + prg);
                updateProgressText(prg);
            }

            // Runs after the last image, including when some crops failed.
            onAllCropsDone();
        }
    }
}
