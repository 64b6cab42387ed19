/*
 * Backs a navigation list where each row shows a NavigationItem's icon and title and, when its
 * container is tapped, closes the drawer through a static MainActivity call and then runs an
 * action picked by the row's position. Positions 0 to 5 open the creations screen, share the app,
 * open its store page, start a feedback email, open the more-apps screen and open the
 * privacy-policy page, in that order. Each action helper builds an Intent and starts it from the
 * context it is given. Rows at any other position have no action.
 */
package app.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.model.NavigationItem;

import com.melveren.beats.activity.CreationActivity;
import com.melveren.beats.activity.MainActivity;
import com.melveren.beats.activity.MoreAppActivity;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.util.ArrayList;

public class NavigationAdapter extends BaseAdapter {

    /**
     * The list is held by reference and read by getCount, getItem and getView, so the caller's
     * later edits to it appear once the adapter is notified.
     */
    private ArrayList<NavigationItem> items;
    private LayoutInflater inflater;
    /**
     * Used by getView to load the font and passed to every click action, so it must be able to
     * start activities.
     */
    private Context context;

    public NavigationAdapter(Context context, ArrayList<NavigationItem> navigationItems) {
        this.items = navigationItems;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NavigationItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it does not follow an item if the list is reordered.
        return position;
    }

    public void openMoreApps(Context context) {
        Intent intent = new Intent(context, MoreAppActivity.class);
        context.startActivity(intent);
    }

    public void openGoogleDoc(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // An https URI with ACTION_VIEW is normally handled by a browser; there is no catch here,
        // so with no handler startActivity throws ActivityNotFoundException.
        intent.setData(Uri.parse("https://docs.example/privacy-policy"));
        context.startActivity(intent);
    }

    public void shareApp(Context context) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        // The shared text is the app's full name, a space, then the store listing URL built from
        // this app's package name.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_full_name) + " https://play.google.com/store/apps/details?id=" + context.getPackageName());
        sharingIntent.setType("text/plain");
        context.startActivity(sharingIntent);
    }

    public void sendFeedback(Context context) {
        // ACTION_SENDTO with a mailto URI narrows the handlers to email apps, and the chooser
        // below lets the user pick one.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@example.com", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback : " + context.getString(com.olokobayusuf.natrender.R.string.app_name));
        emailIntent.putExtra(Intent.EXTRA_TEXT, "How many star give to " + context.getString(com.olokobayusuf.natrender.R.string.app_name) + "? \n\n Ans : " + "\n\n" + " Your Suggestion : ");
        context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    public void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NavigationViewHolder holder;
        View v = convertView;
        // Holder pattern: views are inflated and looked up only when the list gives no recycled
        // row, and the holder travels in the view's tag for reuse.
        if (convertView == null) {
            holder = new NavigationViewHolder();
            v = inflater.inflate(R.layout.row_navigation, null);

            holder.icon = (ImageView) v.findViewById(R.id.item_navigation_img);
            holder.title = (TextView) v.findViewById(R.id.item_navigation_title);
            holder.container = (LinearLayout) v.findViewById(R.id.item_navigation_container);
            v.setTag(holder);
        } else {
            holder = (NavigationViewHolder) convertView.getTag();
        }
        holder.icon.setImageResource(items.get(position).iconRes);
        // The font is applied on every bind, so recycled rows get it as well.
        applyFont(context, holder.title);
        holder.title.setText(items.get(position).title);


        // The listener is replaced on each bind and captures this row's position, so a recycled
        // view runs the action for the row it now shows.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position maps straight to an action, for example a tap on row 2 closes the
                // drawer and then calls rateApp.
                switch (position) {
                    case 0:
                        MainActivity.closeDrawer();
                        context.startActivity(new Intent(context, CreationActivity.class));
                        break;
                    case 1:
                        MainActivity.closeDrawer();
                        shareApp(context);
                        break;
                    case 2:
                        MainActivity.closeDrawer();
                        rateApp(context);
                        break;
                    case 3:
                        MainActivity.closeDrawer();
                        sendFeedback(context);
                        break;
                    case 4:
                        MainActivity.closeDrawer();
                        openMoreApps(context);
                        break;
                    case 5:
                        MainActivity.closeDrawer();
                        openGoogleDoc(context);
                        break;
                }
            }
        });
        return v;
    }

    /**
     * Caches the three child views of a row so getView does not repeat findViewById on recycled
     * rows.
     */
    static class NavigationViewHolder {
        ImageView icon;
        TextView title;
        LinearLayout container;
    }

    public void applyFont(Context context, TextView textView) {
        // A new Typeface is created from the asset on each call; createFromAsset throws if the
        // font file is not under assets at this path.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf");
        textView.setTypeface(font);
    }
}
