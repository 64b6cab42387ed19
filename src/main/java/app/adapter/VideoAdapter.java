/*
 * Binds each row to the video at the same index of the activity's videos list and sends taps back
 * to the activity by index. The adapter keeps no list of its own: getItemCount and
 * onBindViewHolder both read activity.videos, so the activity owns the data and must notify the
 * adapter whenever that list changes. Click listeners read holder.getAdapterPosition() when tapped
 * rather than the position given at bind time, so they still point at the right video after rows
 * above them have been removed.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melveren.beats.activity.CreationActivity;
import com.melveren.beats.activity.ShareActivity;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.io.File;

import app.model.VideoItem;

/**
 * The rows of My Creations: thumbnail, title and duration; tap plays, share and delete act on the row.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {

    public CreationActivity activity;

    public VideoAdapter(CreationActivity activity) {
        this.activity = activity;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.row_my_creation, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        VideoItem item = activity.videos.get(position);
        holder.title.setText(item.title);
        holder.duration.setText(ShareActivity.formatDuration(item.duration));
        // Glide fetches the thumbnail from the video file at item.path off the main thread and
        // sets it on the row's image view.
        Glide.with(activity).load(item.path).into(holder.thumb);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at tap time because the bind-time position goes stale
                // once earlier rows are removed without a rebind of this one.
                activity.playVideo(holder.getAdapterPosition());
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.shareVideo(holder.getAdapterPosition(), null, null);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path must be read before removeVideo, which takes the item out of
                // activity.videos. The file is deleted first, and the row is removed whatever
                // delete returns.
                int position = holder.getAdapterPosition();
                new File(activity.videos.get(position).path).delete();
                activity.removeVideo(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return activity.videos.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public TextView title;
        public TextView duration;
        public View share;
        public View delete;

        public Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.ivThumb);
            title = view.findViewById(R.id.tvTitle);
            duration = view.findViewById(R.id.tvDuration);
            share = view.findViewById(R.id.ivShare);
            delete = view.findViewById(R.id.ivDelete);
        }
    }
}
