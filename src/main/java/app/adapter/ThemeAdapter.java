/*
 * Shows a horizontal list of theme cards followed by one extra "see more" card. getItemCount
 * reports one more than the theme count, getItemViewType marks that last index as type 1, and both
 * onCreateViewHolder and onBindViewHolder branch on the type. A theme card loads its thumbnail
 * with Picasso and shows a download icon when the theme is not available offline. Tapping a card
 * scrolls it into view and reports its position to the ItemClickListener. Tapping the download
 * icon while online shows a progress dialog on the hosting UnityPlayerActivity, starts a
 * ThemeDownloader and sends a download counter for the theme's id.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.download.ThemeDownloader;
import app.video.maker.model.BundleItem;
import app.video.maker.network.NetworkChecker;
import app.video.maker.util.AppConstants;
import com.squareup.picasso.Picasso;

import com.google.android.material.card.MaterialCardView;
import com.melveren.beats.activity.MainActivity;
import com.melveren.beats.activity.UnityPlayerActivity;
import com.melveren.beats.application.MyApplication;
import com.melveren.beats.view.rounded_imageview.RoundedImageView;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<BundleItem> themes;
    /**
     * Gets the bound position of a tapped theme card.
     */
    private ItemClickListener listener;
    private int selectedPos = 0;
    private RecyclerView recyclerView;

    public ThemeAdapter(Context context, List<BundleItem> themes, ItemClickListener listener) {
        // Card colour drawables, created but not kept
        new ColorDrawable(Color.parseColor("#ff4246"));
        new ColorDrawable(Color.parseColor("#ff0183"));
        new ColorDrawable(Color.parseColor("#8c49ed"));
        new ColorDrawable(Color.parseColor("#f54bf1"));
        new ColorDrawable(Color.parseColor("#ff6301"));
        new ColorDrawable(Color.parseColor("#ff8d0f"));
        new ColorDrawable(Color.parseColor("#0083ff"));
        new ColorDrawable(Color.parseColor("#00b5ff"));
        new ColorDrawable(Color.parseColor("#ffbb00"));
        new ColorDrawable(Color.parseColor("#ffe300"));
        this.context = context;
        this.themes = themes;
        this.listener = listener;
    }

    /**
     * Keeps the RecyclerView passed in here. The click handlers below call smoothScrollToPosition on this field, so
     * this must have run before any row is clicked.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        recyclerView = rv;
    }

    // The extra last row (view type 1) is the "see more" card
    @Override
    public int getItemViewType(int position) {
        // With 5 themes, positions 0 to 4 are type 0 and position 5, the extra slot, is type 1.
        return position >= themes.size() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        context.getResources().getIntArray(R.array.androidcolors);
        if (holder.getItemViewType() == 1) {

            ((SeeMoreViewHolder) holder).seeMoreCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MainActivity.class);
                    context.startActivity(intent);
                }
            });

        } else {

            final ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;

            // Safe to index here, since type 0 is only returned for positions below themes.size().
            final BundleItem item = themes.get(position);

            themeViewHolder.themeCard.setCardBackgroundColor(item.getBackgroundColor());
            Log.e("IMGEEEEEEE", " : " + item.getThumbnailUrl());

            // Picasso loads the image asynchronously into the view; binding the same ImageView
            // again replaces its earlier request.
            Picasso.get().load(item.getThumbnailUrl()).into(themeViewHolder.thumbImage);

            // Offline-available themes hide the download icon; others show it.
            themeViewHolder.downloadIcon.setVisibility(item.isAvailableOffline() ? View.GONE : View.VISIBLE);

            themeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Log.d("ScrollPositionChange", "Scroll selectedPos -> " + selectedPos);
                    Log.d("ScrollPositionChange", "Click Pos -> " + position);

                    // Scrolling uses getAdapterPosition, the holder's current position, while the
                    // listener below gets the position captured at bind time.
                    recyclerView.smoothScrollToPosition(themeViewHolder.getAdapterPosition());

                    listener.onItemClick(position);
                }
            });

            themeViewHolder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (NetworkChecker.isOnline(context)) {
                        recyclerView.smoothScrollToPosition(themeViewHolder.getAdapterPosition());
                        ((UnityPlayerActivity) context).showDownloadProgressDialog();
                        new ThemeDownloader(item, context);
                        // The theme id is sent as a string to the download-count URL after the
                        // download starts.
                        MyApplication.getInstance().sendThemeCounter(AppConstants.THEME_DOWNLOAD_COUNT_URL, String.valueOf(item.getId()));
                    } else
                        Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public interface ItemClickListener {
        public void onItemClick(int pos);
    }

    @Override
    public int getItemCount() {
        // The +1 is the see-more slot, so an empty theme list still shows one card.
        return themes.size() + 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        // Type 1 gets the see-more layout inflated with the parent's context; theme rows use the
        // adapter's context.
        if (viewType == 1) {

            View view1 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.seemore_layout, parent, false);

            holder = new SeeMoreViewHolder(view1);

        } else {

            View view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_theme_item_view, parent, false);

            holder = new ThemeViewHolder(view);
        }

        return holder;
    }

    /**
     * Holds the thumbnail, download icon and card of a theme row so binding needs no lookups.
     */
    class ThemeViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView thumbImage;
        ImageView downloadIcon;
        CardView themeCard;

        public ThemeViewHolder(@NonNull View itemView) {
            super(itemView);

            thumbImage = itemView.findViewById(R.id.ivThumb);
            downloadIcon = itemView.findViewById(R.id.ivDownload);
            themeCard = itemView.findViewById(R.id.cardTheme);
        }
    }

    /**
     * Holds only the see-more card, whose click listener is set in onBindViewHolder.
     */
    class SeeMoreViewHolder extends RecyclerView.ViewHolder {

        MaterialCardView seeMoreCard;

        public SeeMoreViewHolder(@NonNull View itemView) {
            super(itemView);

            seeMoreCard = itemView.findViewById(R.id.cardThemeseemore);
        }
    }
}
