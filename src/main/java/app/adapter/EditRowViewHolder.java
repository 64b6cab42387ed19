/*
 * Caches the single EditText of a text editor row, looked up once by id, so TextEditorAdapter can
 * bind it without repeated lookups.
 */
package app.adapter;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

public class EditRowViewHolder extends RecyclerView.ViewHolder {
    public EditText editText;
    public EditRowViewHolder(View view) {
        super(view);
        editText = (EditText) view.findViewById(R.id.et_row_single);

    }
}
