package modules.slideshow.base.gallery.adapter;

import android.view.View;

/**
 * Told when a row of a gallery list is tapped.
 */
public interface ItemClickCallback<T> {
    void onItemClick(View v, T item);
}
