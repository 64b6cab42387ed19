/*
 * Creating a SongDownloader starts it: the constructor resolves the url, tells the fragments the
 * song is downloading and runs the task on the thread pool. doInBackground streams the response
 * into a ".part" file beside the target and renames it on completion, publishing percentages that
 * onProgressUpdate passes to the fragments on the main thread. onPostExecute clears
 * MyApplication.songDownloadInProgress and tells the fragments whether the file arrived, keyed by
 * the song's path.
 */
package app.network;

import android.os.AsyncTask;

import com.melveren.beats.activity.SongOnlineActivity;
import com.melveren.beats.application.MyApplication;
import com.melveren.beats.network.RetrofitApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.song.Song;

/**
 * Downloads one song of the content server into its file and shows the progress in the song
 * tabs; ends the app's single song download, whatever the outcome.
 */
public class SongDownloader extends AsyncTask<Void, Integer, Boolean> {

    public Song song;
    public SongOnlineActivity activity;
    public String url;

    public SongDownloader(Song song, SongOnlineActivity activity) {
        this.song = song;
        this.activity = activity;
        // A relative url is one of the content server's own paths.
        this.url = RetrofitApiClient.getClient(activity).baseUrl().resolve(song.url).toString();
        activity.notifyFragmentsSong(song.name, song.getPath());
        // The thread pool lets this run alongside other AsyncTasks instead of queueing behind them
        // on the default serial executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public Boolean doInBackground(Void... params) {
        File target = new File(song.getPath());
        // Writing to ".part" means the target path exists only once the whole file is in, which is
        // what Song's downloaded check looks for.
        File part = new File(song.getPath() + ".part");
        target.getParentFile().mkdirs();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any answer other than 200 fails before the ".part" file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // -1 when the server sends no length; progress is then not published.
            long length = connection.getContentLength();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (length > 0) {
                        // 3000000 of 6000000 bytes gives 50.
                        publishProgress((int) (done * 100 / length));
                    }
                }
            }
            // The rename's result is the download's result.
            return part.renameTo(target);
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partial file so a failed download leaves nothing behind.
            part.delete();
            return false;
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        activity.updateFragmentsProgress(song.getPath(), values[0]);
    }

    @Override
    public void onPostExecute(Boolean success) {
        // Cleared on the main thread after every outcome, so a new song download can start.
        MyApplication.songDownloadInProgress = false;
        if (success) {
            activity.notifyFragmentsItem(song.getPath());
        } else {
            activity.notifyFragmentsStatus(song.getPath());
        }
    }
}
