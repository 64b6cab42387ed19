/*
 * Holds the views of one image or video status row, found once when the row is created so binding
 * only sets state and listeners. These are the thumbnail, the save and share actions, the actions
 * layout, the selection layer with its icon, and an overlay that also takes taps.
 */
package app.statussaver.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

/**
 * Row of the image and video tabs (wts_list_item_img).
 */
public class ImageViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public ImageView downloadButton;
    public View shareButton;
    public View actionsLayout;
    public View selectionLayout;
    public ImageView selectIcon;
    public View overlay;

    /**
     * The inflated row itself is passed in, and any id missing from its layout leaves that field
     * null.
     */
    public ImageViewHolder(ViewGroup itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        downloadButton = itemView.findViewById(R.id.downloadButton);
        shareButton = itemView.findViewById(R.id.shareButton);
        actionsLayout = itemView.findViewById(R.id.actionsLayout);
        selectionLayout = itemView.findViewById(R.id.selectionLayout);
        selectIcon = itemView.findViewById(R.id.selectIcon);
        overlay = itemView.findViewById(R.id.overlay);
    }
}
