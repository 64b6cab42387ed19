/*
 * Binds a list of HelpItem entries into RecyclerView rows, each showing an image loaded through
 * Glide, a title and a description. The adapter keeps the caller's list by reference and reads it
 * on every bind and count, so changes to that list appear only after the adapter is notified.
 */
package app.statussaver.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.statussaver.model.HelpItem;
import com.bumptech.glide.Glide;

import com.melveren.beats.application.MyApplication;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.util.ArrayList;

public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpViewHolder> {
    /**
     * Held by reference, not copied, so its order is the row order and getItemCount follows its
     * current size.
     */
    public ArrayList<HelpItem> helpItems;

    public HelpAdapter(ArrayList<HelpItem> helpItems) {
        this.helpItems = helpItems;
    }

    @Override
    public HelpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself, but passing parent
        // still lets the root's layout params resolve.
        return new HelpViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.wts_adapter_instagram_help, parent, false));
    }

    @Override
    public void onBindViewHolder(HelpViewHolder holder, int position) {
        HelpItem helpItem = (HelpItem) this.helpItems.get(position);
        // Glide is tied to the application context, so the load is not bound to the lifecycle of
        // the screen showing the list.
        Glide.with(MyApplication.getAppContext()).load(helpItem.getImage()).into(holder.imageView);
        holder.titleView.setText(helpItem.getTitle());
        holder.detailsView.setText(helpItem.getDescription());
    }

    @Override
    public int getItemCount() {
        return this.helpItems.size();
    }

    public static class HelpViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView detailsView;

        public HelpViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, so binding a recycled row only sets image and
            // text.
            this.imageView = (ImageView) itemView.findViewById(R.id.ivHelp);
            this.titleView = (TextView) itemView.findViewById(R.id.tvHelp);
            this.detailsView = (TextView) itemView.findViewById(R.id.txthelpdetails);
        }
    }
}
