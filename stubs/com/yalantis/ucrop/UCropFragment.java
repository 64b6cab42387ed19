// Stand-in for the uCrop library's crop screen: shows the photo cut to the asked aspect ratio
// (the centred, largest area of that shape), and on cropAndSaveImage() writes that area to the
// destination in the asked format and quality, then reports to the host (UCropFragmentCallback).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropFragment extends Fragment {
    private UCropFragmentCallback callback;

    public static UCropFragment newInstance(Bundle bundle) {
        UCropFragment fragment = new UCropFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (UCropFragmentCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final float ratio = getArguments().getFloat(UCrop.EXTRA_ASPECT_RATIO_X, 0) > 0
                ? getArguments().getFloat(UCrop.EXTRA_ASPECT_RATIO_X) / getArguments().getFloat(UCrop.EXTRA_ASPECT_RATIO_Y) : 0;
        FrameLayout root = new FrameLayout(getContext());
        root.setBackgroundColor(Color.BLACK);
        ImageView preview = new ImageView(getContext()) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
                if (ratio > 0 && w > 0 && h > 0) {
                    if (w / (float) h > ratio) w = Math.round(h * ratio);
                    else h = Math.round(w / ratio);
                }
                setMeasuredDimension(w, h);
            }
        };
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        preview.setImageBitmap(decode((Uri) getArguments().getParcelable(UCrop.EXTRA_INPUT_URI), 1024));
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        return root;
    }

    /**
     * Decodes, crops and writes on the calling thread and reports before returning, unlike uCrop,
     * which crops in a background task and reports later.
     */
    public void cropAndSaveImage() {
        callback.loadingProgress(true);
        Bundle args = getArguments();
        Uri output = args.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        UCropResult result;
        try {
            Bitmap source = decode((Uri) args.getParcelable(UCrop.EXTRA_INPUT_URI), 4096);
            if (source == null) throw new IllegalArgumentException("Cannot read the image");
            float x = args.getFloat(UCrop.EXTRA_ASPECT_RATIO_X, 0), y = args.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
            int w = source.getWidth(), h = source.getHeight();
            // The area is always the centred one of the asked ratio: unlike uCrop there is no pan,
            // zoom or rotation, and the free-style and bottom-control options are never read.
            if (x > 0 && y > 0) {
                if (w * y > h * x) w = Math.round(h * x / y);
                else h = Math.round(w * y / x);
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
            Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(args.getString(
                    UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME, Bitmap.CompressFormat.JPEG.name()));
            try (OutputStream out = "file".equals(output.getScheme())
                    ? new FileOutputStream(output.getPath()) : getContext().getContentResolver().openOutputStream(output)) {
                cropped.compress(format, args.getInt(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90), out);
            }
            result = new UCropResult(Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            result = new UCropResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        callback.loadingProgress(false);
        callback.onCropFinish(result);
    }

    private Bitmap decode(Uri uri, int maxSide) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = open(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            while (options.outWidth / options.inSampleSize > maxSide || options.outHeight / options.inSampleSize > maxSide) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = open(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            return null;
        }
    }

    private InputStream open(Uri uri) throws IOException {
        return "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath()) : getContext().getContentResolver().openInputStream(uri);
    }

    public static class UCropResult {
        public int mResultCode;
        public Intent mResultData;

        public UCropResult(int resultCode, Intent data) {
            mResultCode = resultCode;
            mResultData = data;
        }
    }
}
