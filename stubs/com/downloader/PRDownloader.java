// Stand-in for PRDownloader (not on Maven Central): starts a download request of a URL into a file.
package com.downloader;

public class PRDownloader {

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
