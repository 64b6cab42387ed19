/*
 * Shows a list of promoted apps that is loaded from a server with Retrofit and cached, with a
 * retry view when nothing can be shown. loadAds chooses between the cache and a fetch. A cache
 * younger than the reload interval is shown at once; otherwise the server is queried, but only if
 * a cache exists or the device is online. The response goes to AdResponseParser and the load time
 * is saved. Whether the fetch succeeds or fails, displayAds then parses the cached slider category
 * into ads, marks the installed apps and binds a new adapter.
 */
package com.melveren.beats.activity;

import androidx.appcompat.app.AppCompatActivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import app.model.AdItem;
import app.parser.AdResponseParser;
import app.video.maker.util.AppConstants;
import app.util.AppLogger;
import app.util.AppUtils;
import app.video.maker.util.CategoryCache;
import app.util.PreferenceHelper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melveren.beats.application.MyApplication;
import com.melveren.beats.network.RetrofitApiClient;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MoreAppActivity extends AppCompatActivity {
    public RecyclerView adsRecycler;
    /**
     * Read by AdAdapter for its count and bindings; displayAds clears and refills the same list
     * object.
     */
    public ArrayList<AdItem> ads;
    public ImageView backButton;
    public Button retryButton;
    /**
     * Created in initAndLoad before loadAds runs, because loadAds reads the last load time from
     * it.
     */
    public PreferenceHelper preferences;
    public RelativeLayout loadingLayout;
    public LinearLayout retryLayout;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        MyApplication.initActivity(this);
        setContentView(R.layout.activity_more_app);
        bindViews();
        initAndLoad();
        setListeners();
    }

    public final void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadAds();
            }
        });
    }

    public final void bindViews() {
        backButton = (ImageView) findViewById(R.id.ivback);
        adsRecycler = (RecyclerView) findViewById(R.id.rvAds);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading_pager);
        retryLayout = (LinearLayout) findViewById(R.id.llRetry);
        retryButton = (Button) findViewById(R.id.btnRetry);
    }

    public final void loadAds() {
        if (CategoryCache.getMoreAppsJson() != null) {
            String currentTimeStampStr = String.valueOf(System.currentTimeMillis());
            String appAdListLoadTime = preferences.getString("pref_last_load_time_ads",
                    "1570007491990");
            Date date = new Date(Long.parseLong(currentTimeStampStr));
            Date dateCompare = new Date(Long.parseLong(appAdListLoadTime));
            // Minutes since the last successful fetch; for example, a difference of 1,800,000 ms
            // gives 30 minutes, and the cache is used only if that is below
            // adReloadIntervalMinutes.
            long diff = date.getTime() - dateCompare.getTime();
            long mins = TimeUnit.MILLISECONDS.toMinutes(diff);
            AppLogger.log("curTimeStamp", "Difference=>" + mins);
            // A recently loaded list is shown from the cache
            if (mins < MyApplication.adReloadIntervalMinutes) {
                displayAds();
                return;
            }
            else {
                // A stale cache still triggers a fetch, and the loading view stays up until
                // displayAds hides it.
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }
        else {
            // With no cache and no connection there is nothing to show, so the retry view appears
            // and no request is sent; when online, control falls through to the fetch.
            if (!AppUtils.isOnline(this)) {
                loadingLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
                return;
            }
        }
        fetchAdsFromServer();
    }

    public final void initAndLoad() {
        preferences = PreferenceHelper.getInstance(this);
        loadAds();
    }

    public final boolean isAppInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            // Ignore.
        }
        return false;
    }

    public final void displayAds() {
        // The string comes from the slider category, with AppConstants.DEFAULT_SLIDER passed as
        // the second argument; a null string shows the retry view instead of the list.
        String adsList = CategoryCache.getCategoryJson("slider", AppConstants.DEFAULT_SLIDER);
        if (adsList != null) {
            if (ads == null) {
                ads = new ArrayList<>();
            }
            ads.clear();
            // requireNonNull makes a null parse result throw rather than leave the list silently
            // empty.
            ads.addAll(Objects.requireNonNull(CategoryCache.parseMoreApps(adsList)));
            showAdList();
            retryLayout.setVisibility(View.GONE);
        }
        else {
            retryLayout.setVisibility(View.VISIBLE);
        }
        loadingLayout.setVisibility(View.GONE);
    }

    public final void fetchAdsFromServer() {
        // The request is enqueued asynchronously; on Android, Retrofit delivers the callbacks on
        // the main thread, so they can update views directly.
        RetrofitApiClient.getClient(this)
                .create(RetrofitApiClient.ApiInterface.class)
                .getBanner(AppConstants.BANNER_ID)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful()) {
                            try {
                                // The Gson tree is written out as text and parsed again as
                                // org.json, the form AdResponseParser takes.
                                JSONObject object = new JSONObject(
                                        new Gson().toJson(response.body()));
                                new AdResponseParser().parse(object,
                                        MoreAppActivity.this);
                                // The time is stored only after parsing succeeds, so a malformed
                                // response leaves the cache stale for the next check.
                                preferences.putString("pref_last_load_time_ads",
                                        String.valueOf(System.currentTimeMillis()));
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // displayAds runs whatever the outcome and shows the cached list if there
                        // is one, or else the retry view.
                        displayAds();
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        AppLogger.log("RetrofitResponce", "onFailure");
                        displayAds();
                    }
                });
    }

    /**
     * Each item's link is checked as a package name; an item whose link matches no installed
     * package is marked not installed.
     */
    public final void updateInstalledStatus() {
        for (int i = 0; i < ads.size(); i++) {
            if (isAppInstalled(ads.get(i).getLink(), this)) {
                ads.get(i).setInstalled(true);
            }
            else {
                ads.get(i).setInstalled(false);
            }
        }
    }

    public final void showAdList() {
        updateInstalledStatus();
        loadingLayout.setVisibility(View.GONE);
        // Each call sets a new adapter, so the list is redrawn from the current contents of ads.
        AdAdapter adapter = new AdAdapter();
        adsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adsRecycler.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-out animation is applied after super.onBackPressed has finished the activity.
        overridePendingTransition(R.anim.null_anim, R.anim.slide_out_right);
    }

    public class AdAdapter extends RecyclerView.Adapter<AdAdapter.AdViewHolder> {

        @Override
        public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_more_app, parent, false);
            return new AdViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AdViewHolder holder, int position) {
            AdItem ad = ads.get(position);
            Glide.with(MoreAppActivity.this).load(ad.getIconUrl())
                    .apply(new RequestOptions().placeholder(R.color.card_bg_color))
                    .into(holder.icon);
            // The listener captures this position's item, and each bind replaces it, so a recycled
            // holder never opens a stale link.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link opens with ACTION_VIEW in a new, cleared task; when no app can
                    // handle it, a toast is shown instead.
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getLink()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    try {
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException anfe) {
                        Toast.makeText(MoreAppActivity.this, getString(R.string.google_play_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // ads is null before the first display, which gives an empty list.
            return ads != null ? ads.size() : 0;
        }

        public class AdViewHolder extends RecyclerView.ViewHolder {
            public final ImageView icon;

            public AdViewHolder(View itemView) {
                super(itemView);
                this.icon = (ImageView) itemView.findViewById(R.id.imgApp);
            }
        }
    }
}
