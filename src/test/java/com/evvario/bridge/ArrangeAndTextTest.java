/*
 * Drives the bridge's ArrangePhotos, EditInput and ChangeTheme calls on the project's Unity
 * activity, then runs the screen each call starts. The tests check the messages sent back to
 * Unity, the shared lists in MyApplication and the saved text file. Each test begins from
 * GalleryTest.newProject. The opened helper both checks and builds the activity named by the next
 * started intent, so if a bridge call starts nothing, opened fails on a null intent.
 */
package com.evvario.bridge;

import static com.melveren.beats.foldergallery.activity.GalleryTest.crop;
import static com.melveren.beats.foldergallery.activity.GalleryTest.photo;
import static com.melveren.beats.foldergallery.activity.GalleryTest.tap;
import static com.melveren.beats.foldergallery.activity.GalleryTest.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.melveren.beats.activity.SwapingImageActivity;
import com.melveren.beats.activity.TextEditorActivity;
import com.melveren.beats.activity.UnityPlayerActivity;
import com.melveren.beats.application.MyApplication;
import com.melveren.beats.foldergallery.activity.GalleryTest;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.adapter.ImageSwapAdapter;
import app.slideshow.core.model.CropItem;
import modules.slideshow.base.model.SelectedImage;

/**
 * The editor's ArrangePhotos, EditInput and ChangeTheme calls and the screens they open.
 */
@RunWith(RobolectricTestRunner.class)
public class ArrangeAndTextTest {
    UnityPlayerActivity unity;

    @Before
    public void setUp() {
        GalleryTest.newProject();
        unity = MyApplication.unityActivity;
        // Consumes the activity that the project setup itself started, so the next intent a test
        // reads is one that its own bridge call caused.
        shadowOf(unity).getNextStartedActivity();
    }

    <T> T opened(Class<T> screen) {
        // Takes the oldest started intent not yet read, checks its target class by name, and
        // builds that screen through the full setup cycle with the same intent, so the screen sees
        // the extras the bridge set.
        Intent intent = shadowOf(unity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity((Class) screen, intent).setup().get();
    }

    @Test
    public void arrangePhotosReordersAndRemovesThenHandsTheOrderToUnity() throws Exception {
        AndroidPluginClass.ArrangePhotos(unity);
        // With no crop items, the call only shows a toast and starts no screen.
        assertEquals("Please First Select Image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unity).getNextStartedActivity());

        // Three 40 by 30 photos from one folder, each turned into a crop item. Only a's original
        // path goes into mediaItems, so the test can later see that list rewritten from the final
        // order.
        CropItem a = crop(photo("Camera", "a", 40, 30)), b = crop(photo("Camera", "b", 40, 30)), c = crop(photo("Camera", "c", 40, 30));
        MyApplication.cropItems.addAll(Arrays.asList(a, b, c));
        MyApplication.mediaItems.add(new SelectedImage(a.getOriginalPath()));
        AndroidPluginClass.ArrangePhotos(unity);
        SwapingImageActivity arrange = opened(SwapingImageActivity.class);
        RecyclerView grid = arrange.findViewById(R.id.rvSwapImages);
        assertEquals(3, grid.getAdapter().getItemCount());

        // Moving index 0 to 2 shifts the others forward, so [a, b, c] becomes [b, c, a].
        arrange.moveImage(0, 2);
        assertEquals(Arrays.asList(b, c, a), arrange.imageList);
        // The test taps a row and then presses the remove button of position 1, which now holds c;
        // this leaves [b, a].
        tap(grid, 0);
        ((ImageSwapAdapter.ImageViewHolder) grid.findViewHolderForAdapterPosition(1)).removeImage.performClick();
        assertEquals(Arrays.asList(b, a), arrange.imageList);

        arrange.findViewById(R.id.ivSwapDone).performClick();
        // Done sends one message to Unity with the cropped paths joined by '?' in the new order.
        // It also writes that order back to cropItems and rebuilds mediaItems from the original
        // paths, so mediaItems' first entry is now b's.
        assertEquals(Arrays.asList("SelectImage.GetSelectedImgPath(" + b.getCroppedPath() + "?" + a.getCroppedPath() + ")"), unityMessages());
        assertEquals(Arrays.asList(b, a), MyApplication.cropItems);
        assertEquals(b.getOriginalPath(), MyApplication.mediaItems.get(0).getPath());
        assertTrue(arrange.isFinishing());
    }

    @Test
    public void theLastPhotoCannotBeRemoved() throws Exception {
        MyApplication.cropItems.add(crop(photo("Camera", "a", 40, 30)));
        MyApplication.mediaItems.add(new SelectedImage("a"));
        // With a single photo, the remove button refuses with a toast and the list keeps its size
        // of 1.
        AndroidPluginClass.ArrangePhotos(unity);
        SwapingImageActivity arrange = opened(SwapingImageActivity.class);
        RecyclerView grid = arrange.findViewById(R.id.rvSwapImages);
        tap(grid, 0);
        ((ImageSwapAdapter.ImageViewHolder) grid.findViewHolderForAdapterPosition(0)).removeImage.performClick();
        assertEquals("You can't removed, At least one image required.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, arrange.imageList.size());
    }

    @Test
    public void editInputEditsEachTextAndDoneHandsThemToUnity() throws Exception {
        // The JSON carries an id and a data array holding the texts to edit, one row per text.
        AndroidPluginClass.EditInput(unity, "{\"id\":7,\"data\":[\"Happy\",\"Birthday\"]}");
        TextEditorActivity editor = opened(TextEditorActivity.class);
        RecyclerView rows = editor.findViewById(R.id.rvTextEditor);
        tap(rows, 0);
        EditText first = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.et_row_single);
        EditText second = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.et_row_single);
        first.setText("Hello");
        // IME_ACTION_NEXT on the first row moves focus to the second row, and DONE on the last row
        // finishes the edit.
        first.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(second.hasFocus());
        second.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // Done sends Unity the app folder path with a trailing separator. It writes text.json into
        // that folder with the same id and the texts in order; an edited row holds its new text
        // and an untouched row keeps its old one.
        assertEquals(Arrays.asList("SelectText.LoadText(" + MyApplication.appFolderPath + File.separator + ")"), unityMessages());
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(MyApplication.appFolderPath, "text.json").toPath()), "UTF-8"));
        assertEquals(7, saved.getInt("id"));
        assertEquals("[\"Hello\",\"Birthday\"]", saved.getJSONArray("data").toString());
        assertTrue(editor.isFinishing());

        // ChangeTheme reopens the editor from the saved file, so the editor shows the edited
        // texts.
        AndroidPluginClass.ChangeTheme(unity);
        assertEquals(Arrays.asList("Hello", "Birthday"), opened(TextEditorActivity.class).texts);
    }

    @Test
    public void editInputRefusesNoTextsAndChangeThemeOpensAnEmptyEditor() {
        // An empty data array, a JSON without a data key, and null each get the same toast and
        // start no screen; the JSON itself serves as the assertion message.
        for (String json : new String[]{"{\"data\":[]}", "{\"texts\":[\"a\"]}", null}) {
            ShadowToast.reset();
            AndroidPluginClass.EditInput(unity, json);
            assertEquals(json, "No Text editable", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(unity).getNextStartedActivity());
        }
        // Even here, ChangeTheme still opens the editor, which has zero rows.
        AndroidPluginClass.ChangeTheme(unity);
        TextEditorActivity editor = opened(TextEditorActivity.class);
        assertEquals(0, ((RecyclerView) editor.findViewById(R.id.rvTextEditor)).getAdapter().getItemCount());
    }
}
