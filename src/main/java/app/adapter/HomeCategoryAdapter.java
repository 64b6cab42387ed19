/*
 * Shows the theme categories as a list in which one row is selected at a time, tracked by
 * selectedPosition. A click updates the selection and rebinds all rows. Binding the selected row
 * records its index and name in shared static fields and asks MainActivity to load trending videos
 * for that category. Clicks are refused when the category has no cached data and the device is
 * offline, or while a bundle download is running. The context is cast to MainActivity and to
 * Activity, so it must be both.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.video.maker.model.ThemeItem;
import app.video.maker.network.NetworkChecker;
import app.video.maker.util.AppConstants;
import app.video.maker.util.CategoryCache;

import com.melveren.beats.activity.MainActivity;
import com.melveren.beats.activity.UnityPlayerActivity;
import com.melveren.beats.application.MyApplication;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.util.ArrayList;

public class HomeCategoryAdapter extends RecyclerView.Adapter<HomeCategoryAdapter.ThemeViewHolder> {

    /**
     * Reassigned from the context's system service on every onCreateViewHolder call.
     */
    public LayoutInflater inflater;
    public Context context;
    public ArrayList<ThemeItem> themes;
    /**
     * Starts at 0, so the first category is selected and loads its videos on the first bind.
     */
    public int selectedPosition = 0;

    public HomeCategoryAdapter(Context context, ArrayList<ThemeItem> list) {
        this.context = context;
        this.themes = list;
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.new_row_category_name, parent, false);
            // The holder keeps the list reference the adapter has at creation time.
            ThemeViewHolder viewHolder = new ThemeViewHolder(v, themes);
            return viewHolder;
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        // bindTheme reads the list stored in the holder, not the adapter's field.
        holder.bindTheme(position);
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public LinearLayout selectorLayout;
        public ImageView iconView;
        public ArrayList<ThemeItem> themes;
        public View rootView;

        public ThemeViewHolder(View v, ArrayList<ThemeItem> list) {
            super(v);
            rootView = v;
            themes = list;
            nameView = (TextView) v.findViewById(R.id.tvThemeName);
            selectorLayout = (LinearLayout) v.findViewById(R.id.selector);
            iconView = (ImageView) v.findViewById(R.id.ivIcon);
        }

        /**
         * Sets the icon, the name, a click listener bound to this position and the selected state.
         * Each step overwrites what a recycled holder showed before.
         */
        public void bindTheme(final int position) {
            try {
                // getThemeIcon maps the category name to a drawable, and unknown names get the
                // trending icon.
                iconView.setImageResource(getThemeIcon(themes.get(position).getName()));
            }catch (Exception e){
                // the icon is left unchanged when it cannot be set
            }
            nameView.setText(themes.get(position).getName());
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cache check comes first, so a category with JSON cached under CACHE_KEY
                    // can still be chosen offline. The no-internet dialog appears only when there
                    // is neither cached data nor a connection.
                    if (CategoryCache.getCategoryJson(themes.get(position).getName(), AppConstants.CACHE_KEY) == null
                            && !NetworkChecker.isOnline(context)) {
                        openNoInternetDialog();
                    } else if (!MyApplication.bundleDownloadInProgress) {
                        //store the current click position for later
                        UnityPlayerActivity.selectedThemeCategory = themes.get(position).getName();
                        // notifyDataSetChanged rebinds every row, so the old selected row clears
                        // and the new one runs the selected branch in bindTheme.
                        selectedPosition = position;
                        notifyDataSetChanged();
                    } else {
                        // Reached while bundleDownloadInProgress is set. BundlePreviewAdapter sets it for
                        // the length of a bundle download and clears it when the download ends.
                        Toast.makeText(context, context.getString(R.string.please_wait_untill), Toast.LENGTH_LONG).show();
                    }
                }
            });

            //change the imageview color
            if (selectedPosition == position) {
                // This branch runs on every bind of the selected row, including when it scrolls
                // back into view, so loadTrendingVideos is called each time. A context that is not
                // a MainActivity throws ClassCastException here.
                MyApplication.selectedBucketIndex = position;
                selectorLayout.setSelected(true);
                iconView.setSelected(true);
                UnityPlayerActivity.selectedThemeCategory = themes.get(position).getName();
                ((MainActivity) context).loadTrendingVideos(themes.get(position).getName(), themes.get(position).getId());
            } else {
                // Cleared explicitly because a recycled holder may have been the selected row
                // before.
                selectorLayout.setSelected(false);
                iconView.setSelected(false);
            }
        }
    }
    /**
     * Builds the dialog from a custom layout. Its OK button dismisses it, and the context must be
     * an Activity for the inflater cast.
     */
    public final void openNoInternetDialog() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.AppAlertDialogExit);
        // Get the layout inflater
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // Inflated with a null parent because the dialog supplies its own container when the view
        // is set.
        View dialogView = inflater.inflate(R.layout.no_internet_connection_dilog_check, null);
        builder.setView(dialogView);
        // Create the AlertDialog object
        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        // Set the button click listener
        Button okButton = (Button) dialogView.findViewById(R.id.btnok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Show the AlertDialog
        alertDialog.show();
    }

    /**
     * Matches the category name exactly and case-sensitively. Any other name, including a
     * different case such as "wish", returns the trending drawable. A null name makes the switch
     * throw NullPointerException, which bindTheme's catch absorbs.
     */
    public int getThemeIcon(String iconName) {
        switch (iconName) {
            case "Invitation":
                return R.drawable.love_invitation;
            case "Wish":
                return R.drawable.love_wish;
            case "Birthday":
                return R.drawable.love_birthday;
            case "English":
                return R.drawable.love_english;
            case "Gujarati":
                return R.drawable.love_gujarati;
            case "Patriotic":
                return R.drawable.love_patriotic;
            case "Punjabi":
                return R.drawable.love_punjabi;
            case "Collage":
                return R.drawable.love__photo_collage;
            case "Wedding":
                return R.drawable.love_wedding;
            case "God":
                return R.drawable.love_god;
            case "Love":
                return R.drawable.love_love;
            case "Popular":
                return R.drawable.love_popular;
            case "Sad":
                return R.drawable.love_sad;
            case "Sports":
                return R.drawable.love_sports;
            case "Baby":
                return R.drawable.love_baby;
            case "Festival":
                return R.drawable.love_festival;
            case "Holiday":
                return R.drawable.love_holiday;
            case "Special Day":
                return R.drawable.love_day_celebration;
            case "Video Story":
                return R.drawable.love_video_story;
            case "Dialogue":
                return R.drawable.love__dialogue;
            case "Friendship":
                return R.drawable.love__friendship;
            case "Bit.ly":
                return R.drawable.love_bitly;
            case "Lyrical.ly":
                return R.drawable.love_lyrically;
            case "Trending":
                return R.drawable.love_trending;
            case "Diwali":
                return R.drawable.love__diwali;
            case "Ipl":
                return R.drawable.love__ipl;
            case "Christmas":
                return R.drawable.love__christmas;
            case "Navratri":
                return R.drawable.love__navratri;
            default:
                return R.drawable.love_trending;
        }
    }

}
