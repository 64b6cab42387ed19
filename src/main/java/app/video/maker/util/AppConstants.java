package app.video.maker.util;

/**
 * Ids and keys of the content server's lists, cache keys and theme types, shared by all screens.
 */
public class AppConstants {
    // getCatwiseData(code, id) / getTheme(id): parent codes and category ids of the content server.
    public static final String MAIN_THEME_CODE = "home";
    public static final String MAIN_THEME_ID = "particle";
    public static final String FRAME_CODE = "frame";
    public static final String FRAME_ID = "frames";
    public static final String OVERLAY_ID = "overlays";
    public static final String TRANSITION_CODE = "transition";
    public static final String TRANSITION_ID = "transitions";
    public static final String BANNER_ID = "moreapps";
    public static final String API_KEY = "sounds";

    // Cache keys (CategoryCache.getCategoryJson(name, key)).
    public static final String TRENDING_KEY = "video";
    public static final String CACHE_KEY = TRENDING_KEY;
    public static final String BUNDLE_KEY = "bundle";
    public static final String FRAME_KEY = "frame";
    public static final String OVERLAY_KEY = "overlay";
    public static final String TRANSITION_KEY = "transition";
    public static final String DEFAULT_SLIDER = "slider";

    // Counter and analytics names.
    public static final String THEME_DOWNLOAD_COUNT_URL = "counter/theme";
    public static final String VFX_ANALYTICS_NUMBER = "vfx_download";

    // Theme types (MyApplication.videoType) and crop sizes (MyApplication.sizeType).
    public static final String MODE_PORTRAIT = "portrait";
    public static final String MODE_LANDSCAPE = "landscape";
    public static final String THEME_RANDOM = "random";
    public static final String TYPE_BASIC = "basic";
    public static final String DEFAULT_QUERY = THEME_RANDOM;
    public static final String SIZE_TYPE_ONE = "1";
    public static final String SIZE_TYPE_TWO = "2";
}
