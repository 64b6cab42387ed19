/*
 * Holds the views of one saved-tab row, found once when the row is created: the thumbnail, the
 * play, share and delete actions, the actions layout, the selection layer with its icon, and an
 * overlay. Unlike the image row, it has a delete button and no save button.
 */
package app.statussaver.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

/**
 * Row of the saved tab (wts_video_list_item).
 */
public class VideoViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public View playButton;
    public View shareButton;
    public View deleteButton;
    public View actionsLayout;
    public View selectionLayout;
    public ImageView selectIcon;
    public View overlay;

    /**
     * Each field stays null if its id is not in the inflated layout, so this holder fits only the
     * saved-tab row layout.
     */
    public VideoViewHolder(ViewGroup itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        playButton = itemView.findViewById(R.id.playButton);
        shareButton = itemView.findViewById(R.id.shareButton);
        deleteButton = itemView.findViewById(R.id.deleteButton);
        actionsLayout = itemView.findViewById(R.id.actionsLayout);
        selectionLayout = itemView.findViewById(R.id.selectionLayout);
        selectIcon = itemView.findViewById(R.id.selectIcon);
        overlay = itemView.findViewById(R.id.overlay);
    }
}
