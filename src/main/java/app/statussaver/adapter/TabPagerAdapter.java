/*
 * Feeds a ViewPager from two parallel lists, titles and fragments, that addFragment fills
 * together; titles sets the page count. instantiateItem records the tag that the fragment manager
 * gave each page fragment, keyed by position, so other code can look up a live page by its tag.
 * Every page reports POSITION_NONE, so a data change rebuilds all pages. createTabView inflates a
 * custom tab label from the same titles.
 */
package app.statussaver.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Parallel to fragments: index i of each list describes the same page.
     */
    public ArrayList<String> titles = new ArrayList();
    public ArrayList<Fragment> fragments = new ArrayList();
    public Activity activity;

    /**
     * Overwritten each time a position is instantiated, so it holds the latest tag for that page.
     */
    public Map<Integer, String> fragmentTags = new HashMap<Integer, String>();

    public TabPagerAdapter(FragmentManager fm,
                           Activity activity) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    // -2 means "position none": pages are always recreated
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The base class either reattaches a fragment already in the manager under its tag or adds
        // the one from getItem.
        Object object = super.instantiateItem(container, position);
        if (object instanceof Fragment) {
            String tag = ((Fragment) object).getTag();
            fragmentTags.put(position, tag);
        }
        return object;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance, so repeated calls give the same fragment object.
        return fragments.get(position);
    }

    public void addFragment(String title ,
                            Fragment fragment) {
        // Pages must be added before the adapter is attached to the pager, or notifyDataSetChanged
        // must follow.
        titles.add(title);
        fragments.add(fragment);
    }

    public View createTabView(int position) {
        // Inflated with no parent, so the root's layout params are dropped until a tab layout
        // adopts the view.
        View tabView = LayoutInflater.from(activity).inflate(R.layout.ws_category_items_, null);

        TextView tvTitle = tabView.findViewById(R.id.tvThemeName);
        tvTitle.setText(titles.get(position));
        return tabView;
    }
}
