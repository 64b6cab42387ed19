/*
 * Shows the theme categories as dark-theme rows titled by name, highlighting the row whose name
 * equals selectedThemeCategory. A tap forwards that row's name and cache key to the
 * SubItemSelectListener and rebinds every row. The rebind moves the highlight and calls
 * openThemeCategory again for whichever row now matches. While a bundle download runs, the tap is
 * refused. The activity's themeCategories list is read directly on every bind and count.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.melveren.beats.activity.UnityPlayerActivity;
import com.melveren.beats.application.MyApplication;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

/**
 * Same pattern as CategoryAdapter, but over themeCategories and the static
 * selectedThemeCategory.
 */
public class SubCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies themeCategories and receives openThemeCategory; it is also the Context for the
     * refusal toast and its string.
     */
    public UnityPlayerActivity activity;
    public SubItemSelectListener listener;

    /**
     * The highlight only moves after a tap if the implementation changes selectedThemeCategory
     * before returning.
     */
    public interface SubItemSelectListener {
        void onItemSelected(String categoryName, String cacheKey);
    }

    public SubCategoryAdapter(UnityPlayerActivity activity, SubItemSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Static accessors used by the anonymous click listener.
     */
    public static UnityPlayerActivity getActivity(SubCategoryAdapter adapter) {
        return adapter.activity;
    }

    public static SubItemSelectListener getListener(SubCategoryAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Same row layout as CategoryAdapter, inflated without attaching to the parent.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cat_items_dark_theme, parent, false);
        return new SubCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ((SubCategoryViewHolder) viewHolder).title.setText(activity.themeCategories.get(position).getName());

        // selectedThemeCategory must be non-null, since equals is called on it.
        if (UnityPlayerActivity.selectedThemeCategory.equals(activity.themeCategories.get(position).getName())) {
            ((SubCategoryViewHolder) viewHolder).mainLayout.setSelected(true);
            ((SubCategoryViewHolder) viewHolder).indicator.setSelected(true);
            // Every bind of the selected row reopens its theme category, including rebinds
            // caused by notifyDataSetChanged.
            activity.openThemeCategory(activity.themeCategories.get(position).getName(), activity.themeCategories.get(position).getCacheKey());
        } else {
            ((SubCategoryViewHolder) viewHolder).mainLayout.setSelected(false);
            ((SubCategoryViewHolder) viewHolder).indicator.setSelected(false);
        }

        ((SubCategoryViewHolder) viewHolder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clicks are accepted only while MyApplication.bundleDownloadInProgress is false, unlike
                // CategoryAdapter, which checks particleDownloadInProgress. Otherwise the
                // please_wait_untill message is shown.
                if (!MyApplication.bundleDownloadInProgress) {
                    // Uses the position captured at this bind; the rebind that follows replaces
                    // this listener with a fresh one.
                    getListener(SubCategoryAdapter.this).onItemSelected(getActivity(SubCategoryAdapter.this).themeCategories.get(position).getName(), getActivity(SubCategoryAdapter.this).themeCategories.get(position).getCacheKey());
                    notifyDataSetChanged();
                } else
                    Toast.makeText(getActivity(SubCategoryAdapter.this), getActivity(SubCategoryAdapter.this).getString(R.string.please_wait_untill), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Inner holder caching the title and the two layouts whose selected state draws the highlight.
     */
    public class SubCategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public LinearLayout mainLayout, indicator;

        public SubCategoryViewHolder(View v) {
            super(v);

            title = (TextView) v.findViewById(R.id.textView1);
            this.mainLayout = (LinearLayout) v.findViewById(R.id.llMain);
            this.indicator = (LinearLayout) v.findViewById(R.id.indictor);

        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the activity's list, so it matches whatever list each bind
        // reads.
        return activity.themeCategories.size();
    }
}
