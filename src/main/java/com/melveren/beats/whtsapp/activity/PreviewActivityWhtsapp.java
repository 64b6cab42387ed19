/*
 * Opens one item from the static statusList, picked by the "position" extra, which is 0 when the
 * extra is absent. statusList must be filled before this activity starts. A video is given to the
 * VideoView, which starts playing at once, and the ImageView is hidden. Any other item is loaded
 * into the ImageView with Glide, and the VideoView is hidden.
 */
package com.melveren.beats.whtsapp.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.statussaver.model.MediaItem;

import com.bumptech.glide.Glide;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.util.ArrayList;

/**
 * Shows one status of statusList, the one at the "position" extra: an image, or a video that plays.
 */
public class PreviewActivityWhtsapp extends AppCompatActivity {
    public static ArrayList<MediaItem> statusList;
    public MediaItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_whtsapp);
        item = statusList.get(getIntent().getIntExtra("position", 0));
        ImageView imageView = findViewById(R.id.ivPreview);
        VideoView videoView = findViewById(R.id.vvPreview);
        if (item.isVideo()) {
            imageView.setVisibility(View.GONE);
            videoView.setVideoURI(Uri.parse(item.getPath()));
            videoView.start();
        } else {
            videoView.setVisibility(View.GONE);
            Glide.with(this).load(item.getPath()).into(imageView);
        }
        // RESULT_OK is set as soon as the screen opens, so the caller receives it whenever the
        // user leaves.
        setResult(RESULT_OK);
    }
}
