/*
 * Robolectric tests drive MainGallaryActivity against a content provider whose rows are the JPEGs
 * that photo() writes. They check the album list, how slots fill and empty, Done's rules and the
 * messages logged under the "Unity" tag. newProject resets the static application state the
 * gallery reads (crop list, media items, first-selection flag, template and video type), registers
 * the provider and makes AsyncTasks run inline. It also builds the editor and home activities that
 * a first Done later finishes. Tests open a gallery with gallery(), write paths straight into
 * selectionSlots through done(), then read toasts, dialogs, preferences and logged messages.
 */
package com.melveren.beats.foldergallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvario.bridge.AndroidPluginClass;
import com.melveren.beats.activity.MainActivity;
import com.melveren.beats.activity.UnityPlayerActivity;
import com.melveren.beats.application.MyApplication;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.slideshow.core.model.CropItem;
import app.util.PreferenceHelper;
import app.video.maker.util.AppConstants;

/**
 * The gallery over photos that MediaStore lists: albums, selection slots, Done and its rules, back.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Shared by photo(), crop() and Images.query; each row is {file path, folder name}. It is
     * static because Robolectric creates the provider itself, and the provider reads the list
     * without any reference to the test. newProject clears it.
     */
    static final List<String[]> rows = new ArrayList<>();
    /**
     * Editor activity built fresh by newProject; its context starts the gallery intents and its
     * transitionBundle is checked after a first Done.
     */
    static UnityPlayerActivity unity;
    /**
     * Plain activity set as MyApplication.homeActivity, so a test can check that a first Done
     * finishes it.
     */
    static Activity home;

    /** Test stand-in of Android's media provider: the image rows of the photos made here. */
    public static class Images extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns come from the caller's projection and each row is added by position, so
            // addRow works only when the projection has exactly two columns, path then folder.
            // Selection, arguments and sort order are ignored, so every query returns every photo
            // in the order photo() added them.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) cursor.addRow(row);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; it has no state of its own to set up.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns no Uri, and delete and update report zero rows
         * changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Before each test: a new project from the default template, the editor open, home below. */
    public static void newProject() {
        // Rows are cleared before the provider is registered, so no photo from an earlier test is
        // listed.
        rows.clear();
        // Registered under MediaStore.AUTHORITY, so the gallery's MediaStore queries reach
        // Images.query.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        // AsyncTasks run on the calling thread, so the gallery's loading work is finished before a
        // test asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MyApplication.cropItems.clear();
        MyApplication.mediaItems.clear();
        // Every test starts as a first selection with the default template and the random theme;
        // single tests then change these flags.
        MyApplication.firstSelection = true;
        MyApplication.isDefaultTemplate = true;
        MyApplication.videoType = AppConstants.THEME_RANDOM;
        MyApplication.getInstance().initialized = false;
        // setup() runs create, start and resume, so the editor is live when the gallery sends to
        // it.
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        home = Robolectric.buildActivity(Activity.class).setup().get();
        MyApplication.homeActivity = home;
        // The crop ratio starts at 9:16. The template test relies on Done rewriting it, because
        // after the dialog stores 4:5 it expects 9:16 again.
        PreferenceHelper.from(unity).putString("pref_key_crop_ratio", "9:16");
    }

    @Before
    public void setUp() {
        newProject();
    }

    /** A w x h photo (JPEG) in DCIM/folder, listed by MediaStore. */
    public static String photo(String folder, String name, int w, int h) throws Exception {
        // For example, photo("Camera", "a", 40, 30) writes <external storage>/DCIM/Camera/a.jpg.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder + "/" + name + ".jpg");
        // mkdirs returns false when the folder already exists; that result is ignored because an
        // existing folder is all that is needed.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The fill colour comes from the name's hash. OR-ing with 0xFF000000 forces full alpha
        // whatever the hash's top byte is.
        bitmap.eraseColor(0xFF000000 | name.hashCode());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The row is added only after the JPEG is written, so the provider never lists a path
        // whose file does not exist yet.
        rows.add(new String[]{file.getPath(), folder});
        return file.getPath();
    }

    /** An earlier crop of path, as the crop list keeps it. */
    public static CropItem crop(String path) throws Exception {
        CropItem item = new CropItem();
        item.setOriginalPath(path);
        // The crop is a 90x160 JPEG under DCIM/crops; for .../a.jpg the cropped path is
        // .../DCIM/crops/a_crop.jpg.
        item.setCroppedPath(photo("crops", new File(path).getName().replace(".jpg", "") + "_crop", 90, 160));
        // photo() appended a row for the crop file. Removing that last row keeps crops out of the
        // album list, so crop() must run on the test thread right after its own photo() call.
        rows.remove(rows.size() - 1);
        return item;
    }

    public static void idle() {
        // Runs every task already due on the main looper, including work the gallery posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MainGallaryActivity gallery(Intent intent) {
        MainGallaryActivity gallery = Robolectric.buildActivity(MainGallaryActivity.class, intent).setup().get();
        // Idling after setup lets posted loading finish, so albums and counters are filled before
        // the gallery is returned.
        idle();
        return gallery;
    }

    public static Intent galleryIntent() {
        // CropSize is sent as an empty string.
        return new Intent(unity, MainGallaryActivity.class).putExtra("CropSize", "");
    }

    public static void tap(RecyclerView list, int position) {
        // Lists are never laid out on their own here, so findViewHolderForAdapterPosition would
        // return null and performClick would throw. The measure and layout at 1000x2000 create
        // holders for the visible positions first.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // Messages come back in logging order, so index 0 is the first one sent.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) messages.add(item.msg);
        return messages;
    }

    static int doneColor(MainGallaryActivity gallery) {
        // Samples pixel (24,24) of the Done button's bitmap background: 0xFF757575 with no
        // selection, 0xFF2E7D32 once a photo is picked. The cast throws if the background is not a
        // BitmapDrawable.
        return ((BitmapDrawable) gallery.doneButton.getBackground()).getBitmap().getPixel(24, 24);
    }

    /** Done after the given photos were put into the slots, in this order. */
    public static void done(MainGallaryActivity gallery, String... paths) {
        // Overwrites slots 0 to paths.length-1 and leaves later slots as they were. An empty
        // string leaves a slot empty, and selectionSlots must be at least as long as paths.
        for (int i = 0; i < paths.length; i++) gallery.selectionSlots.set(i, paths[i]);
        gallery.doneButton.performClick();
        idle();
    }

    @Test
    public void selectPhotosShowsAlbumsAndTapsFillAndEmptyTheSlotsUpToTheLimit() throws Exception {
        String a = photo("Camera", "a", 40, 30), b = photo("Camera", "b", 40, 30);
        String c = photo("Beach", "c", 40, 30);
        MyApplication.sizeType = AppConstants.SIZE_TYPE_ONE;
        MyApplication.sizeOneImageCount = 3;
        AndroidPluginClass.SelectPhotos(unity);
        Intent intent = shadowOf(unity).getNextStartedActivity();
        // SelectPhotos can start other activities first, so started intents are skipped until the
        // gallery's intent comes up. With no such intent, getNextStartedActivity returns null and
        // the loop throws.
        while (!intent.getComponent().getClassName().equals(MainGallaryActivity.class.getName())) {
            intent = shadowOf(unity).getNextStartedActivity();
        }
        MainGallaryActivity gallery = gallery(intent);

        // Photos were added Camera first, yet Beach is expected first, so album names come back in
        // alphabetical order.
        assertEquals(Arrays.asList("Beach", "Camera"), gallery.albumAdapter.folderNames);
        tap(gallery.albumRecycler, 0);
        assertEquals("Beach", MyApplication.getInstance().getSelectedFolder());
        assertEquals(1, gallery.selectedAdapter.getItemCount());
        assertEquals("0/3", gallery.counterText.getText().toString());
        assertEquals(0xFF757575, doneColor(gallery));

        // c, Beach's only photo, goes into the first free slot, and the Done colour turns from
        // grey to green.
        tap(gallery.imageAlbumRecycler, 0);
        assertEquals(Arrays.asList(c, "", ""), gallery.selectionSlots);
        assertEquals("1/3", gallery.counterText.getText().toString());
        assertEquals(0xFF2E7D32, doneColor(gallery));
        tap(gallery.albumRecycler, 1);
        // In Camera, row 1 (b) is tapped before row 0 (a), and the slots keep that tap order: c,
        // b, a.
        tap(gallery.imageAlbumRecycler, 1);
        tap(gallery.imageAlbumRecycler, 0);
        assertEquals(Arrays.asList(c, b, a), gallery.selectionSlots);
        assertEquals("3/3", gallery.counterText.getText().toString());

        // A fourth pick with all three slots full is refused with a toast and the slots stay
        // unchanged.
        tap(gallery.imageAlbumRecycler, 0);
        assertEquals("You can select up to 3 images", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(c, b, a), gallery.selectionSlots);

        // Tapping slot 1 in imagesRecycler empties only that slot and leaves a gap ("" between c
        // and a) instead of shifting a left.
        tap(gallery.imagesRecycler, 1);
        assertEquals(Arrays.asList(c, "", a), gallery.selectionSlots);
        assertEquals("2/3", gallery.counterText.getText().toString());
    }

    @Test
    public void withoutPhotosTheGalleryToastsAndAFirstSelectionGoesBackHome() {
        // A leftover media item, which the empty gallery must clear.
        MyApplication.mediaItems.add(new modules.slideshow.base.model.SelectedImage("/x.jpg"));
        MainGallaryActivity gallery = gallery(galleryIntent());
        assertEquals("No Images Found!", ShadowToast.getTextOfLatestToast());
        assertTrue(gallery.isFinishing());
        assertTrue(MyApplication.mediaItems.isEmpty());
        // Because firstSelection is still true, closing the empty gallery goes back to
        // MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromALaterSelectionTellsUnityNoSongAndCloses() throws Exception {
        photo("Camera", "a", 40, 30);
        MyApplication.firstSelection = false;
        MainGallaryActivity gallery = gallery(galleryIntent());
        gallery.onBackPressed();
        // With firstSelection false, back sends exactly one message, GetNullSong, and the gallery
        // finishes.
        assertEquals(Arrays.asList("SelectMusic.GetNullSong()"), unityMessages());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void doneNeedsThreePhotosExceptForPortrait() throws Exception {
        String a = photo("Camera", "a", 40, 30), b = photo("Camera", "b", 40, 30);
        MyApplication.cropItems.add(crop(a));
        MainGallaryActivity gallery = gallery(galleryIntent());
        // Only a has a crop and just two slots are filled, so Done only toasts: nothing is sent
        // and the gallery stays open.
        done(gallery, a, b);
        assertEquals("Please select at least 3 images", ShadowToast.getTextOfLatestToast());
        assertTrue(unityMessages().isEmpty());
        assertFalse(gallery.isFinishing());

        MyApplication.videoType = AppConstants.MODE_PORTRAIT;
        // With MODE_PORTRAIT, one photo in slot 0 is enough for exactly one ChangeImages message.
        done(gallery, a, "");
        assertEquals(1, unityMessages().stream().filter(m -> m.startsWith("AssetBundle.ChangeImages")).count());
    }

    @Test
    public void doneWithEveryPhotoCroppedSendsTheCropsWithRandomBundlesThenLaterOnlyThePaths() throws Exception {
        String a = photo("Camera", "a", 40, 30), b = photo("Camera", "b", 40, 30), c = photo("Camera", "c", 40, 30);
        CropItem ca = crop(a), cb = crop(b), cc = crop(c);
        // The crop list is in order c, a, b, but ChangeImages lists the crops in slot order a, b,
        // c, joined by '?'.
        MyApplication.cropItems.addAll(Arrays.asList(cc, ca, cb));
        MainGallaryActivity gallery = gallery(galleryIntent());
        done(gallery, a, b, c);

        String images = ca.getCroppedPath() + "?" + cb.getCroppedPath() + "?" + cc.getCroppedPath();
        List<String> sent = unityMessages();
        assertEquals("AssetBundle.ChangeImages(" + images + ")", sent.get(0));
        // The DownloadAssetBundle wrapper is stripped and the rest split on '?'. There must be
        // five parts: parts 1 and 4 are non-empty files, part 2 is Slideshowmusic1, 2 or 3.mp3 and
        // exists.
        String[] bundle = sent.get(1).replaceAll("^AssetBundle.DownloadAssetBundle\\((.*)\\)$", "$1").split("\\?");
        assertEquals(5, bundle.length);
        assertTrue(new File(bundle[1]).length() > 0);
        assertTrue(new File(bundle[2]).getName().matches("Slideshowmusic[123].mp3") && new File(bundle[2]).exists());
        assertTrue(new File(bundle[4]).length() > 0);
        // The editor keeps parts 1 and 0 in that order as its transition bundle, and no transition
        // is selected (-1).
        assertEquals(bundle[1] + "?" + bundle[0], unity.transitionBundle);
        assertEquals(-1, UnityPlayerActivity.selectedTransitionIndex);
        assertFalse(MyApplication.firstSelection);
        assertTrue(gallery.isFinishing());
        assertTrue(home.isFinishing());

        MainGallaryActivity later = gallery(galleryIntent());
        // firstSelection is now false, so Done only sends the crops in the new slot order c, a, b.
        // This is message index 2, after the two messages sent by the first Done.
        done(later, c, a, b);
        assertEquals("SelectImage.GetSelectedImgPath(" + cc.getCroppedPath() + "?" + ca.getCroppedPath() + "?" + cb.getCroppedPath() + ")",
                unityMessages().get(2));
    }

    @Test
    public void doneWithNewPhotosAsksForTheCropAndKeepsTheChosenRatio() throws Exception {
        String a = photo("Camera", "a", 40, 30), b = photo("Camera", "b", 40, 30), c = photo("Camera", "c", 40, 30);
        MainGallaryActivity gallery = gallery(galleryIntent());
        // None of the photos has a crop, so Done opens the ratio dialog with the status button
        // preselected.
        done(gallery, a, b, c);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.btnStatus).isSelected());
        assertEquals("4:5( insta)", ((TextView) dialog.findViewById(R.id.txt4by5)).getText().toString());
        // The Instagram button stores 1:1 and shows the square preview; the Insta-video button
        // then stores 4:5.
        dialog.findViewById(R.id.btninstagram).performClick();
        assertEquals("1:1", PreferenceHelper.from(gallery).getString("pref_key_crop_ratio", ""));
        assertTrue(dialog.findViewById(R.id.ImgSquare).isShown());
        dialog.findViewById(R.id.btnInstaVideo).performClick();
        assertEquals("4:5", PreferenceHelper.from(gallery).getString("pref_key_crop_ratio", ""));

        MyApplication.isDefaultTemplate = false;
        // Without the default template, the dialog has no ratio row and the stored ratio goes from
        // 4:5 back to 9:16.
        done(gallery, a, b, c);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.llRation) == null);
        assertEquals("9:16", PreferenceHelper.from(gallery).getString("pref_key_crop_ratio", ""));
    }

    @Test
    public void doneLeavesOutAFirstCropWhoseFileIsGone() throws Exception {
        String a = photo("Camera", "a", 40, 30), b = photo("Camera", "b", 40, 30), c = photo("Camera", "c", 40, 30);
        CropItem ca = crop(a), cb = crop(b), cc = crop(c);
        MyApplication.cropItems.addAll(Arrays.asList(ca, cb, cc));
        // Deleting a's crop file means GetSelectedImgPath lists only b's and c's crops.
        new File(ca.getCroppedPath()).delete();
        MyApplication.firstSelection = false;
        done(gallery(galleryIntent()), a, b, c);
        assertEquals("SelectImage.GetSelectedImgPath(" + cb.getCroppedPath() + "?" + cc.getCroppedPath() + ")", unityMessages().get(0));
    }

    @Test
    public void firstDoneWithoutTheEditorStillSendsTheCropsAndBundles() throws Exception {
        String a = photo("Camera", "a", 40, 30), b = photo("Camera", "b", 40, 30), c = photo("Camera", "c", 40, 30);
        MyApplication.cropItems.addAll(Arrays.asList(crop(a), crop(b), crop(c)));
        // With no editor activity set, a first Done still sends DownloadAssetBundle as its second
        // message and still finishes.
        MyApplication.unityActivity = null;
        MainGallaryActivity gallery = gallery(galleryIntent());
        done(gallery, a, b, c);
        assertTrue(unityMessages().get(1).startsWith("AssetBundle.DownloadAssetBundle("));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void doneTwiceWithoutCropSendsEachSelectionOnce() throws Exception {
        String a = photo("Camera", "a", 40, 30), b = photo("Camera", "b", 40, 30), c = photo("Camera", "c", 40, 30);
        // With isCut=1 and no crops, Done shows no dialog. Each of the two clicks sends the
        // original paths exactly once, giving two equal messages.
        MainGallaryActivity gallery = gallery(galleryIntent().putExtra("isCut", 1));
        done(gallery, a, b, c);
        done(gallery, a, b, c);
        String sent = "SelectImage.GetSelectedImgPath(" + a + "?" + b + "?" + c + ")";
        assertEquals(Arrays.asList(sent, sent), unityMessages());
    }
}
