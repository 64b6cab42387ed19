/*
 * Reorders the chosen photos on a copy of MyApplication.cropItems, shown in a three-column grid
 * whose adapter is given this activity. Each drag becomes a run of neighbour swaps, so a photo
 * moves one cell at a time. Only Done writes the copy back to cropItems, rebuilds the app's
 * selected images in the new order, and sends the cropped paths to Unity, while back simply
 * closes.
 */
package com.melveren.beats.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.melveren.beats.application.MyApplication;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import app.adapter.ImageSwapAdapter;
import app.slideshow.core.model.CropItem;
import modules.slideshow.base.model.SelectedImage;

/**
 * Arrange photos: the chosen photos in a grid; drag to reorder, ✕ to remove. Done makes the new
 * order the selection and sends it to Unity.
 */
public class SwapingImageActivity extends AppCompatActivity {
    public ArrayList<CropItem> imageList;
    public ImageSwapAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swaping_image);
        // Working on a copy means back leaves cropItems untouched.
        imageList = new ArrayList<>(MyApplication.cropItems);
        RecyclerView recyclerView = findViewById(R.id.rvSwapImages);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new ImageSwapAdapter(this);
        recyclerView.setAdapter(adapter);
        // Dragging works in all four directions; the swipe flags are 0, so swiping removes
        // nothing.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // Returning true tells ItemTouchHelper that the move took place, so the drag goes
                // on from the new position.
                moveImage(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            }
        }).attachToRecyclerView(recyclerView);
        findViewById(R.id.ivSwapBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ivSwapDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOrder();
            }
        });
    }

    /** Moves the photo at from to to, one neighbour at a time, so the grid and the list agree. */
    public void moveImage(int from, int to) {
        // Moving 0 to 3 swaps (0,1), (1,2) and (2,3): the photo ends at 3 and the others shift
        // back one; when from equals to, nothing is swapped.
        int step = from < to ? 1 : -1;
        for (int i = from; i != to; i += step) {
            adapter.swapItems(i, i + step);
        }
    }

    public void saveOrder() {
        MyApplication.cropItems.clear();
        MyApplication.cropItems.addAll(imageList);
        // The selected images are rebuilt in the new order from each item's original path.
        ArrayList<SelectedImage> selected = MyApplication.getInstance().getSelectedImages();
        selected.clear();
        String paths = null;
        for (CropItem item : imageList) {
            selected.add(new SelectedImage(item.getOriginalPath()));
            // The first path stands alone and each later path is added after listSeparator, giving
            // "a", then "a" + separator + "b"; an empty list sends null.
            paths = paths == null ? item.getCroppedPath() : paths + MyApplication.listSeparator + item.getCroppedPath();
        }
        UnityPlayer.UnitySendMessage("SelectImage", "GetSelectedImgPath", paths);
        // The Unity screen may not exist, so it is refreshed only when it is set.
        if (MyApplication.unityActivity != null) {
            MyApplication.unityActivity.applySelectedImages();
        }
        finish();
    }
}
