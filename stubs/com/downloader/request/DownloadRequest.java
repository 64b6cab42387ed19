// Stand-in for PRDownloader's DownloadRequest (the library is not on Maven Central): downloads the
// URL with OkHttp on a background thread into dirPath/fileName and reports to the listeners on the
// main thread.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadRequest {
    private static final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;

    public DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    /**
     * Ignored: PRDownloader calls this listener on pause, which this stub never does.
     */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    /**
     * Ignored as well; PRDownloader calls this listener on cancel.
     */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(final OnDownloadListener listener) {
        // Called at once on the caller's thread, and every start downloads from byte zero, while
        // PRDownloader works on its own executor and resumes a left-over temp file.
        if (onStartOrResumeListener != null) onStartOrResumeListener.onStartOrResume();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File temp = new File(dirPath, fileName + ".temp");
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    long total = response.body().contentLength();
                    long current = 0;
                    new File(dirPath).mkdirs();
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            final Progress progress = new Progress(current, total);
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (onProgressListener != null) onProgressListener.onProgress(progress);
                                }
                            });
                        }
                    }
                    if (!temp.renameTo(new File(dirPath, fileName))) throw new IOException("Cannot rename " + temp);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadComplete();
                        }
                    });
                } catch (final IOException e) {
                    temp.delete();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(new Error(e.toString()));
                        }
                    });
                }
            }
        }).start();
        // Just the URL's hash, unlike PRDownloader, whose id also covers the folder and file name.
        return url.hashCode();
    }
}
