/*
 * Shows the cropped images held by the hosting SwapingImageActivity in a RecyclerView, and lets
 * the user delete or reorder them. The adapter keeps no list of its own. Counting, binding,
 * removing and swapping all read and write the activity's imageList through a cast of the context,
 * so the context must be that activity.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.melveren.beats.activity.SwapingImageActivity;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.util.ArrayList;
import java.util.Collections;

import app.slideshow.core.model.CropItem;

public class ImageSwapAdapter extends RecyclerView.Adapter<ImageSwapAdapter.ImageViewHolder> {
	public Context context;
	public LayoutInflater layoutInflater;
	public com.bumptech.glide.RequestManager requestManager;

	public ImageSwapAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		// Glide.with(context) ties the thumbnail loads to the lifecycle of that context.
		requestManager = com.bumptech.glide.Glide.with(context);
	}

	@Override
	public int getItemCount() {
		return ((SwapingImageActivity) this.context).imageList.size();
	}

	/**
	 * A position at or past the end gives a fresh empty CropItem instead of throwing. For example,
	 * with 3 images, getItem(3) returns new CropItem().
	 */
	public CropItem getItem(int i) {
		ArrayList<CropItem> images = ((SwapingImageActivity) this.context).imageList;
		if (images.size() <= i) {
			return new CropItem();
		}
		return images.get(i);
	}

	@Override
	public void onBindViewHolder(final ImageViewHolder viewHolder, final int position) {
		viewHolder.rowView.setVisibility(View.VISIBLE);
		CropItem cropItem = getItem(position);
		// The thumbnail is loaded from the cropped image path, not from the source image.
		requestManager.load(cropItem.getCroppedPath()).into(ImageViewHolder.getThumbImage(viewHolder));
		ImageViewHolder.getRemoveImage(viewHolder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The last image can't be removed: with one left, a toast shows instead. The
				// position is read at click time, so it reflects any moves since the row was
				// bound.
				if (((SwapingImageActivity) ImageSwapAdapter.this.context).imageList.size() > 1) {
					((SwapingImageActivity) ImageSwapAdapter.this.context).imageList.remove(viewHolder.getAdapterPosition());
					notifyDataSetChanged();
					return;
				}
				Toast.makeText(ImageSwapAdapter.this.context, "You can't removed, At least one image required.", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = layoutInflater.inflate(R.layout.row_image_swap, parent, false);
		ImageViewHolder holder = new ImageViewHolder(view);
		if (getItemViewType(viewType) == 1) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
		return holder;
	}

	/**
	 * Swaps the two entries in the activity's list, then reports a move so the row animates. For
	 * example, swapItems(0, 2) on [A, B, C] gives [C, B, A].
	 */
	public synchronized void swapItems(int startPosition, int newPosition) {
		Collections.swap(((SwapingImageActivity) this.context).imageList, startPosition, newPosition);
		notifyItemMoved(startPosition, newPosition);
	}

	public static class ImageViewHolder extends RecyclerView.ViewHolder {
		public View rowView;
		public ImageView thumbImage, removeImage;

		public ImageViewHolder(View view) {
			super(view);
			rowView = view;
			thumbImage = view.findViewById(R.id.ivThumb);
			removeImage = view.findViewById(R.id.ivRemove);
		}

		public static ImageView getRemoveImage(ImageViewHolder viewHolder) {
			return viewHolder.removeImage;
		}

		public static ImageView getThumbImage(ImageViewHolder viewHolder) {
			return viewHolder.thumbImage;
		}
	}
}
