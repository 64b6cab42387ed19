/*
 * Builds the saved-status folder path from external storage and the app folder name. It copies a
 * file there byte by byte under its own name, overwriting any earlier copy of the same name.
 */
package app.statussaver.util;

import android.os.Environment;

import com.melveren.beats.application.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a status file into the app's "Whatsapp Status Saver" folder under the same name.
 */
public class FileSaver {

    public static File getSavedFolder() {
        return new File(Environment.getExternalStorageDirectory().toString() + File.separator + MyApplication.appFolderName + "/Whatsapp Status Saver");
    }

    public static File saveFile(File source) {
        File folder = getSavedFolder();
        // The folder is created on every save, so the first save also works when the folder does
        // not exist yet.
        folder.mkdirs();
        File target = new File(folder, source.getName());
        // Both streams close when the block ends. An IOException is only printed and the target is
        // still returned, so the result does not show whether the copy completed.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return target;
    }
}
