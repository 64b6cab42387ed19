/*
 * Drives the contextual action bar shown while media items are multi-selected on one of three list
 * screens (images, videos, saved items), sending each menu action to the adapter and fragment of
 * whichever screen created it. The constructor checks the runtime class of the held fragment and
 * fills only the matching fragment, adapter and interstitial ad, leaving the other two screens'
 * fields null. Every later callback switches on that same class name. Save copies selected files
 * through FileSaver and registers them with MediaScanner, on the UI thread for images and in
 * VideoDownloadTask for videos. On the saved screen the same button deletes through
 * DeleteMediaTask after a confirmation dialog, while share hands file paths to ShareUtils and
 * select-all delegates to the fragment. selectedItems is shared state: each action reloads it from
 * the adapter before a background task reads it.
 */
package com.melveren.beats.whtsapp.recycler;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.ads.InterstitialAd;
import app.statussaver.adapter.ValueHolder;
import app.statussaver.adapter.ImageStatusAdapter;
import app.statussaver.adapter.VideoStatusAdapter;
import app.statussaver.adapter.VideoAdapter;
import app.statussaver.model.MediaItem;
import app.statussaver.util.FileSaver;
import app.statussaver.util.MediaScanner;
import app.status.saver.whatsapp.share.ShareUtils;

import com.melveren.beats.whtsapp.fragments.WTSFragmentSaved;
import com.melveren.beats.whtsapp.fragments.WTSFragmentVideo;
import com.melveren.beats.whtsapp.fragments.WTSImageFragment;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.io.File;
import java.util.ArrayList;

public class WhtsappToolbarActionModeCallback implements ActionMode.Callback {
    public Context context;
    public ImageStatusAdapter imageAdapter;
    public VideoAdapter videoAdapter;
    public VideoStatusAdapter savedAdapter;
    /**
     * Selection taken from the current adapter, keyed by adapter position with a boolean per key.
     * Each action reassigns it, and the inner AsyncTasks read it later, so it must be assigned
     * before a task is started.
     */
    public SparseBooleanArray selectedItems;
    /**
     * Set only for the saved screen; onPrepareActionMode compares against it to turn the save item
     * into a delete item.
     */
    public String fragmentTag = "";
    /**
     * Simple class name of the hosting fragment, or "NA" when the holder is empty. Every switch in
     * this class matches on it, so renaming a fragment class sends all of its actions to the
     * default branches.
     */
    public String fragmentClassName = "";
    public WTSImageFragment imageFragment;
    public WTSFragmentVideo videoFragment;
    public WTSFragmentSaved savedFragment;
    public InterstitialAd interstitialAd;
    /**
     * The two holders must carry a matching pair, e.g. a WTSImageFragment with an
     * ImageStatusAdapter; a mismatched adapter type throws ClassCastException in the casts below.
     * The items list is not stored.
     */
    public WhtsappToolbarActionModeCallback(Context context, ValueHolder<?> adapterHolder, ArrayList<MediaItem> items, ValueHolder<?> fragmentHolder) {

        this.context = context;
        // getSimpleName drops the package, so a WTSFragmentVideo instance yields
        // "WTSFragmentVideo" and selects the second case below.
        fragmentClassName = fragmentHolder.getValue() != null ? fragmentHolder.getValue().getClass().getSimpleName() : "NA";


        // Any other fragment class leaves every adapter, fragment and ad field null; later
        // callbacks then reach their default branches and return false.
        switch (fragmentClassName) {
            case "WTSImageFragment":
                interstitialAd = ((WTSImageFragment) fragmentHolder.getValue()).getmInterstitialAd();
                this.imageFragment = (WTSImageFragment) fragmentHolder.getValue();
                this.imageAdapter = (ImageStatusAdapter) adapterHolder.getValue();
                break;
            case "WTSFragmentVideo":
                interstitialAd = ((WTSFragmentVideo) fragmentHolder.getValue()).getWaInterstitialAd();
                this.videoFragment = (WTSFragmentVideo) fragmentHolder.getValue();
                this.videoAdapter = (VideoAdapter) adapterHolder.getValue();
                break;
            case "WTSFragmentSaved":
                this.fragmentTag = "WTSFragmentSaved";
                interstitialAd = ((WTSFragmentSaved) fragmentHolder.getValue()).getmInterstitialAd();
                this.savedFragment = (WTSFragmentSaved) fragmentHolder.getValue();
                this.savedAdapter = (VideoStatusAdapter) adapterHolder.getValue();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Each of the three menu ids branches again on the fragment class. Returning true marks
        // the click as handled, while false is returned for unknown ids or screens.
        switch (item.getItemId()) {
            case R.id.action_save:
                switch (fragmentClassName) {
                    case "WTSImageFragment":
                        selectedItems = imageAdapter.getSelectedItems();
                        // Walks the selection from the last index down and saves only keys whose
                        // value is true, since a SparseBooleanArray can hold keys mapped to false.
                        for (int i = selectedItems.size() - 1; i >= 0; i--) {
                            if (selectedItems.valueAt(i)) {
                                FileSaver.saveFile(new File(imageAdapter.getItem(selectedItems.keyAt(i)).getPath()));
                                new MediaScanner(context, new File(imageAdapter.getItem(selectedItems.keyAt(i)).getPath()));
                                // Setting the downloaded flag and notifying the adapter lets the
                                // rows redraw with their saved state.
                                imageAdapter.getItem(selectedItems.keyAt(i)).setDownloaded(true);
                                imageAdapter.notifyDataSetChanged();
                            }
                        }
                        // The toast is shown after the loop whether or not any item was actually
                        // saved.
                        Toast.makeText(context, context.getString(R.string.img_down_msg), Toast.LENGTH_SHORT).show();
                        // Finishing the mode triggers onDestroyActionMode, which clears the
                        // adapter's selection and detaches the fragment's action mode.
                        mode.finish();
                        // The ad is shown only when it has already loaded, so the action never
                        // waits on an ad request.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                        return true;

                    case "WTSFragmentVideo":
                        selectedItems = videoAdapter.getSelectedItems();

                        // Video copies run on the shared thread pool instead of the UI thread; the
                        // task reads selectedItems, which was assigned just above.
                        new WhtsappToolbarActionModeCallback.VideoDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        mode.finish();
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                        return true;

                    case "WTSFragmentSaved":
                        // On the saved screen this item works as delete (see onPrepareActionMode).
                        // Deletion starts only from the dialog's positive button.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppAlertDialogWa);
                        builder.setTitle(R.string.deletetitle);
                        builder.setMessage(context.getResources().getString(R.string.deleteAll));
                        selectedItems = savedAdapter.getSelectedItems();
                        // Each tap on the positive button starts a new DeleteMediaTask, which
                        // deletes the files behind a wait dialog.
                        builder.setPositiveButton(context.getString(R.string.delete_btn),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        new WhtsappToolbarActionModeCallback.DeleteMediaTask()
                                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                });
                        // A null listener on the negative button just closes the dialog without
                        // deleting.
                        builder.setNegativeButton(context.getString(R.string.cancel_btn), null);
                        builder.show();
                        // This and the following steps run right after the dialog appears, before
                        // the user answers. The refresh here therefore runs before any deletion,
                        // and DeleteMediaTask refreshes the fragment again when it finishes.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                        savedFragment.refresh();
                        mode.finish();

                        return true;

                    default:
                        break;
                }
                return false;

            case R.id.action_share:

                switch (fragmentClassName) {

                    case "WTSImageFragment":
                        // Only file paths are gathered for sharing. ShareUtils receives the
                        // activity and the list, so context must be an AppCompatActivity or the
                        // cast throws ClassCastException.
                        ArrayList<String> imageList = new ArrayList<>();
                        selectedItems = imageAdapter.getSelectedItems();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_to_msg));
                        intent.setType("image/jpeg");
                        ArrayList<Uri> files = new ArrayList<>();
                        for (int i = selectedItems.size() - 1; i >= 0; i--) {
                            if (selectedItems.valueAt(i)) {
                                for (i = selectedItems.size() - 1; i >= 0; i--) {
                                    if (selectedItems.valueAt(i)) {
                                        imageList.add(imageAdapter.getItem(selectedItems.keyAt(i)).getPath());

                                    }
                                }
                            }
                            // Up to 29 paths are shared; with 30 or more, a toast is shown instead
                            // and nothing is sent.
                            if (imageList.size() < 30) {
                                ShareUtils.shareFiles((AppCompatActivity) context, imageList);
                            } else {
                                Toast.makeText(context, R.string.can_not_share_more_msg, Toast.LENGTH_SHORT).show();
                            }
                        }

                        // The mode ends whether the share went ahead or was refused.
                        mode.finish();

                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                        return true;

                    case "WTSFragmentVideo":
                        // Same flow as the image share, but it collects paths from the video
                        // adapter.
                        ArrayList<String> videoList = new ArrayList<>();
                        selectedItems = videoAdapter.getSelectedItems();
                        Intent intent1 = new Intent();
                        intent1.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent1.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_to_msg));
                        intent1.setType("video/mp4");
                        for (int i = selectedItems.size() - 1; i >= 0; i--) {
                            if (selectedItems.valueAt(i)) {
                                for (i = selectedItems.size() - 1; i >= 0; i--) {
                                    if (selectedItems.valueAt(i)) {
                                        videoList.add(videoAdapter.getItem(selectedItems.keyAt(i)).getPath());

                                    }
                                }
                            }
                            if (videoList.size() < 30) {
                                ShareUtils.shareFiles((AppCompatActivity) context, videoList);
                            } else {
                                Toast.makeText(context, R.string.can_not_share_more_msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                        mode.finish();
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                        return true;

                    case "WTSFragmentSaved":
                        // Same flow again, with paths taken from the saved-items adapter.
                        ArrayList<String> savedList = new ArrayList<>();
                        selectedItems = savedAdapter.getSelectedItems();
                        Intent intent2 = new Intent();
                        intent2.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent2.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_to_msg));
                        intent2.setType("image/jpeg");
                        ArrayList<Uri> files2 = new ArrayList<>();
                        for (int i = selectedItems.size() - 1; i >= 0; i--) {
                            if (selectedItems.valueAt(i)) {
                                for (i = selectedItems.size() - 1; i >= 0; i--) {
                                    if (selectedItems.valueAt(i)) {
                                        savedList.add(savedAdapter.getItem(selectedItems.keyAt(i)).getPath());

                                    }
                                }
                            }
                            if (savedList.size() < 30) {
                                ShareUtils.shareFiles((AppCompatActivity) context, savedList);
                            } else {
                                Toast.makeText(context, R.string.can_not_share_more_msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                        mode.finish();
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                        return true;

                    default:
                        break;

                }

                return false;

            case R.id.action_select_all:

                switch (fragmentClassName) {
                    case "WTSImageFragment":
                        int checkedItems = 0;
                        ArrayList<MediaItem> audioList = new ArrayList<>();
                        selectedItems = imageAdapter.getSelectedItems();
                        // The fragment performs the actual select-all toggle. The code below reads
                        // the resulting count only to pick the icon and title.
                        imageFragment.onAllListItemSelected();

                        // checkedItems is 0, so this branch means nothing is selected after the
                        // toggle: the plain icon returns and isAllSelected is cleared. Otherwise,
                        // e.g. with 12 selected, the title becomes "12 " plus the selected string
                        // and the white icon shows.
                        if (imageAdapter.getSelectedCount() <= checkedItems) {
                            item.setIcon(R.drawable.wtsa_action_all_select);
                            imageFragment.isAllSelected = false;
                        } else {
                            WTSImageFragment.mActionMode.setTitle(""
                                    + imageAdapter.getSelectedCount() + " " + context.getString(R.string.selected));
                            item.setIcon(R.drawable.wtsa_action_all_select_white);
                            imageFragment.isAllSelected = true;
                        }
                        return true;

                    case "WTSFragmentVideo":
                        int checkedItems1 = 0;
                        selectedItems = videoAdapter.getSelectedItems();
                        // The video fragment toggles its selection first, and the count check
                        // below follows the same rule as the image case.
                        videoFragment.onAllListItemSelected();

                        if (videoAdapter.getSelectedCount() <= checkedItems1) {
                            item.setIcon(R.drawable.wtsa_action_all_select);
                            videoFragment.isAllSelected = false;

                        } else {

                            item.setIcon(R.drawable.wtsa_action_all_select_white);
                            WTSFragmentVideo.mActionMode.setTitle(""
                                    + videoAdapter.getSelectedCount() + " " + context.getString(R.string.selected));
                            videoFragment.isAllSelected = true;
                        }
                        return true;

                    case "WTSFragmentSaved":
                        int checkedItems2 = 0;
                        selectedItems = savedAdapter.getSelectedItems();
                        // Unlike the other two screens, the saved fragment's select-all receives
                        // the menu item itself.
                        savedFragment.onAllListItemSelected(item);

                        if (savedAdapter.getSelectedCount() <= checkedItems2) {
                            item.setIcon(R.drawable.wtsa_action_all_select);
                            savedFragment.isAllSelected = false;

                        } else {

                            item.setIcon(R.drawable.wtsa_action_all_select_white);

                            WTSFragmentSaved.mActionMode.setTitle(""
                                    + savedAdapter.getSelectedCount() + " " + context.getString(R.string.selected));
                            savedFragment.isAllSelected = true;
                        }
                        return true;

                    default:
                        break;

                }

                return false;

            default:
                break;


        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflates the menu that holds the save, share and select-all items; returning true lets
        // the mode start.
        mode.getMenuInflater().inflate(R.menu.action_mode_menu, menu);
        return true;

    }

    /**
     * Runs whenever the mode ends, including after each mode.finish() above. For the current
     * screen it clears the adapter's selection, detaches the action mode from the fragment found
     * in the container, and resets the static mode reference.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {

        switch (fragmentClassName) {
            case "WTSImageFragment":
                imageAdapter.clearSelection();

                // The context must be the hosting FragmentActivity. Any other context makes this cast
                // throw ClassCastException.
                Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_wa_image);
                // findFragmentById returns null when no fragment is attached to that container id,
                // and the detach call is then skipped.
                if (fragment != null) {
                    WTSImageFragment wtsImageFragment = (WTSImageFragment) fragment;
                    wtsImageFragment.setNullToActionMode();
                }
                // The static reference on the fragment class is cleared whether or not the lookup
                // above found a fragment.
                WTSImageFragment.mActionMode = null;
                // The count is read after clearSelection, so isAllSelected reflects the state left
                // by clearing.
                if (imageAdapter.getSelectedCount() <= 0) {
                    imageFragment.isAllSelected = false;
                } else {
                    imageFragment.isAllSelected = true;
                }
                break;

            case "WTSFragmentVideo":
                videoAdapter.clearSelection();

                Fragment fragment1 = ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_wa_image);
                if (fragment1 != null) {
                    // This local shadows the field only inside the if block; the isAllSelected
                    // updates below still use the field set in the constructor.
                    WTSFragmentVideo videoFragment = (WTSFragmentVideo) fragment1;
                    videoFragment.setNullToActionMode();
                }
                WTSFragmentVideo.mActionMode = null;
                if (videoAdapter.getSelectedCount() <= 0) {
                    videoFragment.isAllSelected = false;
                } else {
                    videoFragment.isAllSelected = true;
                }
                break;

            case "WTSFragmentSaved":
                savedAdapter.clearSelection();
                Fragment fragment2 = ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_wa_video);
                if (fragment2 != null) {
                    // Same shadowing as in the video case: the isAllSelected lines below use the
                    // field, not this local.
                    WTSFragmentSaved savedFragment = (WTSFragmentSaved) fragment2;
                    savedFragment.setNullToActionMode();
                }
                WTSFragmentSaved.mActionMode = null;
                if (savedAdapter.getSelectedCount() <= 0) {
                    savedFragment.isAllSelected = false;
                } else {
                    savedFragment.isAllSelected = true;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Share and select-all are always pinned to the bar as action buttons.
        menu.findItem(R.id.action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // On the saved screen the save item gets a delete icon and title, matching the delete
        // branch of onActionItemClicked; on the other screens it is pinned to the bar.
        if (this.fragmentTag.equalsIgnoreCase("WTSFragmentSaved")) {
            menu.findItem(R.id.action_save).setIcon(R.drawable.ic_delete_action);
            menu.findItem(R.id.action_save).setTitle("Delete");
        } else {
            menu.findItem(R.id.action_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        menu.findItem(R.id.action_select_all).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return false;
    }

    /**
     * Deletes the selected saved files on a pool thread behind a non-cancelable wait dialog, then
     * refreshes the saved fragment. It reads selectedItems and savedAdapter from the outer
     * instance.
     */
    public class DeleteMediaTask extends AsyncTask<Void, Void, Void> {
        public Dialog dialog;

        @Override // android.os.AsyncTask
        public Void doInBackground(Void... v) {
            try {
                // Goes through every key in selectedItems from index 0 upward. File.delete returns
                // false instead of throwing when a file is missing, and that result is not
                // checked.
                for (int i = 0; i < selectedItems.size(); i++) {
                    try {
                        new File(savedAdapter.getItem(selectedItems.keyAt(i)).getPath()).delete();
                        // The adapter is notified on the UI thread, in onProgressUpdate.
                        publishProgress();
                    } catch (Exception e) {
                        // A failure on one item is logged and the loop moves on to the next.
                        e.printStackTrace();
                    }
                }
                return null;
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        }

        @Override // android.os.AsyncTask
        public void onProgressUpdate(Void... v) {
            // Runs once per published item, e.g. three times for three selected files, and each
            // call redraws the whole list.
            savedAdapter.notifyDataSetChanged();
        }

        @Override // android.os.AsyncTask
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // The dialog is null if onPreExecute threw before creating it, so it is checked
                // before dismissal.
                if (this.dialog != null && this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
                // Reloads the saved list so the deleted files disappear from the screen.
                savedFragment.refresh();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override // android.os.AsyncTask
        public void onPreExecute() {
            super.onPreExecute();
            try {

                // Built and shown on the UI thread before doInBackground starts.
                // setCancelable(false) keeps the back button from dismissing it until
                // onPostExecute.
                this.dialog = new Dialog(context, R.style.DialogTheme_dark);
                this.dialog.setContentView(R.layout.wa_delete_dialog);
                this.dialog.setCancelable(false);
                ((TextView) this.dialog.findViewById(R.id.txtPgMsg)).setText(context.getString(R.string.please_wait));


                if (this.dialog != null && !this.dialog.isShowing()) {
                    this.dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the selected videos on a pool thread behind a progress dialog. Afterwards it shows a
     * toast, redraws the video list and refreshes any attached saved fragment so the newly saved
     * videos appear there too.
     */
    public class VideoDownloadTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog progressDialog;

        @Override // android.os.AsyncTask
        public Void doInBackground(Void... v) {

            this.progressDialog.show();
            // Uses the same descending walk over true-valued keys as the image save. A failure on
            // one file is logged and skipped, so the remaining files are still copied.
            for (int i = selectedItems.size() - 1; i >= 0; i--) {
                if (selectedItems.valueAt(i)) {
                    try {

                        FileSaver.saveFile(new File(videoAdapter.getItem(selectedItems.keyAt(i)).getPath()));
                        new MediaScanner(context, new File(videoAdapter.getItem(selectedItems.keyAt(i)).getPath()));
                        // Only the model flag changes here; the adapter redraw waits for
                        // onPostExecute on the UI thread.
                        videoAdapter.getItem(selectedItems.keyAt(i)).setDownloaded(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override // android.os.AsyncTask
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // The null check covers the case where onPreExecute threw before the dialog was
                // assigned.
                if ((this.progressDialog != null) && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                Toast.makeText(context, context.getString(R.string.vdo_down_msg), Toast.LENGTH_SHORT).show();
                // One redraw after all copies shows every newly downloaded flag at once.
                videoAdapter.notifyDataSetChanged();
                // savedFragment is set only in the saved tab's mode, so the saved tab is found
                // among the activity's fragments.
                for (Fragment fragment : ((FragmentActivity) context).getSupportFragmentManager().getFragments()) {
                    // Every saved fragment currently held by the activity's fragment manager is
                    // refreshed, whatever its container.
                    if (fragment instanceof WTSFragmentSaved) {
                        ((WTSFragmentSaved) fragment).refresh();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override // android.os.AsyncTask
        public void onPreExecute() {
            super.onPreExecute();
            try {
                // Created on the UI thread before the copy starts and dismissed in onPostExecute.
                // It is non-cancelable, so the user cannot close it while files are being copied.
                this.progressDialog = new ProgressDialog(context);
                this.progressDialog.setMessage("Downloading.......");
                this.progressDialog.setCancelable(false);
                if (this.progressDialog != null && !this.progressDialog.isShowing()) {
                    this.progressDialog.show();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }
}
