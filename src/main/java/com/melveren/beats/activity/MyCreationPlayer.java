/*
 * Plays one saved video, chosen by the index in video_info from a list this screen rebuilds from
 * MediaStore. Which filter builds the list depends on whether the player was opened from the share
 * screen or from My Creations. Share and back both forward the unchanged bundle to the next screen
 * and close this one.
 */
package com.melveren.beats.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.melveren.beats.application.MyApplication;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.io.File;
import java.util.ArrayList;

import app.util.AppUtils;

/**
 * Plays the creation at video_info's index: of the share screen's list when is_from_preview is
 * set, else of My Creations' list. Share and back hand the same video_info back.
 */
public class MyCreationPlayer extends AppCompatActivity {

    public Bundle videoInfo;
    public boolean isFromPreview;
    public VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MyApplication.initActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation_player);
        videoInfo = getIntent().getBundleExtra("video_info");
        // Has to be read before loadVideoPaths, because it chooses that method's filter.
        isFromPreview = videoInfo.getBoolean("is_from_preview");
        ArrayList<String> paths = loadVideoPaths();
        int index = videoInfo.getInt("video_index");
        videoView = findViewById(R.id.videoView);
        // An index past the end, such as index 3 when three paths were found, leaves the player
        // empty instead of throwing.
        if (index < paths.size()) {
            videoView.setMediaController(new MediaController(this));
            videoView.setVideoPath(paths.get(index));
            videoView.start();
        }
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.ivShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(ShareActivity.class);
            }
        });
    }

    public ArrayList<String> loadVideoPaths() {
        ArrayList<String> paths = new ArrayList<>();
        // Only videos whose path contains the creation folder are listed, newest first by
        // DATE_TAKEN.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE},
                MediaStore.Video.Media.DATA + " like ?", new String[]{"%" + AppUtils.creationDir.getAbsolutePath() + "%"},
                MediaStore.Video.Media.DATE_TAKEN + " DESC");
        while (cursor != null && cursor.moveToNext()) {
            String path = cursor.getString(0);
            String title = cursor.getString(1);
            // From the share screen, every video in the folder is kept except paths naming those
            // three saver folders; from My Creations, only titles starting with "LoveBeats" are
            // kept.
            boolean listed = isFromPreview
                    ? !path.matches(".*(InstaSaver|Whatsapp Status Saver|FacebookDownload).*")
                    : title.startsWith("LoveBeats") && !title.startsWith("game_capturing");
            // Entries whose file no longer exists on disk are skipped, so stale MediaStore rows do
            // not shift the list.
            if (new File(path).exists() && listed && !path.contains("VideoCommunityDir")) {
                paths.add(path);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return paths;
    }

    public void open(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("video_info", videoInfo);
        startActivity(intent);
        // Finishing means back on the next screen does not return to this player.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back returns to the screen chosen by is_from_preview, with the same bundle.
        open(isFromPreview ? ShareActivity.class : CreationActivity.class);
    }
}
