/*
 * Lists the device's music grouped by parent folder. loadSongs fills songLists, songSources and
 * one SongAdapter per folder, then adds a tab for each folder. Selecting a tab runs showSource,
 * which swaps in that folder's adapter and applies the current search to it. playSong sets both
 * range bars to the song's length, and setRange stores the range in static fields, so they remain
 * readable after this screen closes; onCreate resets them each time the screen opens. Back also
 * tells Unity's SelectMusic that no song was chosen.
 */
package com.melveren.beats.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.melveren.beats.application.MyApplication;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.adapter.SongAdapter;
import app.data.SongSource;
import app.model.AudioClip;
import app.util.AppLogger;

/**
 * The songs on the device, from MediaStore, one tab per folder, with a search over all of them.
 * Plays the chosen song and keeps the range (startTime..endTime, ms) that "Use" cuts out.
 */
public class SongLocalActivity extends AppCompatActivity {

    /**
     * Zero means no song has been chosen yet; onCreate resets it to zero.
     */
    public static long selectedSongId;
    /**
     * Tab index and list position of the song last played; -1 means none.
     */
    public static int playingCategory = -1;
    public static int playingPosition = -1;
    /**
     * The cut range in milliseconds, written only by setRange.
     */
    public static long startTime;
    public static long endTime;
    /**
     * LinkedHashMap keeps folders in the order first met in the title-sorted query, which is also
     * the order of songSources, adapters and tabs.
     */
    public Map<String, ArrayList<AudioClip>> songLists = new LinkedHashMap<>();
    public ArrayList<AudioClip> allSongs = new ArrayList<>();
    public List<SongSource> songSources = new ArrayList<>();
    public List<SongAdapter> adapters = new ArrayList<>();
    public MediaPlayer mediaPlayer;
    public RecyclerView recyclerView;
    public TabLayout tabLayout;
    public EditText searchText;
    public SeekBar startBar;
    public SeekBar endBar;
    public TextView rangeText;
    /**
     * Index into adapters for the tab shown, which the search box and setRange both use.
     */
    public int currentSource;

    /**
     * From Android 13 (TIRAMISU) on, audio needs READ_MEDIA_AUDIO instead of
     * READ_EXTERNAL_STORAGE.
     */
    public String audioPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.setTransparentStatusBar(this);
        setContentView(R.layout.activity_song_local);
        MyApplication.songLocalActivity = this;
        // These fields are static and survive between openings, so each new screen starts with no
        // song and an empty range.
        selectedSongId = 0;
        playingCategory = -1;
        playingPosition = -1;
        startTime = 0;
        endTime = 0;

        recyclerView = findViewById(R.id.rv_songs);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        tabLayout = findViewById(R.id.tab_sources);
        searchText = findViewById(R.id.et_search);
        startBar = findViewById(R.id.sb_start);
        endBar = findViewById(R.id.sb_end);
        rangeText = findViewById(R.id.tv_range);
        findViewById(R.id.img_back).setOnClickListener(v -> onBackPressed());

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showSource(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Before songs load there are no adapters and typing does nothing; the search
                // filters only the current tab's adapter.
                if (!adapters.isEmpty()) {
                    adapters.get(currentSource).getFilter().filter(s.toString());
                }
            }
        });
        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's drags count; playSong's own setProgress calls are ignored, and
                // it calls setRange itself.
                if (fromUser) {
                    // Whichever bar moved, the range is read from both bars together.
                    setRange(startBar.getProgress(), endBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(rangeListener);
        endBar.setOnSeekBarChangeListener(rangeListener);

        if (ContextCompat.checkSelfPermission(this, audioPermission()) == PackageManager.PERMISSION_GRANTED) {
            loadSongs();
        } else {
            // The answer arrives in onRequestPermissionsResult, which loads the songs only when
            // the first result is granted; when it is denied, no tabs are made.
            ActivityCompat.requestPermissions(this, new String[]{audioPermission()}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadSongs();
        }
    }

    /** Reads the device's music from MediaStore and makes one source (tab) per folder. */
    public void loadSongs() {
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                AudioClip clip = new AudioClip(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3));
                // Songs are grouped by their parent directory, so /sdcard/Music/a.mp3 goes under
                // /sdcard/Music with the tab title "Music".
                String folder = new File(clip.getPath()).getParent();
                if (!songLists.containsKey(folder)) {
                    songLists.put(folder, new ArrayList<AudioClip>());
                    // The source's index is songSources.size() taken before the add, which equals
                    // its tab position.
                    songSources.add(new SongSource(folder, new File(folder).getName(), songSources.size()));
                }
                songLists.get(folder).add(clip);
                allSongs.add(clip);
            }
        }
        AppLogger.debug("SongLocal", "songs : " + allSongs.size());
        // Each adapter is added before its tab, so when TabLayout selects the first tab added and
        // runs showSource(0), adapter 0 already exists.
        for (SongSource source : songSources) {
            adapters.add(new SongAdapter(source, this, this));
            tabLayout.addTab(tabLayout.newTab().setText(source.getName()));
        }
    }

    public void showSource(int index) {
        // Set before filtering so that later search text goes to this tab's adapter.
        currentSource = index;
        recyclerView.setAdapter(adapters.get(index));
        // The current search text is applied again, so switching tabs keeps the filter.
        adapters.get(index).getFilter().filter(searchText.getText().toString());
    }

    public void setRange(long start, long end) {
        startTime = start;
        endTime = end;
        // Times are formatted by the current adapter, for example 0 and 215000 ms shown as the
        // song's start and end.
        rangeText.setText(adapters.get(currentSource).formatDuration(start) + " - " + adapters.get(currentSource).formatDuration(end));
    }

    public void playSong(AudioClip clip, int position) {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(clip.getPath());
            mediaPlayer.setLooping(true);
            // prepare is synchronous, so start runs only once the file is ready; looping replays
            // the song while the range is adjusted.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            // When preparing fails, the selection and range below are still recorded.
            e.printStackTrace();
        }
        selectedSongId = clip.getId();
        playingCategory = currentSource;
        playingPosition = position;
        // Both bars span the whole song in milliseconds: a 215000 ms song gives 0..215000, with
        // the end bar at 215000 and the range 0 to 215000.
        startBar.setMax((int) clip.getDuration());
        endBar.setMax((int) clip.getDuration());
        startBar.setProgress(0);
        endBar.setProgress((int) clip.getDuration());
        setRange(0, clip.getDuration());
    }

    public void stopSong() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /** Pauses or resumes the song; the selected song starts if none was played yet. */
    public void togglePlayPause() {
        // With no player, the song matching selectedSongId is started again at the stored list
        // position.
        if (mediaPlayer == null) {
            for (AudioClip clip : allSongs) {
                if (clip.getId() == selectedSongId) {
                    playSong(clip, playingPosition);
                }
            }
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the screen finishes, to tell Unity that no song was picked.
        UnityPlayer.UnitySendMessage("SelectMusic", "GetNullSong", "");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing on leaving the screen stops background play; onDestroy releases the player.
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        stopSong();
        super.onDestroy();
    }
}
