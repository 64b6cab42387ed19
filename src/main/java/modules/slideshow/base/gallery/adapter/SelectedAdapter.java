/*
 * Shows the photos of the application's currently selected folder as thumbnails and shares the
 * gallery activity's selectionSlots list with that activity, reading it to draw each row and
 * writing into it on a tap. A row's badge counts how many slots hold its path. After a tap fills a
 * slot, the adapter stores that slot's index in the activity's scrollPosition, redraws every row
 * and then passes the path to the optional click callback.
 */
package modules.slideshow.base.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melveren.beats.application.MyApplication;
import com.melveren.beats.foldergallery.activity.MainGallaryActivity;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.util.ArrayList;
import java.util.List;

import modules.slideshow.base.model.SelectedImage;

/**
 * The grid of the selected folder's photos. A tap puts the photo into the first empty selection
 * slot of the gallery; with every slot full it only tells the limit.
 */
public class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.Holder> {
    public MainGallaryActivity gallery;
    public ImageButton doneButton;
    public MyApplication app = MyApplication.getInstance();
    public ItemClickCallback<Object> clickCallback;

    public SelectedAdapter(Context context, ImageButton doneButton) {
        // The context must be the gallery activity itself; any other Context fails this cast with
        // a ClassCastException when the adapter is built.
        this.gallery = (MainGallaryActivity) context;
        this.doneButton = doneButton;
    }

    /**
     * Only one callback is kept: a later call replaces it, and null turns it off because the tap
     * handler checks for null.
     */
    public void setOnItemClickListener(ItemClickCallback<Object> callback) {
        clickCallback = callback;
    }

    public List<SelectedImage> getImages() {
        // The selected folder's list is looked up on every call, so the grid follows whichever
        // folder is selected when it binds; a folder with no entry yields a new empty list, so
        // getItemCount returns 0.
        List<SelectedImage> images = app.getImageFolders().get(app.getSelectedFolder());
        return images == null ? new ArrayList<SelectedImage>() : images;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(gallery).inflate(R.layout.row_gallery_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final String path = getImages().get(position).getPath();
        Glide.with(gallery).load(path).into(holder.thumb);
        // The same photo may fill several slots, so this counts them all; for example, slots [a,
        // "", a] give a badge of 2 for a, and a photo in no slot has its badge hidden.
        int count = 0;
        for (String slot : gallery.selectionSlots)
            if (slot.equals(path)) count++;
        holder.count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        holder.count.setText(String.valueOf(count));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf("") finds the lowest empty slot, so slots fill from the front; -1 means
                // every slot already holds a path.
                int free = gallery.selectionSlots.indexOf("");
                if (free == -1) {
                    Toast.makeText(gallery, gallery.getString(R.string.gallery_limit, MyApplication.noOfImages), Toast.LENGTH_SHORT).show();
                    return;
                }
                gallery.selectionSlots.set(free, path);
                // For example, filling slot 2 of [a, b, "", ""] sets scrollPosition to 2.
                gallery.scrollPosition = free;
                // The whole list is refreshed because every row showing this path must update its
                // badge, not only the row that was tapped.
                notifyDataSetChanged();
                // The callback runs after the slot is set and receives the path string as its
                // item, not the SelectedImage.
                if (clickCallback != null) clickCallback.onItemClick(v, path);
            }
        });
    }

    @Override
    public int getItemCount() {
        return getImages().size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public TextView count;

        public Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.ivGalleryImage);
            count = view.findViewById(R.id.tvSelectedCount);
        }
    }
}
