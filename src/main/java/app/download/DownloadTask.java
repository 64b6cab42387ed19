/*
 * The constructor starts the download straight away and requires the context to be a
 * UnityPlayerActivity, whose particleAdapter and particleItems it drives. Progress is stored in
 * the item as a percentage and the list is redrawn on each update. On success the zip is unpacked
 * to the item's local path, the item is marked available, and it is applied as the current
 * particle if it is still listed and not locked. On error the item is only marked unavailable.
 */
package app.download;

import android.content.Context;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.melveren.beats.activity.UnityPlayerActivity;
import com.melveren.beats.application.MyApplication;

import java.io.File;

import app.util.AppConfig;
import app.video.maker.model.AssetBundleItem;

/**
 * Downloads a particle bundle's zip, unpacks it to the bundle's file and applies it when it is free.
 * Clears the editor's one-download lock (particleDownloadInProgress) when it ends.
 */
public class DownloadTask {

    public DownloadTask(final AssetBundleItem item, final Context context) {
        final UnityPlayerActivity activity = (UnityPlayerActivity) context;
        File zip = new File(item.getZipPath());
        PRDownloader.download(item.getDownloadUrl(), zip.getParent(), zip.getName()).build()
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // A percentage of the bytes so far: 512000 of 2048000 bytes gives 25.
                        item.setProgress((int) (progress.currentBytes * 100 / progress.totalBytes));
                        activity.particleAdapter.notifyDataSetChanged();
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Unpacking comes before finish(true), so the item is marked available
                        // only once its files are in place.
                        AppConfig.extractFile(context, new File(item.getZipPath()), new File(item.getLocalPath()));
                        finish(true);
                        // indexOf gives -1 when the item is no longer in the list; locked items
                        // are unpacked but never applied automatically.
                        int position = activity.particleItems.indexOf(item);
                        if (position >= 0 && !item.isLocked()) {
                            // Built in the same "themeId, separator, local path" form the adapter
                            // keeps in selectedPath.
                            String particle = item.getThemeId() + MyApplication.listSeparator + item.getLocalPath();
                            activity.particleAdapter.selectedPath = particle;
                            activity.particleAdapter.changeParticle(particle, position, item);
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        finish(false);
                    }

                    // Shared by both outcomes: clears the downloading state, sets availability to
                    // the result and releases the lock so another particle can be downloaded.
                    private void finish(boolean downloaded) {
                        item.setDownloading(false);
                        item.setAvailable(downloaded);
                        activity.particleDownloadInProgress = false;
                        activity.particleAdapter.notifyDataSetChanged();
                    }
                });
    }
}
