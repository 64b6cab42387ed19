/*
 * Downloads and opens the theme bundles listed in the activity's offlineThemes list. Tapping a row
 * either starts a PRDownloader download or, if the bundle is already offline, unpacks it and sends
 * the found asset-bundle and audio paths to the Unity scene. Download callbacks write their state
 * into the list entry and rebind that row, so onBindViewHolder only has to read each item's flags.
 * prepareBundle reads the item's download, zip and unzip paths in that order and records the
 * chosen theme in the activity and MyApplication.
 */
package app.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.video.maker.model.BundleItem;
import app.video.maker.network.NetworkChecker;
import app.util.AppConfig;
import app.video.maker.util.AppConstants;
import app.util.AppLogger;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.request.DownloadRequest;
import com.melveren.beats.activity.UnityPlayerActivity;
import com.melveren.beats.application.MyApplication;
import com.melveren.beats.view.DonutProgress;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * Lists the entries of activity.offlineThemes. It shows download state per item and highlights
 * the one whose theme key equals activity.currentTheme.
 */
public class BundlePreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The activity owns offlineThemes and currentTheme, which are read on every bind. The adapter
     * keeps no list of its own, so any change to offlineThemes shows only after a notify call.
     */
    public UnityPlayerActivity activity;
    /**
     * Supplies the download directory that runDownload passes to PRDownloader.
     */
    public AppConfig fileUtils;

    public BundlePreviewAdapter(UnityPlayerActivity activity) {
        this.activity = activity;
        this.fileUtils = new AppConfig();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.preview_particle_bundle_item, parent, false);
        return new BundleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final BundleViewHolder holder = (BundleViewHolder) viewHolder;
        // position indexes activity.offlineThemes directly, the same list whose size getItemCount
        // returns.
        final BundleItem item = activity.offlineThemes.get(position);
        AppLogger.log("isAvailableOffline", item.isAvailableOffline() + "");
        // There are three states: offline shows neither view, downloading shows the ring at the
        // item's stored percent, and otherwise the download icon shows. Every branch sets both
        // views because recycled holders keep the previous row's visibility.
        if (item.isAvailableOffline()) {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
        } else {
            if (item.isDownloading()) {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.progressView.setProgress(item.getProgress());
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
            }

        }

        // Both branches set the selection for the same recycling reason. currentTheme must not be
        // null, as equals is called on it.
        if (activity.currentTheme.equals(item.getThemeKey())) {
            holder.thumbLayout.setSelected(true);
        } else {
            holder.thumbLayout.setSelected(false);
        }

        // Picasso shows a placeholder from randomPlaceholder until the thumbnail has loaded.
        RequestCreator requestCreator = Picasso.get().load(item.getThumbnailUrl());
        requestCreator.placeholder(randomPlaceholder());
        requestCreator.into(holder.thumbView);
        holder.titleView.setText(item.getName());

        // The listener captures the item and position of this bind and is replaced on the next
        // bind of this holder.
        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isAvailableOffline()) {
                    try {
                        // prepareBundle shows its own toast for IOException. This catch takes the
                        // rest, such as a NumberFormatException from parsing the image count.
                        prepareBundle(item);
                    } catch (Exception e) {
                        Toast.makeText(activity, "some thing Wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // bundleDownloadInProgress works as a one-download-at-a-time flag. It is set here before
                    // the download starts and cleared only in the completion and error callbacks.
                    // Until then, further taps on items that are not offline only show the wait
                    // toast.
                    if (!MyApplication.bundleDownloadInProgress) {
                        if (NetworkChecker.isOnline(activity)) {
                            // The flag is raised before runDownload, and the ring is shown at once
                            // rather than waiting for the onStartOrResume callback.
                            MyApplication.bundleDownloadInProgress = true;
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.progressView.setVisibility(View.VISIBLE);
                            runDownload(item, position);
                            // The download counter is sent as soon as the download is queued, not
                            // when it completes.
                            MyApplication.getInstance().sendThemeCounter(AppConstants.THEME_DOWNLOAD_COUNT_URL, String.valueOf(item.getId()));
                        } else {
                            Toast.makeText(activity, R.string.no_internet_con, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.please_wait_untill), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return activity.offlineThemes.size();
    }

    /**
     * Only caches the row's views; all displayed state comes from the BundleItem at bind time.
     */
    public class BundleViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        public TextView titleView;
        public RelativeLayout thumbLayout;
        public ImageView downloadIcon;
        public DonutProgress progressView;

        public BundleViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.tvCatName);
            thumbView = (ImageView) view.findViewById(R.id.ivThumb);
            thumbLayout = (RelativeLayout) view.findViewById(R.id.rvThumb);
            downloadIcon = (ImageView) view.findViewById(R.id.ivDownload);
            progressView = (DonutProgress) view.findViewById(R.id.donut_progress);
        }
    }

    public final void runDownload(final BundleItem item, final int pos) {
        // The file is written into fileUtils.getDownloadDir() under the name that
        // MyApplication.getFileName derives from the item's download path.
        DownloadRequest downloadRequest = PRDownloader.download(item.getDownloadUrl(), fileUtils.getDownloadDir(),
                MyApplication.getFileName(item.getDownloadPath())).build();
        downloadRequest.setOnStartOrResumeListener(new OnStartOrResumeListener() {
            @Override
            public void onStartOrResume() {
                // Progress is reset to 0 so the ring does not show a percent left over from an
                // earlier attempt.
                item.setDownloading(true);
                item.setAvailableOffline(false);
                activity.offlineThemes.get(pos).setProgress(0);
                // Both the captured item and the list entry at pos are updated, because
                // onBindViewHolder reads the list. The rows are redrawn by rebinding pos, as the
                // holder may show another item by the time a callback comes.
                activity.offlineThemes.get(pos).setDownloading(true);
                activity.offlineThemes.get(pos).setAvailableOffline(false);
                notifyItemChanged(pos);
            }
        });
        // The pause and cancel callbacks are empty, so neither clears bundleDownloadInProgress or
        // the item's downloading state.
        downloadRequest.setOnPauseListener(new OnPauseListener() {
            @Override
            public void onPause() {
            }
        });
        downloadRequest.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel() {
            }
        });
        downloadRequest.setOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgress(Progress progress) {
                // The byte count is multiplied by 100 as a long before dividing, so the percent is
                // truncated, not rounded. For example, 512000 of 2048000 bytes gives 51200000 /
                // 2048000 = 25.
                final long progressPercent = progress.currentBytes * 100L / progress.totalBytes;
                AppLogger.log("PrProgress", progressPercent + "");
                AppLogger.log("OnProgressListener", "currentBytes :-  " + progress.currentBytes + "  totalBytes :-  " + progress.totalBytes);
                activity.offlineThemes.get(pos).setDownloading(true);
                activity.offlineThemes.get(pos).setAvailableOffline(false);
                activity.offlineThemes.get(pos).setProgress((int) (progressPercent));
                // Every progress event rebinds the row so the ring follows the stored percent.
                notifyItemChanged(pos);

            }
        });
        downloadRequest.start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                AppLogger.log("OnProgressListener", "Complete");
                // Clearing the flag lets other items start downloading. After the rebind, the row
                // shows neither the icon nor the ring.
                MyApplication.bundleDownloadInProgress = false;
                item.setDownloading(false);
                item.setAvailableOffline(true);
                activity.offlineThemes.get(pos).setDownloading(false);
                activity.offlineThemes.get(pos).setAvailableOffline(true);
                notifyItemChanged(pos);
            }

            @Override
            public void onError(Error error) {
                AppLogger.log("OnProgressListener", "Error");
                // On error the item goes back to the not-downloaded state and shows the download
                // icon again. Its last percent stays stored but is not displayed.
                MyApplication.bundleDownloadInProgress = false;
                item.setDownloading(false);
                item.setAvailableOffline(false);
                activity.offlineThemes.get(pos).setDownloading(false);
                activity.offlineThemes.get(pos).setAvailableOffline(false);
                notifyItemChanged(pos);
            }
        });


    }

    /**
     * Returns at once when the tapped bundle is already the current theme, so nothing is unpacked
     * or resent to Unity.
     */
    public final void prepareBundle(final BundleItem dpbundle) {
        if (activity.currentTheme.equals(dpbundle.getThemeKey()))
            return;
        // currentTheme is set only once the files are found, so a failed try can be tapped again.
        // An IOException below ends it with the same toast as the click handler's.
        File bundle = new File(dpbundle.getZipPath());
        // If the zip is missing, it is copied from the download path and then unzipped. If the zip
        // exists, it is unzipped only when the unzip folder is missing, so an existing folder is
        // reused as it is.
        if (!bundle.exists()) {
            try {
                AppConfig.copyFile(activity, new File(dpbundle.getDownloadPath()), bundle);
                AppConfig.unzip(new File(dpbundle.getZipPath()), new File(dpbundle.getUnzipPath()));
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(activity, "some thing Wrong", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            File unzipFile = new File(dpbundle.getUnzipPath());
            if (!unzipFile.exists()) {
                try {
                    AppConfig.unzip(new File(dpbundle.getZipPath()), new File(dpbundle.getUnzipPath()));

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "some thing Wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // The bundle's files are expected in a subfolder named after the bundle inside the unzip
        // path. If that folder is missing, files is null and both paths stay empty. When several
        // files match, the last one listed wins.
        final File dir = new File(dpbundle.getUnzipPath() + File.separator + dpbundle.getName());
        String path = "";
        String mp3path = "";
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".mp3") || file.getName().endsWith(".wav")) {
                    mp3path = file.getAbsolutePath();
                }
                if (file.getName().endsWith(".unity3d")) {
                    path = file.getAbsolutePath();
                }
            }
            AppLogger.log("finalString", mp3path + "?" + path);
        }

        // For example, /x/Rose/rose_fx.unity3d gives the key rose_fx.
        String keyString = getFileNameWithoutExtension(path);
        activity.currentTheme = dpbundle.getThemeKey();
        // Integer.valueOf throws NumberFormatException for a non-numeric image count; the click
        // handler's catch shows the toast.
        MyApplication.templateImageCount = Integer.valueOf(dpbundle.getImageCount());
        MyApplication.getInstance().themeSongPath = mp3path;
        // The fields are joined with "?". With an empty remoteTagValue the message is
        // key?path?mp3path?? and otherwise key?path. The audio path is also kept separately in
        // themeSongPath.
        if (MyApplication.getInstance().remoteTagValue.equals("")) {
            MyApplication.getInstance().assetBundleMessage = keyString + "?" +
                    path + "?" + mp3path + "??";
        } else {
            MyApplication.getInstance().assetBundleMessage = keyString + "?" + path;
        }
        // UnitySendMessage calls the DownloadAssetBundle method on the Unity object named
        // AssetBundle, passing the message string.
        UnityPlayer.UnitySendMessage("AssetBundle", "DownloadAssetBundle", MyApplication.getInstance().assetBundleMessage);
        // A full refresh is needed because the highlight moves from the old theme's row to this
        // one.
        notifyDataSetChanged();

    }

    /**
     * Creates a new Random on each call and picks a uniformly random index into placeholderColors.
     */
    public ColorDrawable randomPlaceholder() {
        Random rnum = new Random();
        int index = rnum.nextInt(placeholderColors.length);
        return placeholderColors[index];
    }

    public ColorDrawable placeholderColors[] = {new ColorDrawable(Color.parseColor("#444444")),
            new ColorDrawable(Color.parseColor("#444444")), new ColorDrawable(Color.parseColor("#444444")),
            new ColorDrawable(Color.parseColor("#444444")), new ColorDrawable(Color.parseColor("#444444")),
            new ColorDrawable(Color.parseColor("#444444")), new ColorDrawable(Color.parseColor("#444444")),
            new ColorDrawable(Color.parseColor("#444444"))};

    /**
     * Strips everything up to the last "/" and then the last extension, so a/b/c.unity3d gives c.
     * With no slash, lastIndexOf gives -1 and the whole name is kept.
     */
    public final String getFileNameWithoutExtension(String file) {
        String fixed = file.substring(file.lastIndexOf("/") + 1);
        int pos = fixed.lastIndexOf(".");
        fixed = fixed.substring(0, pos);
        return fixed;
    }
}
