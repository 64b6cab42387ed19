/*
 * Shows each image folder from the application's folder map as a row with its name and a thumbnail
 * of its first image. The folder the application records as selected is highlighted. Folder names
 * are copied and sorted case-insensitively once, in the constructor, and refreshFolders only
 * rebinds the rows. A tap stores the folder as selected, redraws every row so the highlight moves,
 * then calls the click callback with the folder name.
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
import com.melveren.beats.application.MyApplication;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import modules.slideshow.base.model.SelectedImage;

/**
 * The strip of image folders. A tap makes the folder the selected one, whose photos the grid shows.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.Holder> {
    public List<String> folderNames;
    public MyApplication app = MyApplication.getInstance();
    public ItemClickCallback<Object> clickCallback;
    public Context context;

    public AlbumAdapter(Context context) {
        this.context = context;
        folderNames = new ArrayList<>(app.getImageFolders().keySet());
        Collections.sort(folderNames, String.CASE_INSENSITIVE_ORDER);
    }

    public void setOnItemClickListener(ItemClickCallback<Object> callback) {
        clickCallback = callback;
    }

    public void refreshFolders() {
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_album, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final String name = folderNames.get(position);
        List<SelectedImage> images = app.getImageFolders().get(name);
        holder.name.setText(name);
        // Selection is decided by name equality with the application's selected folder, so at most
        // one row matches.
        holder.itemView.setSelected(name.equals(app.getSelectedFolder()));
        // A folder that is missing from the map, or is empty, gets no thumbnail load.
        if (images != null && !images.isEmpty()) {
            Glide.with(context).load(images.get(0).getPath()).into(holder.thumb);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.setSelectedFolder(name);
                // All rows are rebound because both the old and the new selected rows change their
                // highlight.
                notifyDataSetChanged();
                if (clickCallback != null) clickCallback.onItemClick(v, name);
            }
        });
    }

    @Override
    public int getItemCount() {
        return folderNames.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public TextView name;

        public Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.ivAlbumThumb);
            name = view.findViewById(R.id.tvAlbumName);
        }
    }
}
