/*
 * Lists saved statuses with share, delete and play controls per row, plus a multi-select mode
 * driven by the owning WTSFragmentSaved. Each bind reads the fragment's static mActionMode to show
 * either the action buttons or the selection overlay, and reads selectedItems for the select icon.
 * A play overlay appears only on video items. Tapping the thumbnail or play opens
 * PreviewActivityWhtsapp through the fragment with request code 101. Delete finds the copy by file
 * name in the saved folder and, after confirmation, removes that file, removes the item from the
 * list and asks the fragment to refresh.
 */
package app.statussaver.adapter;

import androidx.appcompat.app.AlertDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.statussaver.holder.VideoViewHolder;
import app.statussaver.model.MediaItem;
import app.statussaver.util.MediaScanner;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import com.melveren.beats.application.MyApplication;
import com.melveren.beats.whtsapp.activity.PreviewActivityWhtsapp;
import com.melveren.beats.whtsapp.fragments.WTSFragmentSaved;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VideoStatusAdapter extends RecyclerView.Adapter<VideoViewHolder> {
    /**
     * Receives selection taps and refresh calls, and starts the preview so the result comes back
     * to it.
     */
    public WTSFragmentSaved fragment;
    /**
     * Must be an Activity, because the delete handler casts it to get a layout inflater.
     */
    public Context context;
    public ArrayList<MediaItem> items;
    /**
     * Position-keyed selection set; only true entries are kept, so size() is the selected count.
     */
    public SparseBooleanArray selectedItems = new SparseBooleanArray();

    public VideoStatusAdapter(Context context, ArrayList<MediaItem> items, WTSFragmentSaved fragment) {
        this.context = context;
        this.items = items;
        this.fragment = fragment;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // VideoViewHolder takes a ViewGroup, so the layout root must be one or this cast throws.
        return new VideoViewHolder((ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.wts_video_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {
        BaseRequestOptions<RequestOptions> options = new RequestOptions();
        options.centerCrop();
        Glide.with(this.context).load(this.items.get(position).getPath()).apply(options).into(holder.thumbnail);
        // Only items that report isVideo show the play overlay, so image items in the list are
        // shown without it.
        if (((MediaItem) this.items.get(position)).isVideo()) {
            holder.playButton.setVisibility(View.VISIBLE);
        } else {
            holder.playButton.setVisibility(View.GONE);
        }
        // The static mode flag decides the layout for every row, so all rows change together on
        // rebind.
        if (WTSFragmentSaved.mActionMode != null) {
            holder.actionsLayout.setVisibility(View.GONE);
            holder.selectionLayout.setVisibility(View.VISIBLE);
        } else {
            holder.actionsLayout.setVisibility(View.VISIBLE);
            holder.selectionLayout.setVisibility(View.GONE);
        }
        // A position missing from the array reads false and gets the unselected icon.
        if (this.selectedItems.get(position)) {
            holder.selectIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.wtsa_all_select));
        } else {
            holder.selectIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.wtsa_select_all));
        }
        holder.selectionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoStatusAdapter.this.fragment.onListItemSelect(position);
            }
        });
        // In selection mode play acts like a selection tap; otherwise it opens the same preview as
        // the thumbnail.
        holder.playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WTSFragmentSaved.mActionMode != null) {
                    VideoStatusAdapter.this.fragment.onListItemSelect(position);
                } else {
                    String path = VideoStatusAdapter.this.getItem(position).getPath();
                    // Shares this list instance with the preview through a static field, not a
                    // copy.
                    PreviewActivityWhtsapp.statusList = VideoStatusAdapter.this.items;
                    Intent intent = new Intent(VideoStatusAdapter.this.context, PreviewActivityWhtsapp.class);
                    intent.putExtra("pos", path);
                    intent.putExtra("position", position);
                    VideoStatusAdapter.this.fragment.startActivityForResult(intent, 101);
                }
            }
        });
        holder.shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file must exist before FileProvider can turn it into a content URI.
                if (!new File(((MediaItem) VideoStatusAdapter.this.items.get(position)).getPath()).exists()) {
                    Toast.makeText(VideoStatusAdapter.this.context, R.string.no_video_available, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("video/*");
                shareIntent.putExtra("android.intent.extra.TEXT", VideoStatusAdapter.this.context.getString(R.string.share_text) + " https://play.google.com/store/apps/details?id=" + VideoStatusAdapter.this.context.getPackageName());
                // The authority is the package name and must match the manifest's provider, or
                // getUriForFile throws IllegalArgumentException.
                shareIntent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(VideoStatusAdapter.this.context, new StringBuilder().append(VideoStatusAdapter.this.context.getPackageName()).toString(), new File(((MediaItem) VideoStatusAdapter.this.items.get(position)).getPath())));
                VideoStatusAdapter.this.context.startActivity(Intent.createChooser(shareIntent, VideoStatusAdapter.this.context.getString(R.string.share_img)));
            }
        });
        holder.deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text after the last '/', for example "/x/y/v.mp4" gives "v.mp4".
                String fileName = ((MediaItem) VideoStatusAdapter.this.items.get(position)).getPath().substring(((MediaItem) VideoStatusAdapter.this.items.get(position)).getPath().lastIndexOf("/") + 1);
                // The copy to delete is looked up by that name in the saved-status folder under
                // the app folder.
                final File file = new File(Environment.getExternalStorageDirectory().toString() + File.separator + MyApplication.appFolderName + "/Whatsapp Status Saver" + File.separator + fileName);
                // If nothing exists at that path, the tap does nothing and shows no message.
                if (file.exists()) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(VideoStatusAdapter.this.context, R.style.AppAlertDialogExit);
                        View deleteView = ((Activity) VideoStatusAdapter.this.context).getLayoutInflater().inflate(R.layout.custom_delete_dialog, null);
                        builder.setView(deleteView);
                        final AlertDialog dialog = builder.create();
                        Button btnDelete = (Button) deleteView.findViewById(R.id.delete);
                        Button btnCancel = (Button) deleteView.findViewById(R.id.Cancel);
                        TextView maintitle = (TextView) deleteView.findViewById(R.id.tvMainTitle);
                        btnDelete.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Only an exception skips the list update below, so a false
                                    // return from delete() throws one.
                                    if (!file.delete()) {
                                        throw new IOException("Not deleted: " + file);
                                    }
                                    // MediaScanner is handed the file only after the delete
                                    // succeeded.
                                    MediaScanner mediaScanner = new MediaScanner(VideoStatusAdapter.this.context, file);
                                    Toast.makeText(VideoStatusAdapter.this.context, R.string.delete_success, Toast.LENGTH_SHORT).show();
                                    ((MediaItem) VideoStatusAdapter.this.items.get(position)).setSaved(false);
                                    // Removing shifts later items down by one: removing index 2 of
                                    // 5 leaves 4 items, and the old index 3 becomes 2.
                                    VideoStatusAdapter.this.items.remove(position);
                                    VideoStatusAdapter.this.notifyItemChanged(position);
                                    // A full rebind after the removal, so every row's listeners
                                    // capture the shifted positions.
                                    VideoStatusAdapter.this.notifyDataSetChanged();
                                    VideoStatusAdapter.this.fragment.refresh();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The dialog closes whether or not the delete succeeded.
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
                }
            }
        });
        holder.thumbnail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // In selection mode a thumbnail tap selects; otherwise it passes the path as "pos"
                // and the index as "position" to the preview.
                if (WTSFragmentSaved.mActionMode != null) {
                    VideoStatusAdapter.this.fragment.onListItemSelect(position);
                } else {
                    String path = VideoStatusAdapter.this.getItem(position).getPath();
                    PreviewActivityWhtsapp.statusList = VideoStatusAdapter.this.items;
                    Intent intent = new Intent(VideoStatusAdapter.this.context, PreviewActivityWhtsapp.class);
                    intent.putExtra("pos", path);
                    intent.putExtra("position", position);
                    VideoStatusAdapter.this.fragment.startActivityForResult(intent, 101);
                }
            }
        });
        holder.thumbnail.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The shared mode reference is cleared first, so the fragment sees no active mode
                // when it handles the position.
                WTSFragmentSaved.mActionMode = null;
                VideoStatusAdapter.this.fragment.onListItemSelect(position);
                // Consumed, so the click listener does not run again on release.
                return true;
            }
        });
        // The overlay takes taps in every mode but acts only in selection mode.
        holder.overlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WTSFragmentSaved.mActionMode != null) {
                    VideoStatusAdapter.this.fragment.onListItemSelect(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return this.items != null ? this.items.size() : 0;
    }

    public void clearSelection() {
        // A new array replaces the old one, so references returned earlier by getSelectedItems
        // keep their old contents.
        this.selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return this.selectedItems.size();
    }

    /**
     * The live array; callers see later changes until clearSelection replaces it.
     */
    public SparseBooleanArray getSelectedItems() {
        return this.selectedItems;
    }

    public MediaItem getItem(int position) {
        return (MediaItem) this.items.get(position);
    }

    public void setItemSelected(int position, boolean isSelected) {
        if (isSelected) {
            // For example, put(4, true) then delete(4) leaves the array empty, so getSelectedCount
            // returns 0.
            this.selectedItems.put(position, isSelected);
        } else {
            this.selectedItems.delete(position);
        }
        // Rebinds every row, because each row's icon and layout depend on this shared state.
        notifyDataSetChanged();
    }

    public void toggleItem(int position) {
        // A missing key reads false, so the first toggle selects.
        setItemSelected(position, !this.selectedItems.get(position));
    }

    public void setItems(ArrayList<MediaItem> newItems) {
        // The held list is emptied and then refilled in place; if newItems is that same list, it
        // ends up empty.
        this.items.clear();
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }
}
