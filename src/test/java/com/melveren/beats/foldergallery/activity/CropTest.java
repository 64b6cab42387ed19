/*
 * Each test starts a new project through `GalleryTest`'s helpers, which also make the photos,
 * build the gallery and drain the main thread. Auto crop runs on a thread of its own and reports
 * to Unity through the main thread, so `awaitUnity` alternates short sleeps with idling the main
 * looper. Manual crop gets its photos as '?'-joined "path" and "seq" extras and cuts them one per
 * "done". The tests check that `MyApplication.cropItems` holds the crops in selection order, that
 * an earlier crop of a photo is kept, and the pixel sizes and the messages sent to Unity.
 */
package com.melveren.beats.foldergallery.activity;

import static com.melveren.beats.foldergallery.activity.GalleryTest.crop;
import static com.melveren.beats.foldergallery.activity.GalleryTest.done;
import static com.melveren.beats.foldergallery.activity.GalleryTest.gallery;
import static com.melveren.beats.foldergallery.activity.GalleryTest.galleryIntent;
import static com.melveren.beats.foldergallery.activity.GalleryTest.idle;
import static com.melveren.beats.foldergallery.activity.GalleryTest.photo;
import static com.melveren.beats.foldergallery.activity.GalleryTest.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.melveren.beats.application.MyApplication;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.slideshow.core.model.CropItem;
import app.slideshow.crop.ImageCropper;
import app.util.PreferenceHelper;

/**
 * Auto crop (ImageCropper) and manual crop (ManualCropActivity with the uCrop stand-in) of the
 * gallery's new photos.
 */
@RunWith(RobolectricTestRunner.class)
public class CropTest {
    /**
     * Output size per frame shape: square 300×300, portrait 180×320, landscape 320×180. The tests
     * expect ratio "1:1" to give the square size, "9:16" the portrait size and "4:5" the landscape
     * size.
     */
    static final String SIZES = "{\"square\":{\"width\":300,\"height\":300},\"portrait\":{\"width\":180,\"height\":320},"
            + "\"landscape\":{\"width\":320,\"height\":180}}";

    @Before
    public void setUp() {
        GalleryTest.newProject();
    }

    static int[] size(String path) {
        // Decodes the whole file to read its width and height; an unreadable file gives a null
        // bitmap and a NullPointerException.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return new int[]{bitmap.getWidth(), bitmap.getHeight()};
    }

    /** Runs the UI thread until the crop thread has sent the crops to Unity. */
    static void awaitUnity(int messages) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about 5 s, stopping once at least `messages` messages have
        // been sent. On timeout it returns quietly, and the asserts after it fail instead.
        for (int i = 0; i < 200 && unityMessages().size() < messages; i++) {
            Thread.sleep(25);
            idle();
        }
    }

    @Test
    public void autoCropFitsTheNewPhotosReusesEarlierCropsAndSendsThemInOrder() throws Exception {
        // a is wide (400×200), b tall (200×400), c square (200×200).
        String a = photo("Camera", "a", 400, 200), b = photo("Camera", "b", 200, 400), c = photo("Camera", "c", 200, 200);
        // b already has a crop from before; it is put in the list so the gallery can reuse it
        // instead of cutting b again.
        CropItem earlier = crop(b);
        MyApplication.cropItems.add(earlier);
        MainGallaryActivity gallery = gallery(galleryIntent().putExtra("CropSize", SIZES));
        done(gallery, a, b, c);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btninstagram).performClick();
        dialog.findViewById(R.id.btnAutoCropDialog).performClick();
        // Four messages are expected: the theme size, the images, and, at index 3, the bundle
        // download.
        awaitUnity(4);

        assertEquals(3, MyApplication.cropItems.size());
        assertEquals(a, MyApplication.cropItems.get(0).getOriginalPath());
        // The earlier crop of b keeps its place between a and c, as the same object with the same
        // file.
        assertEquals(earlier, MyApplication.cropItems.get(1));
        assertEquals(earlier.getCroppedPath(), MyApplication.cropItems.get(1).getCroppedPath());
        String cropA = MyApplication.cropItems.get(0).getCroppedPath(), cropC = MyApplication.cropItems.get(2).getCroppedPath();
        File tempDir = new File(MyApplication.appFolderPath, ".CropTempImg");
        // New crops are written to .CropTempImg in the app folder.
        assertEquals(tempDir, new File(cropA).getParentFile());
        // The crops are 300×300, the square size in SIZES.
        assertEquals(300, size(cropA)[0]);
        assertEquals(300, size(cropA)[1]);
        assertEquals("Loading Image.. 3/3", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_progress_msg)).getText().toString());
        assertEquals("AssetBundle.themeSize(3)", unityMessages().get(0));
        // The cropped paths are joined by '?' in the order the photos were chosen: a, b, c.
        assertEquals("AssetBundle.ChangeImages(" + cropA + "?" + earlier.getCroppedPath() + "?" + cropC + ")", unityMessages().get(1));
        // Either a Fade or a Wipe download is accepted.
        assertTrue(unityMessages().get(3).startsWith("AssetBundle.DownloadAssetBundle(Fade?") || unityMessages().get(3).startsWith("AssetBundle.DownloadAssetBundle(Wipe?"));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void autoCropGivesTheSizeOfTheChosenRatio() throws Exception {
        String a = photo("Camera", "a", 400, 200);
        MainGallaryActivity gallery = gallery(galleryIntent());
        MyApplication.firstSelection = false;
        String[][] ratios = {{"1:1", "300", "300"}, {"9:16", "180", "320"}, {"4:5", "320", "180"}};
        for (int i = 0; i < ratios.length; i++) {
            PreferenceHelper.from(gallery).putString("pref_key_crop_ratio", ratios[i][0]);
            // Emptied each round so index 0 is the crop just made.
            MyApplication.cropItems.clear();
            new ImageCropper().startAutoCrop(gallery, a, SIZES);
            // Messages pile up across rounds, so round i waits until there are at least i+1.
            awaitUnity(i + 1);
            int[] size = size(MyApplication.cropItems.get(0).getCroppedPath());
            // The ratio string is the failure message, naming the round that failed.
            assertEquals(ratios[i][0], Integer.parseInt(ratios[i][1]), size[0]);
            assertEquals(ratios[i][0], Integer.parseInt(ratios[i][2]), size[1]);
        }
    }

    @Test
    public void autoCropFitsTheWholePhotoOverACopyThatFillsTheFrame() {
        // A wide photo and a 3:4 photo into the 9:16 frame: the copy is cut to the frame, the photo fitted whole.
        String wide = shadowOf(new ImageCropper().fitBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 180, 320)).getDescription();
        // The whole photo is fitted to the frame's width: 400×200 times 180/400 = 0.45 gives
        // 180×90, drawn at y = (320 − 90) / 2 = 115.
        assertTrue(wide, wide.endsWith("at (0.0,115.0) with height=90.0 and width=180.0 taken from Rect(0, 0 - 400, 200)"));
        String tall = shadowOf(new ImageCropper().fitBitmap(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), 180, 320)).getDescription();
        // The copy fills the frame: 300×400 times max(180/300, 320/400) = 0.8 gives 240×320. The
        // middle 180 columns, from x = (240 − 180) / 2 = 30 to 210, are cut out of it.
        assertTrue(tall, tall.contains("with height=320.0 and width=180.0 taken from Rect(30, 0 - 210, 320)"));
    }

    @Test
    public void autoCropTakesAPhotoWithoutExtension() throws Exception {
        File jpg = new File(photo("Camera", "a", 400, 200)), plain = new File(jpg.getParent(), "a");
        // The photo now has no extension at all.
        jpg.renameTo(plain);
        new ImageCropper().startAutoCrop(gallery(galleryIntent()), plain.getPath(), SIZES);
        awaitUnity(2);
        String crop = MyApplication.cropItems.get(0).getCroppedPath();
        assertEquals("AssetBundle.ChangeImages(" + crop + ")", unityMessages().get(1));
        // A width of 180, the portrait width in SIZES.
        assertEquals(180, size(crop)[0]);
    }

    @Test
    public void manualCropCutsEachNewPhotoToTheRatioInTurnAndSendsAllInOrder() throws Exception {
        // a is 400×300 and c is 300×400; b already has a crop, so only a and c go to manual crop.
        String a = photo("Camera", "a", 400, 300), b = photo("Camera", "b", 40, 30), c = photo("Camera", "c", 300, 400);
        CropItem earlier = crop(b);
        MyApplication.cropItems.add(earlier);
        MainGallaryActivity gallery = gallery(galleryIntent());
        done(gallery, a, b, c);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnManualCropDialog).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        // Only photos without a crop are sent, with their places in the selection (0 and 2), each
        // list joined by '?'.
        assertEquals(a + "?" + c, intent.getStringExtra("path"));
        assertEquals("0?2", intent.getStringExtra("seq"));
        ManualCropActivity crop = Robolectric.buildActivity(ManualCropActivity.class, intent).setup().get();
        idle();
        TextView title = crop.findViewById(R.id.toolbar_title);
        // The title counts only the photos being cropped, not all three.
        assertEquals("Edit Photo (1/2)", title.getText().toString());

        crop.doneButton.performClick();
        idle();
        assertEquals("Edit Photo (2/2)", title.getText().toString());
        crop.doneButton.performClick();
        idle();

        assertEquals(3, MyApplication.cropItems.size());
        CropItem first = MyApplication.cropItems.get(0), third = MyApplication.cropItems.get(2);
        assertEquals(a, first.getOriginalPath());
        assertEquals(earlier, MyApplication.cropItems.get(1));
        assertEquals(c, third.getOriginalPath());
        // A 9:16 cut of a 400×300 photo keeps the full height: 300 × 9 / 16 = 168.75, stored as
        // 169 by 300.
        assertEquals(169, size(first.getCroppedPath())[0]);
        assertEquals(300, size(first.getCroppedPath())[1]);
        // The 300×400 photo keeps its full height too: 400 × 9 / 16 = 225 by 400.
        assertEquals(225, size(third.getCroppedPath())[0]);
        assertEquals(400, size(third.getCroppedPath())[1]);
        assertEquals("AssetBundle.themeSize(1)", unityMessages().get(0));
        // Both new crops take their places around b's earlier crop, in selection order.
        assertEquals("AssetBundle.ChangeImages(" + first.getCroppedPath() + "?" + earlier.getCroppedPath() + "?" + third.getCroppedPath() + ")",
                unityMessages().get(1));
        assertTrue(crop.isFinishing());
    }

    @Test
    public void backFromManualCropReopensTheGallery() throws Exception {
        String a = photo("Camera", "a", 40, 30);
        MyApplication.cropItems.add(crop(a));
        MyApplication.sizeType = SIZES;
        // Seven is passed in as "NoOfImages" and must come back unchanged in the intent that
        // reopens the gallery.
        Intent intent = new Intent().putExtra("path", a).putExtra("seq", "0").putExtra("NoOfImages", 7);
        ManualCropActivity crop = Robolectric.buildActivity(ManualCropActivity.class, intent).setup().get();
        idle();
        // Back reopens the gallery with the image count, the crop sizes from
        // `MyApplication.sizeType` and the "from preview" flag. It also empties the crop list.
        crop.onBackPressed();
        Intent back = shadowOf(crop).getNextStartedActivity();
        assertEquals(MainGallaryActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(7, back.getIntExtra("NoOfImages", 0));
        assertEquals(SIZES, back.getStringExtra("CropSize"));
        assertTrue(back.hasExtra("extra_from_preview"));
        assertTrue(MyApplication.cropItems.isEmpty());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void manualCropWithoutTheEditorStillSendsTheCrop() throws Exception {
        // No editor activity is set, but the crop must still be sent to Unity.
        MyApplication.unityActivity = null;
        Intent intent = new Intent().putExtra("path", photo("Camera", "a", 400, 300)).putExtra("seq", "0");
        ManualCropActivity crop = Robolectric.buildActivity(ManualCropActivity.class, intent).setup().get();
        crop.doneButton.performClick();
        idle();
        assertEquals("AssetBundle.ChangeImages(" + MyApplication.cropItems.get(0).getCroppedPath() + ")", unityMessages().get(1));
        assertTrue(crop.isFinishing());
    }

    @Test
    public void manualCropRecreatedMidwayReplacesTheEarlierCrop() throws Exception {
        String a = photo("Camera", "a", 400, 300), c = photo("Camera", "c", 300, 400);
        Intent intent = new Intent().putExtra("path", a + "?" + c).putExtra("seq", "0?1");
        ActivityController<ManualCropActivity> controller = Robolectric.buildActivity(ManualCropActivity.class, intent).setup();
        controller.get().doneButton.performClick();
        idle();
        // The activity is recreated after the first photo's "done". The new one starts again from
        // the first photo, and the two taps after it must leave one crop of each photo, not a
        // second crop of a.
        ManualCropActivity crop = controller.recreate().get();
        crop.doneButton.performClick();
        idle();
        crop.doneButton.performClick();
        idle();
        assertEquals(2, MyApplication.cropItems.size());
        assertEquals(a, MyApplication.cropItems.get(0).getOriginalPath());
        assertEquals(c, MyApplication.cropItems.get(1).getOriginalPath());
    }
}
