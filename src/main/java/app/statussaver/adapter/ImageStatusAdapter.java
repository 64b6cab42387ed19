/*
 * Lists image statuses with share and save/delete buttons per row, plus a multi-select mode that
 * the owning fragment drives. Each bind reads the fragment's static mActionMode to show either the
 * action buttons or the selection overlay, and reads selectedItems to pick the select icon. In
 * selection mode, taps go to fragment.onListItemSelect. Otherwise a thumbnail tap opens
 * PreviewActivityWhtsapp through the fragment with request code 101, after placing this adapter's
 * list in the preview's static field. The download button switches by its tag between saving the
 * file and confirming deletion of the saved copy, and isSaved on the item decides which tag a bind
 * sets.
 */
package app.statussaver.adapter;

import androidx.appcompat.app.AlertDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.statussaver.holder.ImageViewHolder;
import app.statussaver.model.MediaItem;
import app.statussaver.util.FileSaver;
import app.statussaver.util.MediaScanner;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import com.melveren.beats.application.MyApplication;
import com.melveren.beats.whtsapp.activity.PreviewActivityWhtsapp;
import com.melveren.beats.whtsapp.fragments.WTSImageFragment;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImageStatusAdapter extends RecyclerView.Adapter<ImageViewHolder> {
    /**
     * Receives selection callbacks and launches the preview, so the result returns to the fragment
     * rather than to the activity.
     */
    public WTSImageFragment fragment;
    /**
     * Must be an Activity whenever the delete dialog can open, because the click handler casts it
     * to Activity to get a layout inflater.
     */
    public Context context;
    /**
     * Held by reference: setItems refills this same instance, and the preview screen is given this
     * instance too.
     */
    public ArrayList<MediaItem> items;
    /**
     * Keys are adapter positions. Only true values are ever stored, because setItemSelected
     * deletes a key on false, so size() equals the number of selected rows.
     */
    public SparseBooleanArray selectedItems = new SparseBooleanArray();

    public ImageStatusAdapter(Context context, ArrayList<MediaItem> items, WTSImageFragment fragment) {
        this.context = context;
        this.items = items;
        this.fragment = fragment;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ImageViewHolder takes a ViewGroup, so the root of the row layout must be a ViewGroup or
        // this cast throws ClassCastException.
        return new ImageViewHolder((ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.wts_list_item_img, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {
        BaseRequestOptions<RequestOptions> options = new RequestOptions();
        // centerCrop fills the whole thumbnail and crops whatever overflows it, so grid cells keep
        // a uniform size.
        options.centerCrop();
        Glide.with(this.context).load(this.items.get(position).getPath()).apply(options).into(holder.thumbnail);
        // the tag records which action the button currently performs
        if (((MediaItem) this.items.get(position)).isSaved()) {
            // A saved item shows delete, and the click handler later branches on this tag, not on
            // isSaved, so tag and icon must always be set together.
            holder.downloadButton.setImageResource(R.drawable.ic_delete);
            holder.downloadButton.setTag(Integer.valueOf(R.drawable.ic_delete));
        } else {
            holder.downloadButton.setImageResource(R.drawable.ws_ic_download);
            holder.downloadButton.setTag(Integer.valueOf(R.drawable.ws_ic_download));
        }
        // Selection mode is one static flag shared by every row, so the whole list switches at
        // once when notifyDataSetChanged rebinds it.
        if (WTSImageFragment.mActionMode != null) {
            holder.actionsLayout.setVisibility(ImageView.GONE);
            holder.selectionLayout.setVisibility(ImageView.VISIBLE);
        } else {
            holder.actionsLayout.setVisibility(ImageView.VISIBLE);
            holder.selectionLayout.setVisibility(ImageView.GONE);
        }
        // A position missing from the array reads as false and gets the unselected icon.
        if (this.selectedItems.get(position)) {
            holder.selectIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.wtsa_all_select));
        } else {
            holder.selectIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.wtsa_select_all));
        }
        // Each listener captures the position of this bind; the next bind of the holder replaces
        // every listener with ones for the new position.
        holder.selectionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageStatusAdapter.this.fragment.onListItemSelect(position);
            }
        });
        holder.thumbnail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WTSImageFragment.mActionMode != null) {
                    ImageStatusAdapter.this.fragment.onListItemSelect(position);
                    return;
                }
                Log.e("TAGCLICK", "ivThumb ivThumb");
                // The preview gets the path under "pos" and the index under "position", alongside
                // the shared list.
                String path = ImageStatusAdapter.this.getItem(position).getPath();
                // A static assignment of the same list instance, so the preview and this adapter
                // see the same MediaItem objects.
                PreviewActivityWhtsapp.statusList = ImageStatusAdapter.this.items;
                Intent intent = new Intent(ImageStatusAdapter.this.context, PreviewActivityWhtsapp.class);
                intent.putExtra("pos", path);
                intent.putExtra("position", position);
                // Started from the fragment so that onActivityResult fires there with request code
                // 101.
                ImageStatusAdapter.this.fragment.startActivityForResult(intent, 101);
            }
        });
        holder.thumbnail.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The shared mode reference is cleared before the fragment gets the position, so
                // the fragment sees no active mode at that moment.
                WTSImageFragment.mActionMode = null;
                ImageStatusAdapter.this.fragment.onListItemSelect(position);
                // Consumed, so the click listener does not run again when the finger lifts.
                return true;
            }
        });
        // Outside selection mode the overlay still takes the tap but does nothing with it.
        holder.overlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WTSImageFragment.mActionMode != null) {
                    ImageStatusAdapter.this.fragment.onListItemSelect(position);
                }
            }
        });
        holder.shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The source file must still exist, because FileProvider needs a real file to
                // build the content URI.
                if (!new File(((MediaItem) ImageStatusAdapter.this.items.get(position)).getPath()).exists()) {
                    Toast.makeText(ImageStatusAdapter.this.context, R.string.no_video_available, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("image/*");
                // The text extra appends a store link built from this app's package name.
                shareIntent.putExtra("android.intent.extra.TEXT", ImageStatusAdapter.this.context.getString(R.string.share_text) + " https://play.google.com/store/apps/details?id=" + ImageStatusAdapter.this.context.getPackageName());
                // The FileProvider authority is the bare package name; it must match the
                // provider's authority in the manifest or getUriForFile throws
                // IllegalArgumentException.
                shareIntent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(ImageStatusAdapter.this.context, new StringBuilder().append(ImageStatusAdapter.this.context.getPackageName()).toString(), new File(((MediaItem) ImageStatusAdapter.this.items.get(position)).getPath())));
               ImageStatusAdapter.this.context.startActivity(Intent.createChooser(shareIntent, ImageStatusAdapter.this.context.getString(R.string.share_img)));
            }
        });
        holder.downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Integer.equals compares values, so a tag set from the same resource id matches
                // even when it is a different boxed instance.
                if (holder.downloadButton.getTag().equals(Integer.valueOf(R.drawable.ic_delete))) {
                    // Takes the text after the last '/', for example "/a/b/c.jpg" gives "c.jpg".
                    // With no '/', lastIndexOf returns -1 and the whole path is used.
                    String fileName = ((MediaItem) ImageStatusAdapter.this.items.get(position)).getPath().substring(((MediaItem) ImageStatusAdapter.this.items.get(position)).getPath().lastIndexOf("/") + 1);
                    // The saved copy is looked up by that file name inside the saved-status folder
                    // under the app folder on external storage.
                    final File file = new File(Environment.getExternalStorageDirectory().toString() + File.separator + MyApplication.appFolderName + "/Whatsapp Status Saver" + File.separator + fileName);
                    if (file.exists()) {
                        try {
                            // Only a missing resource is caught while the dialog is built; any
                            // other exception propagates out of the click.
                            AlertDialog.Builder builder = new AlertDialog.Builder(ImageStatusAdapter.this.context, R.style.AppAlertDialogExit);
                            View deleteView = ((Activity) ImageStatusAdapter.this.context).getLayoutInflater().inflate(R.layout.custom_delete_dialog, null);
                            builder.setView(deleteView);
                            final AlertDialog dialog = builder.create();
                            Button btnDelete = (Button) deleteView.findViewById(R.id.delete);
                            Button btnCancel = (Button) deleteView.findViewById(R.id.Cancel);
                            TextView maintitle = (TextView) deleteView.findViewById(R.id.tvMainTitle);
                            btnDelete.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Only an exception skips the state reset below, so a
                                        // false return from delete() throws one.
                                        if (!file.delete()) {
                                            throw new IOException("Not deleted: " + file);
                                        }
                                        // MediaScanner gets the file only after it is really gone.
                                        new MediaScanner(ImageStatusAdapter.this.context, file);
                                        Toast.makeText(ImageStatusAdapter.this.context, R.string.delete_success, Toast.LENGTH_SHORT).show();
                                        ((MediaItem) ImageStatusAdapter.this.items.get(position)).setSaved(false);
                                        holder.downloadButton.setImageResource(R.drawable.ws_ic_download);
                                        holder.downloadButton.setTag(Integer.valueOf(R.drawable.ws_ic_download));
                                        // Rebinding this row re-reads isSaved, so the tag stays in
                                        // step with the item.
                                        ImageStatusAdapter.this.notifyItemChanged(position);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The dialog closes whether the delete succeeded or threw.
                                    dialog.dismiss();
                                }
                            });
                            btnCancel.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // No saved copy exists under that name, so the item and the button stay
                        // unchanged.
                        Toast.makeText(ImageStatusAdapter.this.context, R.string.no_video_available, Toast.LENGTH_SHORT).show();
                    }
                } else if (new File(((MediaItem) ImageStatusAdapter.this.items.get(position)).getPath()).exists()) {
                    // FileSaver receives the source status file. The MediaScanner call that
                    // follows also receives the source path, not the copy.
                    FileSaver.saveFile(new File(ImageStatusAdapter.this.items.get(position).getPath()));
                    new MediaScanner(ImageStatusAdapter.this.context, new File(((MediaItem) ImageStatusAdapter.this.items.get(position)).getPath()));
                    String savedFolder = Environment.getExternalStorageDirectory().toString() + File.separator + MyApplication.appFolderName + "/Whatsapp Status Saver";
                    Toast.makeText(ImageStatusAdapter.this.context, R.string.downlod_success, Toast.LENGTH_SHORT).show();
                    ((MediaItem) ImageStatusAdapter.this.items.get(position)).setSaved(true);
                    holder.downloadButton.setImageResource(R.drawable.ic_delete);
                    holder.downloadButton.setTag(Integer.valueOf(R.drawable.ic_delete));
                    // Rebinding turns this row's button into delete, because isSaved is now true.
                    ImageStatusAdapter.this.notifyItemChanged(position);
                } else {
                    Toast.makeText(ImageStatusAdapter.this.context, R.string.no_video_available, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return this.items != null ? this.items.size() : 0;
    }

    public void clearSelection() {
        // A new array is created rather than the old one cleared, so a reference obtained earlier
        // from getSelectedItems keeps the old selection.
        this.selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        // Counts stored keys, which are all true, so this is the selected count; it is 0 after
        // clearSelection.
        return this.selectedItems.size();
    }

    /**
     * Returns the live array, not a copy; it is replaced, not emptied, by clearSelection.
     */
    public SparseBooleanArray getSelectedItems() {
        return this.selectedItems;
    }

    public MediaItem getItem(int position) {
        return (MediaItem) this.items.get(position);
    }

    public void setItemSelected(int position, boolean isSelected) {
        if (isSelected) {
            // For example, selecting 3 stores {3:true}; deselecting 3 removes the key, so size()
            // drops back to 0.
            this.selectedItems.put(position, isSelected);
        } else {
            this.selectedItems.delete(position);
        }
        // A full refresh, because each row's select icon and layout visibility come from shared
        // state.
        notifyDataSetChanged();
    }

    public void toggleItem(int position) {
        // A missing key reads false, so the first toggle on any position selects it and the second
        // deselects it.
        setItemSelected(position, !this.selectedItems.get(position));
    }

    public void setItems(ArrayList<MediaItem> newItems) {
        // Clears the held list, then copies in newItems. Passing the held list itself would leave it
        // empty.
        this.items.clear();
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }
}
