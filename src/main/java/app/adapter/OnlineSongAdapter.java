/*
 * Lists songs that can be downloaded, giving each row the song name on a randomly tinted
 * background plus either a download control with a progress donut or a use control. For a
 * downloaded song, a tap on the image toggles a preview through the hosting SongOnlineActivity,
 * records the chosen row in selectedPos and rebinds every row so only that row shows the pause
 * state. For an undownloaded song, a tap starts a SongDownloader only when the device is online
 * and the global MyApplication.songDownloadInProgress flag is clear. The use button sends the song
 * path to Unity and finishes the song screen. The context must be a SongOnlineActivity, since the
 * constructor casts it.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import lib.music.app.audio.AudioCopier;
import app.song.Song;
import app.song.SongManager;
import app.video.maker.network.NetworkChecker;
import app.network.SongDownloader;

import com.melveren.beats.activity.SongOnlineActivity;
import com.melveren.beats.application.MyApplication;
import com.melveren.beats.view.DonutProgressWithRoundVal;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Random;

public class OnlineSongAdapter extends RecyclerView.Adapter<OnlineSongAdapter.SongViewHolder> {

    Context context;
    ArrayList<Song> songs;
    /**
     * Adapter position of the previewing row, or -1 for none; while it is -1, onBindViewHolder
     * leaves the selection visuals of a recycled row as they were.
     */
    int selectedPos = -1;
    /**
     * Stays -1 until setTabIndex is called.
     */
    int tabIndex = -1;
    /**
     * Hex strings that randomColor picks from and Color.parseColor turns into tint colours.
     */
    String[] backgroundColors = {"#BCC2E6", "#A7D9D6", "#EBC7D3", "#DCB5E4", "#A6CAD8", "#D1D9A6", "#A7D7D9", "#A6D9B0"};
    SongOnlineActivity activity;

    public OnlineSongAdapter(ArrayList<Song> songs, Context context) {
        this.songs = songs;
        this.context = context;
        new SongManager(context);
        // Throws ClassCastException if the context is not a SongOnlineActivity.
        activity = (SongOnlineActivity) context;
    }

    @NonNull
    @Override
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_online_song, parent, false);

        return new SongViewHolder(view);
    }

    /**
     * Only the tab index is kept. It is passed as the last argument to togglePreview when a preview
     * starts or stops.
     */
    public void setTabIndex(String previewingLink, int tabIndex) {
        this.tabIndex = tabIndex;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Picks a uniformly random entry, so with 8 colours nextInt(8) gives an index from 0 to 7;
     * each bind calls it, so a row's tint can change when it is rebound.
     */
    public String randomColor() {

        String color = "";

        Random random = new Random();
        int index = random.nextInt(backgroundColors.length);

        color = backgroundColors[index];

        return color;
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, final int position) {

        final Song song = songs.get(position);
        holder.title.setText(song.name);
        holder.bgColor.setColorFilter(Color.parseColor(randomColor()));
        // The downloaded flag alone decides whether the download layout or the use layout is
        // visible.
        if (!song.downloaded) {
            holder.downloadLayout.setVisibility(View.VISIBLE);
            holder.useLayout.setVisibility(View.GONE);
        } else {
            holder.downloadLayout.setVisibility(View.GONE);
            holder.useLayout.setVisibility(View.VISIBLE);
        }
        // Only the row at selectedPos gets the selected background and pause icon; every other row
        // is reset to play.
        if (selectedPos != -1) {
            if (selectedPos == position) {
                holder.imageContent.setSelected(true);
                holder.useButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradiant_use_selected));
                holder.playPauseIcon.setImageResource(R.drawable.ic_pause);
            } else {
                holder.imageContent.setSelected(false);
                holder.useButton.setBackground(ContextCompat.getDrawable(context, R.drawable.row_song_bg));
                holder.playPauseIcon.setImageResource(R.drawable.ic_play);
            }
        }
        if (!song.downloaded) {
            if (song.downloading) {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
                // The progress value is cast to int, dropping any fraction, for a donut whose
                // maximum is 100.
                holder.progress.setProgress((int) song.progress);
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
            }
        }

        holder.imageLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The song is looked up by the captured position when the tap happens, so its
                // downloaded state is the current one.
                if (songs.get(position).downloaded) {
                    // The visual state is flipped first, and the isSelected check below then reads
                    // the new state to decide start or stop.
                    if (holder.imageContent.isSelected()) {
                        holder.imageContent.setSelected(false);
                        holder.playPauseIcon.setImageResource(R.drawable.ic_play);
                        holder.useButton.setBackground(ContextCompat.getDrawable(context, R.drawable.row_song_bg));
                        holder.useButton.setSelected(false);
                    } else {
                        holder.imageContent.setSelected(true);
                        holder.playPauseIcon.setImageResource(R.drawable.ic_pause);
                        holder.useButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradiant_use_selected));
                        holder.useButton.setSelected(true);
                    }

                    if (holder.imageContent.isSelected()) {
                        selectedPos = position;
                        // selectedPos is set even when the path is null. In that case no preview
                        // starts and selectedPosition is left unchanged.
                        if (songs.get(selectedPos).getPath() != null) {
                            ((SongOnlineActivity) context).resetSelectedRow();
                            activity.togglePreview(songs.get(position).getPath(), true, tabIndex);
                            // Static field, so the selected position is visible outside this
                            // adapter.
                            AudioCopier.selectedPosition = position;
                        }

                    } else {
                        // Clearing the selection stops the preview for this row's path and the tab
                        // index kept by setTabIndex.
                        selectedPos = -1;
                        activity.togglePreview(songs.get(position).getPath(), false, tabIndex);
                    }
                    // Rebinding every row lets the earlier selected row fall back to the play icon
                    // through the selectedPos check.
                    notifyDataSetChanged();

                } else {
                    if (!new NetworkChecker().isOnline(OnlineSongAdapter.this.context, true)) {
                        Toast.makeText(activity, "Internet not available", Toast.LENGTH_SHORT).show();
                    } else if (!MyApplication.songDownloadInProgress) {
                        // The flag is global and set before the downloader is created, so only one
                        // song download runs at a time; nothing in this adapter clears it.
                        MyApplication.songDownloadInProgress = true;
                        // The spinner appears at once at 0; later values come from the song's
                        // fields when the row is rebound.
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.progress.setVisibility(View.VISIBLE);
                        holder.progress.setProgress(0);
                        new SongDownloader(song, activity);
                    } else {
                        Toast.makeText(OnlineSongAdapter.this.context, "Please wait until another song download finished !", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        holder.useButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // UnitySendMessage calls the method GetSelectedMusicPath on the Unity GameObject
                // SelectMusic with the song's path, then the song screen held in MyApplication is
                // closed.
                UnityPlayer.UnitySendMessage("SelectMusic", "GetSelectedMusicPath", song.getPath());
                MyApplication.songOnlineActivity.finish();
            }
        });

        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!new NetworkChecker().isOnline(OnlineSongAdapter.this.context, true)) {
                    Toast.makeText(activity, "Internet not available", Toast.LENGTH_SHORT).show();
                } else if (!MyApplication.songDownloadInProgress) {
                    MyApplication.songDownloadInProgress = true;
                    // Unlike the image tap, this path does not swap the icon for the donut; the
                    // donut shows on a later bind once song.downloading is true.
                    new SongDownloader(song, activity);
                } else {
                    Toast.makeText(OnlineSongAdapter.this.context, "Please wait until another song download finished !", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public static class SongViewHolder extends RecyclerView.ViewHolder {
        ImageView bgColor;
        ImageView downloadIcon;
        DonutProgressWithRoundVal progress;
        ImageView playPauseIcon;
        RelativeLayout imageContent;
        LinearLayout imageLayout;
        LinearLayout downloadLayout;
        LinearLayout useLayout;
        TextView title;
        TextView useButton;

        public SongViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.tvMusicName);
            imageContent = view.findViewById(R.id.image_content);
            bgColor = view.findViewById(R.id.ivbgcolor);
            useButton = view.findViewById(R.id.tvUseMusic);
            imageLayout = view.findViewById(R.id.image_layout);
            downloadLayout = view.findViewById(R.id.ll_download);
            useLayout = view.findViewById(R.id.llUseMusic);
            downloadIcon = view.findViewById(R.id.iv_dowload);
            playPauseIcon = view.findViewById(R.id.ivPopularPlayPause);
            progress = view.findViewById(R.id.donut_progress);
            // A maximum of 100 makes the progress values read as percentages.
            progress.setMax(100);
        }
    }
}
