/*
 * Shares a list of status file paths in one chooser. Each path becomes a content URI from the
 * FileProvider whose authority is the package name. The MIME type is picked from the file endings
 * seen. The chooser starts from the given activity with read permission granted on every URI.
 */
package app.status.saver.whatsapp.share;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Sends several status files in one ACTION_SEND_MULTIPLE through the app's FileProvider.
 */
public class ShareUtils {

    public static void shareFiles(AppCompatActivity activity, ArrayList<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        boolean videos = false;
        boolean images = false;
        for (String path : paths) {
            uris.add(FileProvider.getUriForFile(activity, activity.getPackageName(), new File(path)));
            // Only an .mp4 ending, checked case-insensitively, marks a video; any other file
            // counts as an image.
            if (path.toLowerCase().endsWith(".mp4")) {
                videos = true;
            } else {
                images = true;
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(videos && images ? "*/*" : videos ? "video/mp4" : "image/jpeg");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_to_msg));
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to_msg)));
    }
}
