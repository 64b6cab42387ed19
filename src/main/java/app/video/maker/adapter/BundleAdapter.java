/*
 * Binds the main activity's template list into a grid, where each row shows its name, thumbnail,
 * download icon and progress bar from the item's own flags. A tap opens photo selection for a
 * template already on the device. Otherwise it starts a PRDownloader download, guarded by
 * MyApplication's single-download flag and a connectivity check. Download callbacks update the
 * item and redraw the whole list. Opening the gallery sets static MyApplication state and finishes
 * the main activity.
 */
package app.video.maker.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppConfig;
import app.video.maker.model.BundleItem;
import app.video.maker.network.NetworkChecker;

import com.bumptech.glide.Glide;
import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.melveren.beats.activity.MainActivity;
import com.melveren.beats.activity.UnityPlayerActivity;
import com.melveren.beats.application.MyApplication;
import com.melveren.beats.foldergallery.activity.MainGallaryActivity;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;
import com.unity3d.player.UnityPlayer;


/**
 * The home grid of video templates (MainActivity.videoItems): a template on the device is made
 * current and photo selection opens; any other is downloaded first, showing its progress.
 */
public class BundleAdapter extends RecyclerView.Adapter<BundleAdapter.BundleViewHolder> {

    /**
     * Binding and getItemCount read activity.videoItems directly, so any change to that list needs
     * a notify call before it shows.
     */
    public MainActivity activity;

    public BundleAdapter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public BundleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BundleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_template, parent, false));
    }

    @Override
    public void onBindViewHolder(final BundleViewHolder holder, int position) {
        final BundleItem item = activity.videoItems.get(position);
        holder.nameView.setText(item.getName());
        Glide.with(activity).load(item.getThumbnailUrl()).placeholder(R.color.card_bg_color).into(holder.thumbView);
        // The icon shows only for a template that is neither on the device nor downloading. For
        // example, offline false with downloading true hides the icon and shows the bar.
        holder.downloadIcon.setVisibility(item.isAvailableOffline() || item.isDownloading() ? View.GONE : View.VISIBLE);
        holder.progressView.setVisibility(item.isDownloading() ? View.VISIBLE : View.GONE);
        holder.progressView.setProgress(item.getProgress());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: on-device first, then the single-download guard, then
                // connectivity. Only when all of them pass is the flag set and the download
                // started.
                if (item.isAvailableOffline()) {
                    try {
                        // Any exception from preparing the bundle or opening the gallery, such as
                        // a null unityActivity, ends in a toast instead of a crash.
                        MyApplication.unityActivity.bundlePreviewAdapter.prepareBundle(item);
                        openGallery(item);
                    } catch (Exception e) {
                        Toast.makeText(activity, "some thing Wrong", Toast.LENGTH_SHORT).show();
                    }
                } else if (MyApplication.bundleDownloadInProgress) {
                    Toast.makeText(activity, activity.getString(R.string.please_wait_untill), Toast.LENGTH_LONG).show();
                } else if (!NetworkChecker.isOnline(activity)) {
                    Toast.makeText(activity, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
                } else {
                    // The flag is set before the download starts, so taps on any other row are
                    // refused until the completion or error callback clears it.
                    MyApplication.bundleDownloadInProgress = true;
                    download(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return activity.videoItems.size();
    }

    public void download(final BundleItem item) {
        // The flags change the row at once: downloading hides the icon and shows the bar at 0.
        item.setDownloading(true);
        item.setProgress(0);
        notifyDataSetChanged();
        // The zip goes to the app's .download folder under the name that MyApplication.getFileName
        // returns for the item's download path.
        PRDownloader.download(item.getDownloadUrl(), new AppConfig().getDownloadDir(), MyApplication.getFileName(item.getDownloadPath()))
                .build()
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // A total of 0 or less would divide by zero, so those updates are skipped.
                        // Multiplying as long first keeps the percentage whole-number exact; for
                        // example, 512 of 2048 bytes gives 25.
                        if (progress.totalBytes > 0) {
                            item.setProgress((int) (progress.currentBytes * 100L / progress.totalBytes));
                            // Every progress event redraws the whole list, not just this row.
                            notifyDataSetChanged();
                        }
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Both callbacks clear the global flag first so another template can be
                        // downloaded. Only completion marks the item as on the device.
                        MyApplication.bundleDownloadInProgress = false;
                        item.setDownloading(false);
                        item.setAvailableOffline(true);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Error error) {
                        MyApplication.bundleDownloadInProgress = false;
                        item.setDownloading(false);
                        item.setAvailableOffline(false);
                        notifyDataSetChanged();
                        Toast.makeText(activity, "Please Retry Again", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /** As the home slideshow button, for this template: the shared state, then photo selection. */
    public void openGallery(BundleItem item) {
        MyApplication.getInstance().initialized = true;
        // The crop ad loads only when the Unity activity exists, but the message below goes
        // through UnityPlayer's static API in either case.
        if (MyApplication.unityActivity != null) {
            MyApplication.unityActivity.loadPhotoCropAd();
        }
        UnityPlayer.UnitySendMessage("SelectImage", "buttonEnableDisable", "2");
        // Size type and video type come from this template; every other flag here is set the same
        // way for any template.
        MyApplication.sizeType = item.getSizeType();
        MyApplication.isDefaultTemplate = false;
        MyApplication.firstSelection = true;
        MyApplication.interstitialPending = true;
        MyApplication.cacheEnabled = true;
        MyApplication.videoType = item.getVideoType();
        UnityPlayerActivity.selectedParticleCategory = "Default";
        // The previous photo selection and crop list are cleared so the gallery starts empty.
        MyApplication.getInstance().getSelectedImages().clear();
        MyApplication.cropItems.clear();
        Intent intent = new Intent(activity, MainGallaryActivity.class);
        // Crop size and image count are taken from MyApplication as they stand, not from this
        // item.
        intent.putExtra("CropSize", MyApplication.cropSize);
        intent.putExtra("NoOfImages", MyApplication.templateImageCount);
        activity.startActivity(intent);
        // Finishing the main activity keeps it from staying under the gallery in the back stack.
        activity.finish();
    }

    public class BundleViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        public TextView nameView;
        public ImageView downloadIcon;
        public ProgressBar progressView;

        public BundleViewHolder(View view) {
            super(view);
            thumbView = (ImageView) view.findViewById(R.id.ivThumb);
            nameView = (TextView) view.findViewById(R.id.tvCatName);
            downloadIcon = (ImageView) view.findViewById(R.id.ivDownload);
            progressView = (ProgressBar) view.findViewById(R.id.pbDownload);
        }
    }
}
