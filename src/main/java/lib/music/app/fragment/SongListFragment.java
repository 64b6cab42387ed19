/*
 * Builds one tab of songs. Tab 0 lists the .mp3 files of the songs folder, sorted by file name,
 * with the extension removed to form the song name. Other tabs show the category's own song list.
 * Each tab is a bare RecyclerView with an OnlineSongAdapter. The update methods find songs by path
 * or name, change their download fields and redraw only the rows that changed.
 */
package lib.music.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.adapter.OnlineSongAdapter;
import app.song.Song;
import lib.music.app.audio.AudioCopier;
import lib.music.app.model.SoundCategory;

/**
 * One tab of the song screen: the bundled songs (tab 0) or the songs of a server category, in
 * OnlineSongAdapter rows. The update methods follow a song's download.
 */
public class SongListFragment extends Fragment {

    public static int currentPage;
    public RecyclerView recyclerView;
    public SoundCategory category;
    public int tabIndex;
    public ArrayList<Song> songs = new ArrayList<>();
    public OnlineSongAdapter adapter;

    public SongListFragment() {
    }

    /**
     * category and tabIndex are set only through this constructor. The no-argument constructor
     * leaves tabIndex at 0, so a fragment built that way shows the bundled songs.
     */
    public SongListFragment(SoundCategory category, int tabIndex) {
        this.category = category;
        this.tabIndex = tabIndex;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (tabIndex == 0) {
            songs = new ArrayList<>();
            String dir = new AudioCopier().getDirectoryPath();
            String[] names = new File(dir).list();
            // Names are sorted as plain strings, so "10.mp3" comes before "2.mp3".
            Arrays.sort(names);
            for (String name : names) {
                if (name.endsWith(".mp3")) {
                    // The 4 characters removed are ".mp3". Example: "Beat.mp3" becomes the name
                    // "Beat", with the path dir/Beat.mp3.
                    songs.add(new Song(name.substring(0, name.length() - 4), null, dir + File.separator + name));
                }
            }
        } else if (category != null) {
            // The category's own list is used, not a copy, so the update methods change the
            // category's Song objects.
            songs = category.getSongs();
        }
        recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new OnlineSongAdapter(songs, requireActivity());
        adapter.setTabIndex(null, tabIndex);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * Linear search by exact path. Returns the first match, or null when no song has that path.
     */
    public Song findSong(String path) {
        for (Song song : songs) {
            if (song.getPath().equals(path)) {
                return song;
            }
        }
        return null;
    }

    /** A download of the song at path reached progress percent. */
    public void updateProgress(String path, long progress) {
        Song song = findSong(path);
        if (song != null) {
            song.progress = progress;
            // indexOf finds the row holding that same object, so only that row is rebound.
            adapter.notifyItemChanged(songs.indexOf(song));
        }
    }

    /** The download of the song named title started. */
    public void updateSong(String title) {
        for (Song song : songs) {
            // Every song with that name that is not yet downloaded is marked, so duplicate names
            // all show the download as started.
            if (song.name.equals(title) && !song.downloaded) {
                song.downloading = true;
                song.progress = 0;
                adapter.notifyItemChanged(songs.indexOf(song));
            }
        }
    }

    /** The song at path is downloaded. */
    public void updateItem(String path) {
        Song song = findSong(path);
        if (song != null) {
            song.downloading = false;
            song.downloaded = true;
            adapter.notifyItemChanged(songs.indexOf(song));
        }
    }

    /** The download of the song at path failed. */
    public void updateStatus(String path) {
        Song song = findSong(path);
        if (song != null) {
            song.downloading = false;
            // A failure clears downloading and resets progress to 0, and leaves downloaded as it
            // was.
            song.progress = 0;
            adapter.notifyItemChanged(songs.indexOf(song));
        }
    }
}
