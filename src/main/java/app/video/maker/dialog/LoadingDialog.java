/*
 * A loading dialog that the back key and outside taps cannot dismiss. It draws dialog_loading on a
 * transparent window background, so only the layout's own content shows, and whoever shows it must
 * also dismiss it.
 */
package app.video.maker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

/**
 * The "loading" dialog shown while the content server answers.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
