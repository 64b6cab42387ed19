/*
 * Robolectric tests of the status saver screen, opened through home's WhatsApp button. put()
 * copies a bundled test image or video into WhatsApp's status folder or the saved folder, and
 * tab() switches the pager to a tab. Tab 0 is images, tab 1 is videos and tab 2 is the saved
 * folder. Tests reach rows through each fragment's rvStatus list, then tap, long-press and pick
 * action-mode menu items. They check files on disk, MediaItem saved flags, button tags, toasts,
 * dialogs and started intents. setUp clears the static action modes and makes AsyncTasks run
 * inline; idle() advances the main looper 100 ms after each step.
 */
package com.melveren.beats.whtsapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melveren.beats.activity.MainActivity;
import com.melveren.beats.whtsapp.fragments.WTSFragmentSaved;
import com.melveren.beats.whtsapp.fragments.WTSFragmentVideo;
import com.melveren.beats.whtsapp.fragments.WTSImageFragment;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Collections;

import app.statussaver.holder.ImageViewHolder;
import app.statussaver.holder.VideoViewHolder;
import app.statussaver.model.MediaItem;
import app.statussaver.util.FileSaver;

/**
 * The WhatsApp status saver as home opens it, over small images and videos put in WhatsApp's status folder.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusSaverTest {
    /**
     * Set by open(); tab() and sharedIntent() read it, so every test must call open() first.
     */
    MainActivityWhtsapp activity;

    @Before
    public void setUp() {
        // Action modes are static on each fragment class and tests check them against null, so
        // each test starts outside selection mode.
        WTSImageFragment.mActionMode = null;
        WTSFragmentVideo.mActionMode = null;
        WTSFragmentSaved.mActionMode = null;
        // AsyncTasks such as loading, saving and deleting run on the calling thread, so their
        // results can be checked right after idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps the storage roots of the first test that used it.
        ((HashMap<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Copies the test image or video into the folder under the name, each newer than the last. */
    static File put(File folder, String name) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        // The resource is picked by extension: names ending ".mp4" get status.mp4 and every other
        // name gets status.jpg, so "b.jpeg" holds JPEG data. If the resource is absent, in is null
        // and Files.copy throws.
        try (InputStream in = StatusSaverTest.class.getResourceAsStream("/status/status" + (name.endsWith(".mp4") ? ".mp4" : ".jpg"))) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The modified time is 1_000_000_000_000 ms minus the first character's code times 1000.
        // 'a' (97) gives 999_999_903_000, 'b' gives 999_999_902_000 and '0' gives 999_999_952_000,
        // so earlier first characters are newer. Names that share a first character, such as x0 to
        // x29, share a time.
        file.setLastModified(1_000_000_000_000L - name.charAt(0) * 1000L);
        return file;
    }

    static File status(String name) throws Exception {
        // Status files go into the first folder that statusFolders() returns.
        return put(WTSImageFragment.statusFolders()[0], name);
    }

    static void idle() {
        // idleFor runs tasks that come due within the next 100 ms of looper time, not just those
        // already due, so short posted delays also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Home's WhatsApp button, then the screen it starts. */
    MainActivityWhtsapp open() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tap only records a started intent; the screen is then built from that intent, so it
        // gets exactly the extras home sends.
        tap(home.whatsappButton);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // visible() attaches the window, so the fragments' lists lay out and row holders can be
        // looked up.
        activity = Robolectric.buildActivity(MainActivityWhtsapp.class, intent).setup().visible().get();
        idle();
        return activity;
    }

    Fragment tab(int position) {
        // Idling after the page change lets the fragment create its view before it is returned
        // from the adapter's list.
        activity.viewPager.setCurrentItem(position);
        idle();
        return activity.tabPagerAdapter.fragments.get(position);
    }

    static RecyclerView.ViewHolder row(Fragment fragment, int position) {
        RecyclerView list = fragment.getView().findViewById(R.id.rvStatus);
        // Returns null for a row that is not laid out; callers use the result directly, so a
        // missing row throws.
        return list.findViewHolderForAdapterPosition(position);
    }

    static ImageViewHolder imageRow(Fragment fragment, int position) {
        // Used for video-tab rows too; the cast throws if a row's holder is not an
        // ImageViewHolder.
        return (ImageViewHolder) row(fragment, position);
    }

    static ArrayList<String> names(ArrayList<MediaItem> items) {
        ArrayList<String> names = new ArrayList<>();
        for (MediaItem item : items) {
            // Only file names are kept, in list order, so a list's order can be compared as a
            // string.
            names.add(new File(item.getPath()).getName());
        }
        return names;
    }

    Intent sharedIntent() {
        // Takes the next started intent, so it can be read only once. It checks that the intent is
        // a chooser and returns the wrapped send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    static void press(View view) {
        view.performLongClick();
        idle();
    }

    static void menu(ActionMode mode, int id) {
        // Runs the menu item as if chosen, with no flags, then idles so the action's work
        // completes.
        mode.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void tabsListStatusImagesVideosAndTheSavedFolder() throws Exception {
        status("a.jpg");
        // A .jpeg name is listed as an image like .jpg, and c.mp4 goes only to the videos tab.
        status("b.jpeg");
        status("c.mp4");
        put(FileSaver.getSavedFolder(), "d.jpg");
        open();

        String[] titles = {"Images", "Videos", "Saved"};
        for (int i = 0; i < 3; i++) {
            TextView tabView = activity.tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tvThemeName);
            assertEquals(titles[i], tabView.getText().toString());
        }
        assertEquals("[a.jpg, b.jpeg]", names(((WTSImageFragment) tab(0)).items).toString());
        assertEquals("[c.mp4]", names(((WTSFragmentVideo) tab(1)).items).toString());
        WTSFragmentSaved saved = (WTSFragmentSaved) tab(2);
        assertEquals("[d.jpg]", names(saved.items).toString());
        // Items in the saved tab are flagged as saved.
        assertTrue(saved.items.get(0).isSaved());
    }

    @Test
    public void tapOpensThePreviewAndTheListRefreshesOnReturn() throws Exception {
        status("a.jpg");
        status("b.jpg");
        open();
        WTSImageFragment images = (WTSImageFragment) tab(0);
        // Row 1 is b.jpg, since a.jpg is newer and listed first.
        tap(imageRow(images, 1).thumbnail);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivityWhtsapp.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("position", -1));
        assertEquals(images.items.get(1).getPath(), intent.getStringExtra("pos"));
        // The preview receives the fragment's own list object, so both share the same items.
        assertSame(images.items, PreviewActivityWhtsapp.statusList);
        PreviewActivityWhtsapp preview = Robolectric.buildActivity(PreviewActivityWhtsapp.class, intent).setup().get();
        assertSame(images.items.get(1), preview.item);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ivPreview).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.vvPreview).getVisibility());

        // 0.jpg is newer than the others, so after RESULT_OK the reload lists it first.
        status("0.jpg");
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("[0.jpg, a.jpg, b.jpg]", names(images.items).toString());
    }

    @Test
    public void saveOneCopiesItAndTheRowDeleteRemovesTheCopy() throws Exception {
        status("a.jpg");
        open();
        WTSImageFragment images = (WTSImageFragment) tab(0);
        // The download button copies the file to the saved folder under the same name and length,
        // flags the item saved and switches the button's tag to the delete icon.
        tap(imageRow(images, 0).downloadButton);
        idle();

        File copy = new File(FileSaver.getSavedFolder(), "a.jpg");
        assertTrue(copy.exists());
        assertEquals(new File(images.items.get(0).getPath()).length(), copy.length());
        assertEquals(activity.getString(R.string.downlod_success), ShadowToast.getTextOfLatestToast());
        assertTrue(images.items.get(0).isSaved());
        assertEquals(R.drawable.ic_delete, imageRow(images, 0).downloadButton.getTag());

        // A second tap on the same button now asks for confirmation; confirming deletes the copy
        // and restores the download icon.
        tap(imageRow(images, 0).downloadButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.tvMainTitle));
        tap(dialog.findViewById(R.id.delete));
        idle();
        assertFalse(copy.exists());
        assertFalse(images.items.get(0).isSaved());
        assertEquals(R.drawable.ws_ic_download, imageRow(images, 0).downloadButton.getTag());
    }

    @Test
    public void shareOneSendsTheFileThroughTheFileProvider() throws Exception {
        File file = status("a.jpg");
        open();
        WTSImageFragment images = (WTSImageFragment) tab(0);
        tap(imageRow(images, 0).shareButton);

        Intent send = sharedIntent();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.share_text)));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared Uri uses the app's package name as its FileProvider authority and ends with
        // the file name.
        assertEquals(activity.getPackageName(), uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/a.jpg"));

        // With the status file gone, share toasts no_video_available and starts nothing.
        file.delete();
        tap(imageRow(images, 0).shareButton);
        assertEquals(activity.getString(R.string.no_video_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savedTabDeletesOneAndPlaysAVideoInThePreview() throws Exception {
        put(FileSaver.getSavedFolder(), "a.jpg");
        File video = put(FileSaver.getSavedFolder(), "b.mp4");
        open();
        WTSFragmentSaved saved = (WTSFragmentSaved) tab(2);
        // a.jpg is newer, so it is row 0 and b.mp4 is row 1. The play button shows only on the
        // video row.
        VideoViewHolder videoRow = (VideoViewHolder) row(saved, 1);
        assertEquals(View.VISIBLE, videoRow.playButton.getVisibility());
        assertEquals(View.GONE, ((VideoViewHolder) row(saved, 0)).playButton.getVisibility());
        tap(videoRow.playButton);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("position", -1));
        PreviewActivityWhtsapp preview = Robolectric.buildActivity(PreviewActivityWhtsapp.class, intent).setup().get();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.vvPreview).getVisibility());
        // The preview switches to its VideoView and plays the saved file by its plain path.
        assertEquals(video.getPath(), shadowOf((VideoView) preview.findViewById(R.id.vvPreview)).getVideoURIString());

        // Deleting row 0 with a confirmed dialog removes a.jpg from disk and from the list and
        // toasts delete_success.
        tap(((VideoViewHolder) row(saved, 0)).deleteButton);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete));
        idle();
        assertFalse(new File(FileSaver.getSavedFolder(), "a.jpg").exists());
        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals("[b.mp4]", names(saved.items).toString());
    }

    @Test
    public void multiSelectSavesSharesAndDeletesTheSelection() throws Exception {
        status("a.jpg");
        status("b.jpg");
        status("c.jpg");
        status("d.mp4");
        status("e.mp4");
        open();
        WTSImageFragment images = (WTSImageFragment) tab(0);
        // The long press on row 0 starts selection mode and shows selection layouts on every row.
        // Tapping row 2's overlay adds it, and two taps on row 1 select then deselect it, leaving
        // two selected.
        press(imageRow(images, 0).thumbnail);
        idle();
        assertNotNull(WTSImageFragment.mActionMode);
        assertEquals(View.VISIBLE, imageRow(images, 1).selectionLayout.getVisibility());
        tap(imageRow(images, 2).overlay);
        tap(imageRow(images, 1).selectionLayout);
        tap(imageRow(images, 1).selectionLayout);
        assertEquals(2, images.adapter.getSelectedCount());
        assertEquals("2 " + activity.getString(R.string.selected), WTSImageFragment.mActionMode.getTitle().toString());

        // Sharing sends both files in one ACTION_SEND_MULTIPLE, then ends the action mode and
        // clears the selection.
        menu(WTSImageFragment.mActionMode, R.id.action_share);
        Intent send = sharedIntent();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertNull(WTSImageFragment.mActionMode);
        assertEquals(0, images.adapter.getSelectedCount());
        assertEquals(View.GONE, imageRow(images, 0).selectionLayout.getVisibility());

        press(imageRow(images, 0).thumbnail);
        // Saving rows 0 and 2 (a.jpg, c.jpg) toasts the image message.
        tap(imageRow(images, 2).thumbnail);
        menu(WTSImageFragment.mActionMode, R.id.action_save);
        assertEquals(activity.getString(R.string.img_down_msg), ShadowToast.getTextOfLatestToast());

        WTSFragmentVideo videos = (WTSFragmentVideo) tab(1);
        // Row 1 of the videos tab is e.mp4, since d.mp4 is newer. After saving it, the video
        // action mode ends.
        press(imageRow(videos, 1).thumbnail);
        idle();
        assertNotNull(WTSFragmentVideo.mActionMode);
        menu(WTSFragmentVideo.mActionMode, R.id.action_save);
        assertEquals(activity.getString(R.string.vdo_down_msg), ShadowToast.getTextOfLatestToast());
        assertNull(WTSFragmentVideo.mActionMode);

        WTSFragmentSaved saved = (WTSFragmentSaved) tab(2);
        ArrayList<String> savedNames = names(saved.items);
        // Sorted because the names are compared as a set; the saved tab's own order is read again
        // at 640 for the delete check.
        Collections.sort(savedNames);
        assertEquals("[a.jpg, c.jpg, e.mp4]", savedNames.toString());
        press(((VideoViewHolder) row(saved, 0)).thumbnail);
        tap(((VideoViewHolder) row(saved, 2)).overlay);
        idle();
        savedNames = names(saved.items);
        // In the saved tab, the action_save item is titled Delete. Rows 0 and 2 are selected, so
        // confirming deletes both and leaves the middle one.
        assertEquals("Delete", WTSFragmentSaved.mActionMode.getMenu().findItem(R.id.action_save).getTitle().toString());
        menu(WTSFragmentSaved.mActionMode, R.id.action_save);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        assertEquals("[" + savedNames.get(1) + "]", names(saved.items).toString());
        assertFalse(new File(FileSaver.getSavedFolder(), savedNames.get(0)).exists());
        assertFalse(new File(FileSaver.getSavedFolder(), savedNames.get(2)).exists());
    }

    @Test
    public void helpListsTheHowToItems() {
        open();
        tap(activity.findViewById(R.id.wtsHelp));
        idle();
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        // The help dialog's list is found by walking its view tree; it must have three items, and
        // the first title matches wts_help_titles[0].
        RecyclerView list = findRecycler(help.getWindow().getDecorView());
        assertEquals(3, list.getAdapter().getItemCount());
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvHelp);
        assertEquals(activity.getResources().getStringArray(R.array.wts_help_titles)[0], title.getText().toString());
    }

    static RecyclerView findRecycler(View view) {
        // Depth-first, in child order, so the first RecyclerView found wins; returns null when the
        // tree has none.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void savedFlagFollowsBulkSaveAndRowDelete() throws Exception {
        status("a.jpg");
        open();
        WTSImageFragment images = (WTSImageFragment) tab(0);
        press(imageRow(images, 0).thumbnail);
        // A bulk save from the action menu sets the same saved flag and delete icon as the row's
        // own download button.
        menu(WTSImageFragment.mActionMode, R.id.action_save);
        assertTrue(new File(FileSaver.getSavedFolder(), "a.jpg").exists());
        assertTrue(images.items.get(0).isSaved());
        assertEquals(R.drawable.ic_delete, imageRow(images, 0).downloadButton.getTag());

        tap(imageRow(images, 0).downloadButton);
        // Deleting through the row's dialog resets the flag and icon the bulk save set.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete));
        idle();
        assertFalse(images.items.get(0).isSaved());
        assertEquals(R.drawable.ws_ic_download, imageRow(images, 0).downloadButton.getTag());
    }

    @Test
    public void shareOfThirtyOrMoreShowsTheToastInstead() throws Exception {
        // Thirty files x0 to x29 all start with 'x', so they share one modified time.
        for (int i = 0; i < 30; i++) {
            status("x" + i + ".jpg");
        }
        open();
        WTSImageFragment images = (WTSImageFragment) tab(0);
        press(imageRow(images, 0).thumbnail);
        menu(WTSImageFragment.mActionMode, R.id.action_select_all);
        assertEquals(30, images.adapter.getSelectedCount());
        // Thirty selected is over the share limit: it only toasts and starts no activity.
        menu(WTSImageFragment.mActionMode, R.id.action_share);
        assertEquals(activity.getString(R.string.can_not_share_more_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        press(imageRow(images, 0).thumbnail);
        menu(WTSImageFragment.mActionMode, R.id.action_select_all);
        // After selecting all again, tapping row 0 deselects it, and 29 files are shared in one
        // intent.
        tap(imageRow(images, 0).thumbnail);
        menu(WTSImageFragment.mActionMode, R.id.action_share);
        assertEquals(29, sharedIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void selectAllThenNone() throws Exception {
        status("a.jpg");
        status("b.jpg");
        status("c.jpg");
        open();
        WTSImageFragment images = (WTSImageFragment) tab(0);
        press(imageRow(images, 0).thumbnail);
        ActionMode mode = WTSImageFragment.mActionMode;
        menu(mode, R.id.action_select_all);
        assertEquals(3, images.adapter.getSelectedCount());
        assertTrue(images.isAllSelected);
        assertEquals("3 " + activity.getString(R.string.selected), mode.getTitle().toString());
        assertEquals(View.VISIBLE, imageRow(images, 2).selectionLayout.getVisibility());

        // A second select-all clears every selection and resets isAllSelected, so the item
        // toggles.
        menu(mode, R.id.action_select_all);
        assertEquals(0, images.adapter.getSelectedCount());
        assertFalse(images.isAllSelected);
    }
}
