/*
 * Reuses the image-tab adapter for the video tab: the parent binds each row, then this class
 * rewires its clicks. Whether WTSFragmentVideo's static action mode is non-null decides between
 * the action buttons and the selection layer. While that mode is set, every tap goes to the
 * fragment's item selection. Outside selection, a thumbnail tap opens the preview for a result,
 * and share sends the single video file.
 */
package app.statussaver.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.statussaver.holder.ImageViewHolder;
import app.statussaver.model.MediaItem;

import com.melveren.beats.whtsapp.activity.PreviewActivityWhtsapp;
import com.melveren.beats.whtsapp.fragments.WTSFragmentVideo;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter of the video tab: the image tab's rows (save, delete of the saved copy, selection), with
 * the selection and preview going to WTSFragmentVideo and the share sent as a video.
 */
public class VideoAdapter extends ImageStatusAdapter {
    public WTSFragmentVideo videoFragment;

    public VideoAdapter(Context context, ArrayList<MediaItem> items, WTSFragmentVideo fragment) {
        // The parent gets null as its third argument; the fragment is kept in this class for every
        // listener below.
        super(context, items, null);
        this.videoFragment = fragment;
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // This is read only at bind time, so a row shows the right layer only after it is rebound
        // once action mode starts or ends.
        boolean selecting = WTSFragmentVideo.mActionMode != null;
        holder.actionsLayout.setVisibility(selecting ? View.GONE : View.VISIBLE);
        holder.selectionLayout.setVisibility(selecting ? View.VISIBLE : View.GONE);
        // One listener serves the thumbnail, overlay and selection layer, and it checks the action
        // mode again at click time rather than trusting the bind-time value.
        OnClickListener select = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WTSFragmentVideo.mActionMode != null) {
                    videoFragment.onListItemSelect(position);
                    return;
                }
                if (view == holder.thumbnail) {
                    // The whole list goes over in a static field along with the tapped item's path
                    // and index; the result returns to the fragment under request code 101.
                    PreviewActivityWhtsapp.statusList = items;
                    Intent intent = new Intent(context, PreviewActivityWhtsapp.class);
                    intent.putExtra("pos", getItem(position).getPath());
                    intent.putExtra("position", position);
                    videoFragment.startActivityForResult(intent, 101);
                }
            }
        };
        holder.thumbnail.setOnClickListener(select);
        holder.overlay.setOnClickListener(select);
        holder.selectionLayout.setOnClickListener(select);
        // A long press selects the item whether or not action mode is on; returning true consumes
        // the press so no click follows.
        holder.thumbnail.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                videoFragment.onListItemSelect(position);
                return true;
            }
        });
        holder.shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(getItem(position).getPath());
                // The file may have been removed since the list was built; in that case only a
                // toast is shown.
                if (!file.exists()) {
                    Toast.makeText(context, R.string.no_video_available, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text) + " https://play.google.com/store/apps/details?id=" + context.getPackageName());
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName(), file));
                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_img)));
            }
        });
    }
}
