/*
 * The constructor starts the download at once and requires the context to be a UnityPlayerActivity
 * with its download dialog, progress view and theme adapter. The file is saved in AppConfig's
 * download directory under the file name of the item's download path. Both outcomes dismiss the
 * dialog; only success marks the theme offline and redraws the theme list.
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

import app.util.AppConfig;
import app.video.maker.model.BundleItem;

/**
 * Downloads a theme's zip to its download path, showing the progress in the editor's download
 * dialog; when done the theme is on the device and its card is rebound.
 */
public class ThemeDownloader {

    public ThemeDownloader(final BundleItem item, Context context) {
        final UnityPlayerActivity activity = (UnityPlayerActivity) context;
        PRDownloader.download(item.getDownloadUrl(), new AppConfig().getDownloadDir(), MyApplication.getFileName(item.getDownloadPath())).build()
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // 100f makes this float division, so 1536 of 4096 bytes shows as 37.5
                        // rather than 37.
                        activity.downloadProgress.setProgress(progress.currentBytes * 100f / progress.totalBytes);
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        item.setAvailableOffline(true);
                        activity.downloadDialog.dismiss();
                        activity.themeAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Error error) {
                        // On failure the item stays unavailable offline and the list is not
                        // redrawn.
                        activity.downloadDialog.dismiss();
                    }
                });
    }
}
