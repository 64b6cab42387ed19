/*
 * Binds the gallery activity's selectionSlots list into numbered slot rows; an empty string marks
 * a free slot. The context passed in must be a MainGallaryActivity, since the slots and the scroll
 * position live there. Filled slots show their image and a remove marker. Tapping a filled slot
 * empties it, points the activity's scrollPosition at the first free slot and rebinds all rows,
 * then calls the click callback with the slot index.
 */
package modules.slideshow.base.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melveren.beats.foldergallery.activity.MainGallaryActivity;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

/**
 * The strip of selection slots, one per allowed photo. A tap on a filled slot empties it.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {
    public MainGallaryActivity gallery;
    public ItemClickCallback<Object> clickCallback;

    public ImageAdapter(Context context) {
        this.gallery = (MainGallaryActivity) context;
    }

    public void setOnItemClickListener(ItemClickCallback<Object> callback) {
        clickCallback = callback;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(gallery).inflate(R.layout.row_selection_slot, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        String path = gallery.selectionSlots.get(position);
        // Slots are numbered from 1 on screen, so index 0 shows "1".
        holder.number.setText(String.valueOf(position + 1));
        if (path.equals("")) {
            // Clearing the Glide target removes any image left from a recycled row.
            Glide.with(gallery).clear(holder.thumb);
            holder.remove.setVisibility(View.GONE);
        } else {
            Glide.with(gallery).load(path).into(holder.thumb);
            holder.remove.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, since rows may have moved since
                // binding. A row with no position, or an empty slot, does nothing.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION || gallery.selectionSlots.get(pos).equals("")) return;
                gallery.selectionSlots.set(pos, "");
                // Example: the slots ["a", "", "c"] become ["a", "", ""] after index 2 is emptied,
                // so scrollPosition is 1, the first free slot, not the slot just emptied.
                gallery.scrollPosition = gallery.selectionSlots.indexOf("");
                notifyDataSetChanged();
                if (clickCallback != null) clickCallback.onItemClick(v, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return gallery.selectionSlots.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public View remove;
        public TextView number;

        public Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.ivSlotImage);
            remove = view.findViewById(R.id.ivSlotRemove);
            number = view.findViewById(R.id.tvSlotNumber);
        }
    }
}
