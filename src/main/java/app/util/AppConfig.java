package app.util;

import android.content.Context;

import com.melveren.beats.application.MyApplication;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * App file helpers: the key of the bundled Blowfish assets, the download folder, copy and unzip.
 */
public class AppConfig {
    /** Folder under the app folder that holds the trimmed song (temp.mp3). */
    public static String musicFolder = ".music";

    public AppConfig() {
    }

    /** The app's own key of its encrypted bundled assets (Blowfish, key = these bytes). */
    public static String getCipherKey(Context context) {
        return context.getString(R.string.cipher_key);
    }

    /** Folder the bundle zips are downloaded to. */
    public String getDownloadDir() {
        File dir = new File(MyApplication.appFolderPath, ".download");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Writes the first file of the downloaded archive src to dest. */
    public static void extractFile(Context context, File src, File dest) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(src))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    write(in, dest);
                    return;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyFile(Context context, File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            write(in, dst);
        }
    }

    /** Unpacks every entry of zip under destDir, keeping the folders of the archive. */
    public static void unzip(File zip, File destDir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                if (entry.isDirectory()) out.mkdirs();
                else write(in, out);
            }
        }
    }

    /** Writes the rest of in to dest, making its folder. */
    public static void write(InputStream in, File dest) throws IOException {
        if (dest.getParentFile() != null) dest.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        }
    }
}
