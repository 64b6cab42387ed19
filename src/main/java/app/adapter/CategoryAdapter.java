/*
 * Shows the particle categories as dark-theme rows, each titled with the category name. The row
 * whose name equals the selected category is highlighted and, on each bind, asks the activity to
 * open that category with its name and cache key. A tap passes the same name and cache key to the
 * ItemSelectListener, then rebinds all rows, so the highlight and the open call follow whatever
 * selection the listener left behind. The adapter keeps no copy of the list: each bind and count
 * reads the activity's list directly.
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
 * Lists activity.particleCategories. A row is selected when its name equals the static
 * UnityPlayerActivity.selectedParticleCategory.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies particleCategories for every bind and count, and receives the openParticleCategory
     * calls.
     */
    public UnityPlayerActivity activity;
    public ItemSelectListener listener;

    /**
     * The highlight only moves after a tap if the implementation changes selectedParticleCategory
     * before returning.
     */
    public interface ItemSelectListener {
        void onItemSelected(String categoryName, String cacheKey);
    }

    public CategoryAdapter(UnityPlayerActivity activity, ItemSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Static accessors that the anonymous click listener uses to reach this adapter's fields.
     */
    public static UnityPlayerActivity getActivity(CategoryAdapter adapter) {
        return adapter.activity;
    }

    public static ItemSelectListener getListener(CategoryAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Rows are inflated without attaching to the parent so the RecyclerView can add them
        // itself; the layout must supply textView1, llMain and indictor.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cat_items_dark_theme, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {


        ((CategoryViewHolder) viewHolder).title.setText(activity.particleCategories.get(position).getName());

        // selectedParticleCategory must be non-null here, since equals is called on it.
        if (UnityPlayerActivity.selectedParticleCategory.equals(activity.particleCategories.get(position).getName())) {
            ((CategoryViewHolder) viewHolder).mainLayout.setSelected(true);
            ((CategoryViewHolder) viewHolder).indicator.setSelected(true);
            // This runs on every bind of the selected row, including each rebind from
            // notifyDataSetChanged after a tap, so the same category can be opened many times in a
            // row.
            activity.openParticleCategory(activity.particleCategories.get(position).getName(), activity.particleCategories.get(position).getCacheKey());
        } else {
            ((CategoryViewHolder) viewHolder).mainLayout.setSelected(false);
            ((CategoryViewHolder) viewHolder).indicator.setSelected(false);
        }

        ((CategoryViewHolder) viewHolder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Category changes are refused while particleDownloadInProgress is set by a ParticleAdapter
                // download.
                if (!MyApplication.unityActivity.particleDownloadInProgress) {
                    // position is the one captured at bind time; the notifyDataSetChanged below
                    // rebinds every row, which replaces the listeners with ones that hold fresh
                    // positions.
                    getListener(CategoryAdapter.this).onItemSelected(getActivity(CategoryAdapter.this).particleCategories.get(position).getName(), getActivity(CategoryAdapter.this).particleCategories.get(position).getCacheKey());
                    // Rebinds all rows so the highlight follows selectedParticleCategory as it stands
                    // after the listener runs.
                    notifyDataSetChanged();
                } else Toast.makeText(getActivity(CategoryAdapter.this), "Please wait...", Toast.LENGTH_SHORT).show();
            }
        });

    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public LinearLayout mainLayout, indicator;

        public CategoryViewHolder(View v) {
            super(v);

            title = (TextView) v.findViewById(R.id.textView1);
            this.mainLayout = (LinearLayout) v.findViewById(R.id.llMain);
            this.indicator = (LinearLayout) v.findViewById(R.id.indictor);

        }
    }

    @Override
    public int getItemCount() {
        return activity.particleCategories.size();
    }
}
