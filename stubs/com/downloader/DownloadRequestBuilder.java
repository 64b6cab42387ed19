// Stand-in for PRDownloader's request builder (the library is not on Maven Central).
package com.downloader;

import com.downloader.request.DownloadRequest;

public class DownloadRequestBuilder {
    private final String url;
    private final String dirPath;
    private final String fileName;

    DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest build() {
        return new DownloadRequest(url, dirPath, fileName);
    }
}
