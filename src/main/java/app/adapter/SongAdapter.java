/*
 * Lists the audio clips of one song source in a searchable RecyclerView, drives preview playback
 * through the hosting SongLocalActivity, and turns the chosen clip into a trimmed temp.mp3 in the
 * app's music folder. Rows read and write the activity's static selection and playback state. The
 * use button trims the range SongLocalActivity.startTime to endTime. On Android 10 and later this
 * runs through AudioEditor in TrimTask; earlier versions run an ffmpeg process in FfmpegTask or
 * ConvertTask. Each task shows a blocking dialog. On a non-empty output file it hands the path to
 * the Unity player and finishes the activities.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melveren.beats.activity.SongLocalActivity;
import com.melveren.beats.application.MyApplication;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.audio.AudioEditor;
import app.audio.AudioTimeConverter;
import app.data.SongSource;
import app.ffmpeg.FfmpegBinary;
import app.ffmpeg.ProcessUtil;
import app.model.AudioClip;
import app.util.AppConfig;
import app.util.AppLogger;

public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * These are shared by every instance. After a successful trim, each of the three tasks sets
     * selectedState to 0 and both marker indexes to -1.
     */
    public static int selectedState = -1;
    public static int startMarkerIndex = -1;
    public static int endMarkerIndex = -1;
    /**
     * One dialog field is shared by all three tasks. Each onPreExecute replaces it, and its
     * onPostExecute dismisses whatever is stored here.
     */
    public Dialog progressDialog;
    public TextView progressText;
    public Context context;
    public SongLocalActivity activity;
    /**
     * musicList holds this source's clips, filteredList is what the rows show, and allMusic is
     * what a non-empty search scans.
     */
    public List<AudioClip> musicList;
    public List<AudioClip> filteredList;
    public List<AudioClip> allMusic;
    public SongSource songSource;
    public AudioEditor audioEditor = null;
    /**
     * Built by trimAudioWithFfmpeg and read by FfmpegTask when it runs. ConvertTask gets the
     * command through its constructor instead.
     */
    public String[] ffmpegCommand;
    /**
     * convertToMp3 reads this field rather than building the path, so it must be set before that
     * method is called.
     */
    public String outputPath;
    /**
     * Eight pastel colours; one is picked at random for each row bind.
     */
    public String[] colorPalette = new String[]{"#BCC2E6", "#A7D9D6", "#EBC7D3", "#DCB5E4", "#A6CAD8", "#D1D9A6", "#A7D7D9", "#A6D9B0"};

    public SongAdapter(SongSource songSource, Context activityContext, Context context) {
        this.songSource = songSource;
        this.activity = (SongLocalActivity) activityContext;
        this.context = context;
        // This source's clips are looked up in the activity's songLists by songSource.getKey().
        this.musicList = this.activity.songLists.get(songSource.getKey());
        this.allMusic = activity.allSongs;
        AppLogger.debug("SongNativeAd", "Obj created fot Native Template");
        // filteredList starts as a separate copy, so publishing a filter result replaces it
        // without touching musicList.
        this.filteredList = new ArrayList<>();
        for (int i = 0; i < this.musicList.size(); i++) {
            this.filteredList.add(this.musicList.get(i));
        }
    }

    public static SongLocalActivity getActivity(SongAdapter songAdapter) {
        return songAdapter.activity;
    }

    /**
     * Formats as hours:minutes:seconds. Seconds are total seconds minus the whole minutes. For
     * example, 3725000 ms gives 1 h, 62 % 60 = 2 min, and 3725 − 3720 = 5 s, so "01:02:05".
     * Milliseconds are dropped.
     */
    public String formatDuration(long millis) {
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis), TimeUnit.MILLISECONDS.toMinutes(millis) % 60, TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * A new Random on each call means a row's colour can change every time it is rebound.
     */
    public String randomColor() {
        return this.colorPalette[new Random().nextInt(this.colorPalette.length)];
    }

    @Override
    public int getItemCount() {
        // Only the log uses musicList; the count comes from filteredList, which is the list the
        // rows bind to.
        StringBuilder sb = new StringBuilder();
        sb.append("MusicDatas.size() = ");
        sb.append(this.musicList.size());
        AppLogger.debug("EPEP", sb.toString());
        return this.filteredList.size();
    }

    // each row gets its own view type
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        // Filter runs performFiltering on a worker thread and publishResults on the main thread.
        return new Filter() {
            @SuppressLint("DefaultLocale")
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                List<AudioClip> list;
                String query = charSequence.toString();
                // An empty query restores this source's own list, not a copy. Any other query
                // scans allMusic across all sources with a case-insensitive substring match, so
                // "rain" matches "Summer Rain".
                if (query.isEmpty()) {
                    list = musicList;
                } else {
                    list = new ArrayList<>();
                    for (AudioClip audioClip : allMusic) {
                        if (audioClip.getName().toLowerCase().contains(query.toLowerCase())) {
                            list.add(audioClip);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = list;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swapping the list and redrawing every row shows the new result.
                filteredList = (ArrayList) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final SongViewHolder viewHolder = (SongViewHolder) holder;
        // Positions index the current filter result, so the same position can mean a different
        // clip after a search.
        final AudioClip audioClip = filteredList.get(position);
        viewHolder.musicEndTime.setText(formatDuration(audioClip.getDuration()));
        viewHolder.imageContent.setCardBackgroundColor(Color.parseColor(randomColor()));
        // The search entry gets a fixed drawable and the label "Search", and its branch attaches
        // no click listeners.
        if (audioClip.isSearch()) {
            viewHolder.imageContent.setBackground(ContextCompat.getDrawable(activity, R.drawable.search_background_music));
            viewHolder.musicName.setText("Search");
        } else {
            viewHolder.musicName.setText(audioClip.getName());
            if (!audioClip.isSearch()) {
                // In the first source, when no clip is selected yet (id 0), the first filtered
                // clip's id becomes the selection so that row is drawn as selected.
                if (songSource.getIndex() == 0 && SongLocalActivity.selectedSongId == 0) {
                    SongLocalActivity.selectedSongId = filteredList.get(0).getId();
                }
                // Selection is matched by clip id, not by position, so the highlighted row follows
                // the clip through filtering.
                if (SongLocalActivity.selectedSongId != filteredList.get(position).getId()) {
                    viewHolder.imageContent.setSelected(false);
                    AppLogger.debug("checkkkkk", "setSelected(false)");
                    viewHolder.useMusicText.setBackground(ContextCompat.getDrawable(context, R.drawable.row_song_bg));
                    viewHolder.playPauseImage.setImageResource(R.drawable.ic_play);
                } else {
                    AppLogger.debug("checkkkkk", "setSelected(true)");
                    viewHolder.useMusicText.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradiant_use_selected));
                    viewHolder.playPauseImage.setImageResource(R.drawable.ic_pause);
                    viewHolder.imageContent.setSelected(true);
                }
            }
            viewHolder.useMusicText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Android 10 (API 29) and later trim in process with AudioEditor; earlier
                    // versions run the ffmpeg binary.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        cropAudioWithEditor(position);
                    } else {
                        trimAudioWithFfmpeg(position);
                    }
                }
            });
            viewHolder.imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!audioClip.isSearch()) {
                        // Tapping a row that is already selected only toggles playback. The icon
                        // is then set from the activity's new playing state.
                        if (viewHolder.imageContent.isSelected()) {
                            getActivity(SongAdapter.this).togglePlayPause();
                            viewHolder.playPauseImage.setImageResource(getActivity(SongAdapter.this).isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
                            return;
                        }
                        viewHolder.imageContent.setSelected(true);
                        // If this exact category and position is already playing, the selected
                        // look is restored without restarting the song.
                        if (SongLocalActivity.playingCategory == songSource.getIndex()) {
                            AppLogger.debug("DDDUUUUU", "vvvvvvvvvvv");
                            if (SongLocalActivity.playingPosition == position) {
                                AppLogger.debug("DDDUUUUU", "vvvvvvvvvvv1111");
                                viewHolder.imageContent.setSelected(true);
                                viewHolder.useMusicText.setBackground(ContextCompat.getDrawable(SongAdapter.this.context, R.drawable.btn_gradiant_use_selected));
                                viewHolder.playPauseImage.setImageResource(getActivity(SongAdapter.this).isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
                                return;
                            }
                        }
                        // Any other row stops the current song and plays this clip. Every row is
                        // then rebound so each one recomputes its selected look against
                        // SongLocalActivity.selectedSongId.
                        getActivity(SongAdapter.this).stopSong();
                        getActivity(SongAdapter.this).playSong(filteredList.get(position), position);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        try {
            return new SongViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_local_song, viewGroup, false));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void trimAudioWithFfmpeg(int position) {
        AppLogger.debug("DDD", "actionDone() called");
        // A clip must be playing in the activity; otherwise a toast asks the user to select music
        // first. Unlike cropAudioWithEditor, this path has no minimum-length check.
        if (filteredList == null || !activity.isPlaying()) {
            AppLogger.debug("DDD", "this.musicRes == null");
            Toast.makeText(context, context.getString(R.string.first_sel_music), Toast.LENGTH_SHORT).show();
            return;
        }
        AppLogger.debug("DDD", "this.musicRes != null");
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + MyApplication.appFolderName + File.separator + AppConfig.musicFolder);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Any earlier temp.mp3 is deleted first, so stale output can't pass the
        // exists-and-non-empty check in onPostExecute.
        outputPath = Environment.getExternalStorageDirectory() + File.separator + MyApplication.appFolderName + File.separator + AppConfig.musicFolder + File.separator + "temp.mp3";
        File tempFile = new File(outputPath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        // The extension is taken from the last dot, and only a lowercase ".mp3" suffix takes the
        // stream-copy path. For example, "clip.MP3" gives ".MP3", so it is re-encoded through
        // convertToMp3.
        if (filteredList.get(position).getPath().substring(filteredList.get(position).getPath().lastIndexOf(".")).endsWith(".mp3")) {
            // -ss sets the start and -t the length, both as whole seconds through formatDuration.
            // For example, start 1500 and end 31500 give "-ss 00:00:01 -t 00:00:30". -acodec copy
            // keeps the audio without re-encoding, and -y overwrites the output.
            ffmpegCommand = new String[]{FfmpegBinary.getBinaryPath(context), "-i", filteredList.get(position).getPath(), "-ss", formatDuration(SongLocalActivity.startTime), "-t", formatDuration(SongLocalActivity.endTime - SongLocalActivity.startTime), "-acodec", "copy", "-y", outputPath};
            AppLogger.debug("tag", "Path : " + outputPath);
            new FfmpegTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }
        convertToMp3(filteredList.get(position).getPath(), SongLocalActivity.startTime, SongLocalActivity.endTime);
    }

    public final void convertToMp3(String inputPath, long startMillis, long endMillis) {
        // Re-encodes to MP3 at 320000 bit/s (-f mp3 -ab 320000) and drops any video stream (-vn).
        // The output goes to the outputPath field set by the caller.
        ffmpegCommand = new String[]{FfmpegBinary.getBinaryPath(activity), "-y", "-i", inputPath, "-ss", formatDuration(startMillis), "-t", formatDuration(endMillis - startMillis), "-f", "mp3", "-ab", "320000", "-vn", outputPath};
        new ConvertTask(ffmpegCommand, outputPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cropAudioWithEditor(int position) {
        if (filteredList == null || !activity.isPlaying()) {
            AppLogger.debug("DDD", "this.musicRes == null");
            Toast.makeText(context, context.getString(R.string.first_sel_music), Toast.LENGTH_SHORT).show();
        } else if (SongLocalActivity.endTime - SongLocalActivity.startTime < 10000) {
            Toast.makeText(context, "Please select minimum 10 second sound !", Toast.LENGTH_LONG).show();
        } else {
            // The listener only logs each progress fraction and always returns true.
            AudioEditor.ProgressListener listener = new AudioEditor.ProgressListener() {
                @Override
                public boolean reportProgress(double fraction) {
                    AppLogger.info("reportProgress", "" + fraction);
                    return true;
                }
            };
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + MyApplication.appFolderName + File.separator + AppConfig.musicFolder);
            if (!file.exists()) {
                file.mkdirs();
            }
            outputPath = Environment.getExternalStorageDirectory() + File.separator + MyApplication.appFolderName + File.separator + AppConfig.musicFolder + File.separator + "temp.mp3";
            File tempFile = new File(outputPath);
            if (tempFile.exists()) {
                tempFile.delete();
            }
            try {
                // If create throws, no task starts and the user is told the file is not supported.
                audioEditor = AudioEditor.create(filteredList.get(position).getPath(), listener);
                new TrimTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(context, "File not supported!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Trims through AudioEditor on a pool thread while a non-cancelable progress dialog blocks the
     * screen. Success is judged afterwards from the file itself.
     */
    public class TrimTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            AppLogger.debug("FROMSDDDD", "PRE");
            super.onPreExecute();
            try {
                progressDialog = new Dialog(context, R.style.DialogTheme_dark);
                progressDialog.setContentView(R.layout.auto_crop_dialog);
                progressDialog.setCancelable(false);
                progressText = progressDialog.findViewById(R.id.tv_progress_msg);
                progressText.setText(context.getString(R.string.please_wait_msg));
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                int sampleRate = audioEditor.getSampleRate();
                int samplesPerFrame = audioEditor.getSamplesPerFrame();
                // toSeconds truncates, so 12900 ms becomes 12.0 and the cut starts on a whole
                // second. The frame numbers come from AudioTimeConverter using the file's own
                // sample rate and samples per frame.
                double startSeconds = TimeUnit.MILLISECONDS.toSeconds(SongLocalActivity.startTime);
                double endSeconds = TimeUnit.MILLISECONDS.toSeconds(SongLocalActivity.endTime);
                int startFrame = AudioTimeConverter.secondsToFrames(startSeconds, sampleRate, samplesPerFrame);
                int endFrame = AudioTimeConverter.secondsToFrames(endSeconds, sampleRate, samplesPerFrame);
                // writeFile takes a start frame and a frame count, not an end frame.
                audioEditor.writeFile(new File(outputPath), startFrame, endFrame - startFrame);
            } catch (IOException ex) {
                ex.printStackTrace();
                // A failed write deletes the partial file, so onPostExecute reports "File not
                // supported!" rather than passing on a broken file.
                new File(outputPath).delete();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                AppLogger.debug("SelectMusic", "Android Call ");
                // Success is judged only by the output file existing with a non-zero length.
                if (!new File(outputPath).exists() || new File(outputPath).length() <= 0) {
                    Toast.makeText(getActivity(SongAdapter.this), "File not supported!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sends the output path to the Unity object "SelectMusic" through its
                // "GetSelectedMusicPath" method.
                UnityPlayer.UnitySendMessage("SelectMusic", "GetSelectedMusicPath", outputPath);
                selectedState = 0;
                endMarkerIndex = -1;
                startMarkerIndex = -1;
                if (getActivity(SongAdapter.this) != null) {
                    getActivity(SongAdapter.this).finish();
                }
                // Both the adapter's activity and the application's stored songLocalActivity are
                // finished.
                MyApplication.songLocalActivity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the ffmpegCommand field as a separate process behind the same blocking dialog, then
     * checks the output file.
     */
    public class FfmpegTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            AppLogger.debug("FROMSDDDD", "PRE");
            super.onPreExecute();
            try {
                progressDialog = new Dialog(context, R.style.DialogTheme_dark);
                progressDialog.setContentView(R.layout.auto_crop_dialog);
                progressDialog.setCancelable(false);
                progressText = progressDialog.findViewById(R.id.tv_progress_msg);
                progressText.setText(context.getString(R.string.please_wait_msg));
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(ffmpegCommand);
                // Each pass reads the process's stderr to its end, logging every line, and repeats
                // until ProcessUtil reports the process done. Draining stderr keeps its pipe from
                // filling while ffmpeg writes progress.
                while (!ProcessUtil.isProcessCompleted(process)) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        AppLogger.verbose("FROMSDDDD", "line : " + readLine);
                    }
                }
                AppLogger.debug("FROMSDDDD", "isProcessCompleted");
            } catch (IOException e) {
                AppLogger.debug("FROMSDDDD", "IOException : " + e.toString());
                e.printStackTrace();
            } catch (Throwable th) {
                AppLogger.debug("FROMSDDDD", "finally");
                ProcessUtil.destroyProcess(process);
                throw th;
            }
            AppLogger.debug("FROMSDDDD", "finally");
            ProcessUtil.destroyProcess(process);
            AppLogger.info("onPostExecute", "doInBack comp");
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                AppLogger.info("onPostExecute", "onPostExecute");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // ffmpeg's exit status is never read, so a missing or empty output file is the
                // only failure signal.
                if (!new File(outputPath).exists() || new File(outputPath).length() <= 0) {
                    Toast.makeText(getActivity(SongAdapter.this), "File not supported!", Toast.LENGTH_SHORT).show();
                    return;
                }
                UnityPlayer.UnitySendMessage("SelectMusic", "GetSelectedMusicPath", outputPath);
                selectedState = 0;
                endMarkerIndex = -1;
                startMarkerIndex = -1;
                if (getActivity(SongAdapter.this) != null) {
                    getActivity(SongAdapter.this).finish();
                }
                MyApplication.songLocalActivity.finish();
            } catch (Exception e) {
                AppLogger.info("onPostExecute", "getMessage : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the command and output path at construction, so later changes to the adapter's fields
     * don't affect a task that is already queued.
     */
    public class ConvertTask extends AsyncTask<Void, Void, Void> {
        public String[] command;
        public String outputFile;

        public ConvertTask(String[] command, String outputFile) {
            this.command = command;
            this.outputFile = outputFile;
        }

        @Override
        public void onPreExecute() {
            AppLogger.debug("FROMSDDDD", "PRE");
            super.onPreExecute();
            try {
                progressDialog = new Dialog(context, R.style.DialogTheme_dark);
                progressDialog.setContentView(R.layout.auto_crop_dialog);
                progressDialog.setCancelable(false);
                progressText = progressDialog.findViewById(R.id.tv_progress_msg);
                progressText.setText(context.getString(R.string.please_wait_msg));
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            AppLogger.debug("FROMSDDDD", "MusicConvertTask");
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(command);
                // Same stderr-draining loop as FfmpegTask, run on this task's own command.
                while (!ProcessUtil.isProcessCompleted(process)) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        AppLogger.verbose("FROMSDDDD", "line : " + readLine);
                    }
                }
                AppLogger.debug("FROMSDDDD", "isProcessCompleted");
            } catch (IOException e) {
                AppLogger.debug("FROMSDDDD", "IOException : " + e.toString());
                e.printStackTrace();
            } catch (Throwable th) {
                AppLogger.debug("FROMSDDDD", "finally");
                ProcessUtil.destroyProcess(process);
                throw th;
            }
            AppLogger.debug("FROMSDDDD", "finally");
            ProcessUtil.destroyProcess(process);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The check uses the outputFile captured at construction, not the adapter's
                // outputPath field.
                if (!new File(outputFile).exists() || new File(outputFile).length() <= 0) {
                    Toast.makeText(getActivity(SongAdapter.this), "File not supported!", Toast.LENGTH_SHORT).show();
                    return;
                }
                UnityPlayer.UnitySendMessage("SelectMusic", "GetSelectedMusicPath", outputFile);
                selectedState = 0;
                endMarkerIndex = -1;
                startMarkerIndex = -1;
                if (getActivity(SongAdapter.this) != null) {
                    getActivity(SongAdapter.this).finish();
                }
                MyApplication.songLocalActivity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the views of one song row: name, use button, duration, the tappable card area and the
     * play/pause icon.
     */
    public static class SongViewHolder extends RecyclerView.ViewHolder {

        public TextView musicName, useMusicText, musicEndTime;
        public CardView imageContent;
        public LinearLayout imageLayout;
        public ImageView playPauseImage;

        public SongViewHolder(View view) {
            super(view);
            musicName = view.findViewById(R.id.tvMusicName);
            useMusicText = view.findViewById(R.id.tvUseMusic);
            musicEndTime = view.findViewById(R.id.tvMusicEndTime);
            imageContent = view.findViewById(R.id.image_content);
            imageLayout = view.findViewById(R.id.image_layout);
            playPauseImage = view.findViewById(R.id.ivPopularPlayPause);
        }
    }
}
