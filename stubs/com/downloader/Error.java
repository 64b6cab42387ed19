// Stand-in for PRDownloader's Error (the library is not on Maven Central): why a download failed.
package com.downloader;

public class Error {
    public final String message;

    public Error(String message) {
        this.message = message;
    }
}
