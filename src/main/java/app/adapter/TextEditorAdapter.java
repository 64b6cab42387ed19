/*
 * Edits a list of strings in place, one EditText per entry, with each entry shown as its row's
 * hint. Every text change writes the row's whole text back into the list at that row's position.
 * The list is the object the caller passed in, so the caller sees the edits. The keyboard's Next
 * and Done actions are forwarded to the host TextEditorActivity through moveToNextField and
 * finishEditing.
 */
package app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppLogger;

import com.melveren.beats.activity.TextEditorActivity;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.util.ArrayList;

public class TextEditorAdapter extends RecyclerView.Adapter<EditRowViewHolder> {
    public ArrayList<String> items;
    /**
     * The context this adapter was made with. performNext and performDone require it to be a
     * TextEditorActivity.
     */
    public Context context;

    public TextEditorAdapter(ArrayList<String> items, Context context) {
        this.context = context;
        this.items = items;
    }

    /**
     * Static accessor the TextWatcher uses to write into items.
     */
    public static ArrayList getItems(TextEditorAdapter adapter) {
        return adapter.items;
    }

    @Override
    public EditRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_text_editor, null);
        return new EditRowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EditRowViewHolder holder, final int position) {

        holder.editText.setHint(items.get(position));

        // The last row gets Done, without the full-screen extract editor; earlier rows get Next.
        // With three items, rows 0 and 1 show Next and row 2 shows Done.
        if (position == items.size() - 1) {
            holder.editText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        } else {
            holder.editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }


        holder.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores the full current text, not just the changed range, at the position
                // captured during bind. This stays correct because each holder serves only its own
                // position.
                getItems(TextEditorAdapter.this).set(position, holder.editText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        holder.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next and Done are consumed by returning true; other actions return false and
                // keep the default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    performNext(position);
                    return true;
                }
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    performDone();
                    return true;
                }
                return false;
            }
        });
        // Returning false lets the EditText handle the touch itself; only the parent's
        // interception is changed.
        holder.editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Check if the holder.editText has focus
                if (holder.editText.hasFocus()) {
                    // Disallow the touch request for parent scroll on touch of child view
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // For detecting scroll
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Called for the Next action of any row but the last, with that row's position.
     */
    public void performNext(int position) {
        AppLogger.info("VVVB", "performNext");
        ((TextEditorActivity) context).moveToNextField(position);
    }

    /**
     * Called for the Done action of the last row.
     */
    public void performDone() {
        ((TextEditorActivity) context).finishEditing();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Returning the position makes every row its own view type, so RecyclerView never reuses a
     * holder across positions and the position captured by its listeners stays accurate.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
