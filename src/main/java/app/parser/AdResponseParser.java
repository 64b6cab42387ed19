package app.parser;

import android.content.Context;

import app.video.maker.util.AppConstants;
import app.video.maker.util.CategoryCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the "slider" list of the content server's banner answer for the More apps screen.
 */
public class AdResponseParser {

    public void parse(JSONObject json, Context context) throws JSONException {
        CategoryCache.put(context, "slider", AppConstants.DEFAULT_SLIDER, json.getJSONArray("slider").toString());
    }
}
