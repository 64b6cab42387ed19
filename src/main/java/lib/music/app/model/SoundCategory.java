package lib.music.app.model;

import java.util.ArrayList;

import app.song.Song;

/**
 * A song category of the content server: one tab of the song screen.
 */
public class SoundCategory {

    public String name;
    public ArrayList<Song> songs = new ArrayList<>();

    public SoundCategory() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
