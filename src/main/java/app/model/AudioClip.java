/*
 * Parcelable so a clip can travel in an Intent between screens. The constructor sets durationMs to
 * the whole length and leaves startMs at 0, so a new clip covers the entire song until a range is
 * chosen. writeToParcel and the Parcel constructor handle the seven fields in the same fixed
 * order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song file on the device: its MediaStore id, name, path and length (ms). A clip handed back
 * as "AUDIO_RES" also carries the chosen range, startMs and durationMs.
 */
public class AudioClip implements Parcelable {

    public long id;
    public String name;
    public String path;
    public long duration;
    public boolean search;
    public long startMs;
    public long durationMs;

    public AudioClip(long id, String name, String path, long duration) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.duration = duration;
        // The default range is the whole song: start 0, length duration.
        this.durationMs = duration;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; a change to one needs the
     * same change to the other.
     */
    protected AudioClip(Parcel in) {
        id = in.readLong();
        name = in.readString();
        path = in.readString();
        duration = in.readLong();
        // The boolean is carried as an int, 1 for true and 0 for false.
        search = in.readInt() != 0;
        startMs = in.readLong();
        durationMs = in.readLong();
    }

    public static final Creator<AudioClip> CREATOR = new Creator<AudioClip>() {
        @Override
        public AudioClip createFromParcel(Parcel in) {
            return new AudioClip(in);
        }

        @Override
        public AudioClip[] newArray(int size) {
            return new AudioClip[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isSearch() {
        return search;
    }

    public long getStartMs() {
        return startMs;
    }

    public long getDurationMs() {
        return durationMs;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: id, name, path, duration, search, startMs, durationMs; the Parcel constructor
        // reads them back in this order.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(duration);
        dest.writeInt(search ? 1 : 0);
        dest.writeLong(startMs);
        dest.writeLong(durationMs);
    }
}
