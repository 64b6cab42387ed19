/*
 * Bridges calls from the Unity player into Android screens, dialogs, ads and file work, and sends
 * results back with UnityPlayer.UnitySendMessage, each naming a game object, a method and a string
 * payload. Most entry points cast the Context to Activity and move onto the UI thread with
 * runOnUiThread before touching views or the shared MyApplication.unityActivity. Static fields
 * carry state between calls: the interstitial loader built by LoadIntAdsForSaveVideo is read by
 * ShowIntAd, and audioFileName, set by createVideo or WithAudiocreateVideo, is read by
 * RefressGellary. When LoadIntAdsForSaveVideo has built the loader before LoadVideo runs, closing
 * the ad leads to finishCreation; with no loader, finishCreation runs at once.
 */
package com.evvario.bridge;

import androidx.appcompat.app.AlertDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.video.maker.util.AppConstants;
import app.util.AppLogger;
import lib.ads.AdPrefs;
import base.ads.RewardCallback;
import lib.ads.interstitial.InterstitialAdLoader;
import lib.ads.interstitial.InterstitialListener;
import base.media.video.VideoCreator;

import com.melveren.beats.activity.MainActivity;
import com.melveren.beats.activity.ShareActivity;
import com.melveren.beats.activity.SongOnlineActivity;
import com.melveren.beats.activity.SwapingImageActivity;
import com.melveren.beats.activity.TextEditorActivity;
import com.melveren.beats.activity.UnityPlayerActivity;
import com.melveren.beats.application.MyApplication;
import com.melveren.beats.foldergallery.activity.MainGallaryActivity;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidPluginClass {
    /**
     * Holds the context last passed to prepareSongForCreateVideo; it is assigned on the UI thread,
     * so it may be set after that method has already returned.
     */
    public static Context unityContext;
    /**
     * Stays null until LoadIntAdsForSaveVideo builds a loader; ShowIntAd uses the null check to
     * choose between showing the ad and going straight to finishCreation.
     */
    public static InterstitialAdLoader interstitialAd;
    /**
     * A bare file name, not a path: RefressGellary joins it to appFolderPath with a separator
     * before scanning.
     */
    public static String audioFileName = "";

    /**
     * The string from Unity is passed unchanged to setMotionSwitch; the context must be an
     * Activity and unityActivity must be set, or the cast or the call throws.
     */
    public static void motionVisible(Context appContext, final String visible) {
        ((Activity) appContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyApplication.unityActivity.setMotionSwitch(visible);

                AppLogger.debug("VVV", "motionVisible : " + visible);
            }
        });

    }

    public static void motionEnable(Context appContext) {
        ((Activity) appContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sends a fixed "0" to ManageMotion; nothing changes on the Android side.
                UnityPlayer.UnitySendMessage("SettingController", "ManageMotion", "0");
            }
        });
    }

    /**
     * Despite the name nothing is returned; the height reaches Unity later through
     * UnitySendMessage, once the posted runnable runs.
     */
    public static void getNavigationBarHeight(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Rect r = new Rect();
                    DisplayMetrics screensize = new DisplayMetrics();
                    ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(screensize);
                    // Real screen height minus the bottom edge of the visible frame. Example:
                    // heightPixels 2400, frame top 80 and height 2200 gives 2400 - 2280 = 120
                    // pixels; a frame that reaches the screen bottom gives 0.
                    int navHeigth = (screensize.heightPixels - (r.top + r.height()));
                    AppLogger.info("VVVB", "NavigationHeigth No Navigation: " + navHeigth);
                    // Sent as a decimal string, since UnitySendMessage only carries strings.
                    UnityPlayer.UnitySendMessage("ScreenResolutionManage", "NavigationHeigth", navHeigth + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the calling thread rather than being posted; the path always ends with a separator,
     * so the receiver can append file names directly.
     */
    public static void getFolderPath(Context context) {
        UnityPlayer.UnitySendMessage("SelectText", "LoadText", MyApplication.appFolderPath + File.separator);

    }

    public static void LoadIntAdsForSaveVideo(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // A missing tag falls back to "off", which skips loading; any other value must be
                // an integer because the next line parses it. An empty ad id also skips loading,
                // and then interstitialAd keeps whatever value it had.
                if (!AdPrefs.getInstance(context).getString("tag_demo_lovebeat_mycreation_back_int", "off").equalsIgnoreCase("off") && !MyApplication.getInstance().myCreationBackIntId.equalsIgnoreCase("")) {
                    int addPosition = Integer.parseInt(AdPrefs.getInstance(context).getString("tag_demo_lovebeat_mycreation_back_int", "off"));
                    // Only onAdClosed does anything: it leads to finishCreation. A failed load
                    // still leaves the loader non-null, so ShowIntAd takes its show branch.
                    interstitialAd = new InterstitialAdLoader(context, MyApplication.getInstance().myCreationBackIntId,MyApplication.getInstance().myCreationBackFbIntId, addPosition, new InterstitialListener() {
                        @Override
                        public void onAdLoaded() {

                        }

                        @Override
                        public void onAdFailed() {

                        }

                        @Override
                        public void onAdClosed() {
                            finishCreation(context);
                        }
                    });
                }

            }
        });
    }

    public static void createVideo(final Context context, final String audioInput, final String videoInput, final String output, final String filePath) {
        AppLogger.log("createVideo", "createVideo call");
        // Recorded before the delay so a later RefressGellary scans this output file.
        audioFileName = output;
        // A Handler built without a Looper argument binds to the calling thread's looper, so this
        // must be called from a thread that has one; encoding starts 3000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoCreator.createVideo(context, audioInput, videoInput, output, filePath);
            }
        }, 3000);
    }


    public static void TextEmptyDilog(Context context, final String data) {
        AppLogger.debug("sadhisuag", "jnash");
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // DilogTextNotAvilable picks the theme wording for "0" and the particle wording
                // for anything else.
                AndroidPluginClass.DilogTextNotAvilable(context, data);

            }
        });
    }

    public static void finishCreation(Context context) {
        try {
            // The selected images and crop items are cleared before the share screen opens, so the
            // next project starts with empty lists.
            MyApplication.getInstance().getSelectedImages().clear();
            MyApplication.cropItems.clear();
            Intent intent = new Intent(context, ShareActivity.class);
            // NEW_TASK lets startActivity work even when the context is not an Activity, as can
            // happen when this runs from the ad close callback.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle videoBundle = new Bundle();
            videoBundle.putBoolean("is_from_preview", true);
            videoBundle.putInt("video_index", 0);
            intent.putExtra("video_info", videoBundle);
            context.startActivity(intent);
            // Refreshes the offline categories and UI only when the Unity activity still exists;
            // any exception above is printed and swallowed, so the lists may already be cleared
            // when it occurs.
            if (MyApplication.unityActivity != null) {
                MyApplication.unityActivity.loadOfflineCategories();
                MyApplication.unityActivity.refreshUi();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void fullScreenExit(final Context context) {
        AppLogger.debug("BACK", ">>> MAIN");
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Unlike backToMain, this leaves without a confirmation dialog; the home theme ad
                // is requested before MainActivity starts.
                if (MyApplication.unityActivity != null) {
                    MyApplication.unityActivity.loadHomeThemeAd();
                }
                Intent intent = new Intent(context, MainActivity.class);
                context.startActivity(intent);
            }
        });

    }

    /**
     * Like the other Open methods, this shows one tool bar on unityActivity from the UI thread;
     * there is no null check on unityActivity here, unlike fullScreenExit.
     */
    public static void OpenTransection(Context context) {
        AppLogger.debug("afafafsafafa", "tr");

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyApplication.unityActivity.showTransitionBar();
            }
        });
    }

    public static void OpenFrame(Context context) {
        AppLogger.debug("afafafsafafa", "fr");

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyApplication.unityActivity.showFrameBar();
            }
        });
    }

    public static void OpenParticale(Context context) {
        AppLogger.debug("afafafsafafa", "pr");

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyApplication.unityActivity.showParticleBar();
            }
        });
    }

    public static void OpenOverlay(Context context) {
        AppLogger.debug("afafafsafafa", "or");

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyApplication.unityActivity.showOverlayBar();
            }
        });
    }

    public static void OpenMotion(Context context) {
        AppLogger.debug("afafafsafafa", "mn");

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyApplication.unityActivity.showMotionBar();
            }
        });
    }

    public static void themeopen(Context context) {
        AppLogger.debug("afafafsafafa", "th");

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyApplication.unityActivity.showThemeBar();
            }
        });
    }

    public static void backToMain(Context context) {
        AppLogger.debug("BACK", ">>> MAIN");

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Building and showing the dialog must happen on the UI thread, so it is posted
                // rather than called directly.
                backDialog(context);
            }
        });
    }

    /**
     * Context must be an UnityPlayerActivity. NoOfImages comes from sizeOneImageCount for SIZE_TYPE_ONE
     * and from templateImageCount for SIZE_TYPE_TWO. For any other theme name the extra is absent.
     */
    public static void SelectPhotos(Context context) {
        MyApplication.firstSelection = false;

        Intent intent = new Intent(context, MainGallaryActivity.class);

        // equalsIgnoreCase is called on sizeType, so it must not be null; after backDialog resets
        // it to "", neither branch matches.
        if (MyApplication.sizeType.equalsIgnoreCase(AppConstants.SIZE_TYPE_ONE)) {
            intent.putExtra("NoOfImages", MyApplication.sizeOneImageCount);
        } else if (MyApplication.sizeType.equalsIgnoreCase(AppConstants.SIZE_TYPE_TWO)) {
            intent.putExtra("NoOfImages", MyApplication.templateImageCount);
        }
        // Set before the gallery opens, together with the crop ad load on the next line.
        MyApplication.getInstance().initialized = true;
        ((UnityPlayerActivity) context).loadPhotoCropAd();
        intent.putExtra("extra_from_preview", true);
        // CropSize is passed whatever the size type, even when NoOfImages is absent.
        intent.putExtra("CropSize", MyApplication.cropSize);
        context.startActivity(intent);
    }

    public static void ArrangePhotos(Context context) {
        // The swap screen only opens when media items exist; otherwise a toast is shown and
        // nothing is launched.
        if (MyApplication.mediaItems.size() > 0) {
            Intent i = new Intent(context, SwapingImageActivity.class);
            i.putExtra("isFromCameraNotification", false);
            i.putExtra("KEY", "FromImageSelection");
            i.putExtra("isfromunity", true);
            context.startActivity(i);
        } else {
            Toast.makeText(context, "Please First Select Image", Toast.LENGTH_SHORT).show();
        }
    }

    public static void OpenDuration(Context context) {
        AppLogger.debug("afafafsafafa", "dr");

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same pattern as the other bars: posted to the UI thread, with no null check on
                // unityActivity.
                MyApplication.unityActivity.showDurationBar();
            }
        });
    }

    public static void ChangeTheme(Context context) {
        // Opens the editor with no JsonStr extra, unlike EditInput, which passes the raw JSON.
        Intent intent = new Intent(context, TextEditorActivity.class);
        context.startActivity(intent);
    }


    public static void backDialog(final Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppAlertDialogExit);
        // The builder uses the passed context but the inflater comes from unityActivity, so
        // unityActivity must be set before this runs.
        LayoutInflater inflater = MyApplication.unityActivity.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.custom_back_dialog, null);
        alertDialogBuilder.setView(dialoglayout);
        final AlertDialog dialog = alertDialogBuilder.create();


        Button btnBack = (Button) dialoglayout.findViewById(R.id.btnback);
        Button btnStay = (Button) dialoglayout.findViewById(R.id.btnStay);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unity is told about the exit first, then the shared selection, crop items,
                // remote tag and size type are reset so the next project starts fresh.
                UnityPlayer.UnitySendMessage("SelectImage", "ExitFromPreview", "");

                MyApplication.getInstance().getSelectedImages().clear();
                MyApplication.cropItems.clear();
                MyApplication.getInstance().remoteTagValue = "";
                MyApplication.sizeType = "";

                if (MyApplication.unityActivity != null) {
                    MyApplication.unityActivity.loadHomeThemeAd();
                }

                // Index 0 and index 1 both open MainActivity; any other index opens nothing, but
                // the dialog is still dismissed.
                if (MyApplication.selectedIndex == 0) {
                    Intent intent = new Intent(context, MainActivity.class);
                    context.startActivity(intent);
                } else if (MyApplication.selectedIndex == 1) {
                    Intent intent = new Intent(context, MainActivity.class);
                    context.startActivity(intent);
                }
                dialog.dismiss();
            }
        });

        btnStay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unity hears StayHere from the stay button and from a cancel (back key or outside
                // touch), so every path except the back button keeps the preview.
                UnityPlayer.UnitySendMessage("SelectImage", "StayHere", "");

                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                UnityPlayer.UnitySendMessage("SelectImage", "StayHere", "");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void DilogTextNotAvilable(final Context context, String type) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppAlertDialogExit);
        LayoutInflater inflater = MyApplication.unityActivity.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.no_text_edit_avilable, null);
        alertDialogBuilder.setView(dialoglayout);
        final AlertDialog dialog = alertDialogBuilder.create();

        Button btnok = (Button) dialoglayout.findViewById(R.id.btnok);
        TextView tvMainTitle = (TextView) dialoglayout.findViewById(R.id.tvMainTitle);
        // equals is case-sensitive and needs a non-null type; only the exact string "0" selects
        // the theme wording.
        if (type.equals("0")) {
            tvMainTitle.setText("Sorry,This Theme do not");
        } else {
            tvMainTitle.setText("Sorry,This Particle do not");
        }
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();


            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void CloseDailog(Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread, like ShowDailog; both require unityActivity to be set.
                MyApplication.unityActivity.hideLoadingOverlay();

            }
        });
    }

    public static void ShowDailog(Context context, final String data) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // data is passed through unchanged to showLoadingOverlay.
                MyApplication.unityActivity.showLoadingOverlay(data);
            }
        });
    }

    public static void EditInput(final Context context, final String jsonStr) {
        AppLogger.debug("sdfhak", "jasdklf" + jsonStr);


        if (jsonStr != null) {
            try {
                // A missing "data" key or malformed text throws JSONException and falls through to
                // the final toast. Example: {"data":[]} shows the toast here, while {"data":[{}]}
                // opens the editor with the whole raw string.
                JSONObject jsonData = new JSONObject(jsonStr);
                JSONArray dataArray = jsonData.getJSONArray("data");
                if (dataArray.length() == 0) {
                    Toast.makeText(context, "No Text editable", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, TextEditorActivity.class);
                    intent.putExtra("JsonStr", jsonStr);
                    context.startActivity(intent);
                }


                AppLogger.debug("sdfhak", "sfdfsdf" + dataArray.length());
                // Returning here keeps the success path from also reaching the closing toast.
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached for a null or unparsable input
        Toast.makeText(context, "No Text editable", Toast.LENGTH_SHORT).show();
    }

    public static void DisableFooter(Context context, String visible) {

    }

    public static void EnableFooter(Context context, String visible) {
    }

    public static void GoToMainAct(Context context) {
    }

    public static void AddSound(Context context) {
        // Launches the song picker directly on the calling thread, with no extras.
        context.startActivity(new Intent(context, SongOnlineActivity.class));
    }

    public static void BackClickFromExport(Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {

                Toast toast = Toast.makeText(context, "Please wait, Video creating process running!", Toast.LENGTH_SHORT);
                // Centered so the warning is visible over the export screen while the back press
                // is ignored.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    public static void CheckVersion(Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // The SDK level goes to Unity as a string, for example "33".
                UnityPlayer.UnitySendMessage("PreviewTexture", "checkAndroidVersion", String.valueOf(Build.VERSION.SDK_INT));
            }
        });
    }

    public static void SaveVideo(final Context context) {
        AppLogger.debug("savaaaaaa", ">>>>");
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // With media items the video is exported; with none the save dialog is shown.
                if (MyApplication.mediaItems.size() > 0) {
                    MyApplication.unityActivity.exportVideo();
                } else {
                    MyApplication.unityActivity.showSaveDialog();
                }

            }
        });
    }

    public static void SaveWithoutImage(final Context context) {
        AppLogger.debug("savaaaaaa", ">>>>");
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }

    public static void RefressGellary(Context context, final String data) {
        try {

            // The scanned path comes from audioFileName, so it names whatever file createVideo or
            // WithAudiocreateVideo recorded last; the scan result is ignored.
            MediaScannerConnection.scanFile(context, new String[]{MyApplication.appFolderPath + File.separator + audioFileName}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void RefressGellaryAftrtMove(Context context, final String data) {
        AppLogger.info("LoadVideo", " RefressGellary call : " + data);
        try {
            // Scans the exact path given and only logs the resulting path and URI.
            MediaScannerConnection.scanFile(context, new String[]{data}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    AppLogger.info("ExternalStorage", "Scanned " + path + ":");
                    AppLogger.info("ExternalStorage", "-> uri=" + uri);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void RemoveWatermark(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception while building the dialog is printed and swallowed, so Unity gets
                // no watermark status in that case.
                try {
                    showAdDialog(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void showAdDialog(final Context context) {
        AlertDialog.Builder alertDialogbuilder = new AlertDialog.Builder(context, R.style.AppAlertDialogExit);
        alertDialogbuilder.setCancelable(true);

        // Inflates from the given context, unlike the other dialogs here, which use
        // unityActivity's inflater.
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogViewAd = inflater.inflate(R.layout.remove_watermark, null);
        alertDialogbuilder.setView(dialogViewAd);

        final AlertDialog dialog = alertDialogbuilder.create();

        final TextView txt_name = (TextView) dialogViewAd.findViewById(R.id.themeName);
        final TextView tvDescription = (TextView) dialogViewAd.findViewById(R.id.tvDescription);
        txt_name.setText("Remove Watermark?");
        tvDescription.setText("Watch full video Ads to remove watermark !");
        Button btnWatchVideo = (Button) dialogViewAd.findViewById(R.id.btnWatchVideo);
        Button btnCancle = (Button) dialogViewAd.findViewById(R.id.btnCancle);

        btnWatchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Requests the rewarded ad with index 0; the dialog is dismissed right
                            // after the request, without waiting for any callback.
                            MyApplication.getInstance().showRewardedAdOrFallback(0, new RewardCallback() {
                                @Override
                                public void onRewarded() {

                                }

                                @Override
                                public void onClosed() {

                                }

                                @Override
                                public void onFailed() {

                                }
                            });

                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Refusing reports status "0", the same value the cancel listener sends, so
                    // Unity sees one result for both ways of declining.
                    UnityPlayer.UnitySendMessage("PreviewTexture", "CheckWatermarkStatus", "0");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });


        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

                UnityPlayer.UnitySendMessage("PreviewTexture", "CheckWatermarkStatus", "0");


                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void hideUIWhenRecord(Context context) {
        ((UnityPlayerActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppLogger.info("VVB", "hideUIWhenRecord");
                    MyApplication.unityActivity.hideBottomView();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Arguments are logged as audio input, video input, output, song start and length.
     */
    public static void prepareSongForCreateVideo(final Context context, String audioInput, String videoInput, String output, String fromSdcard, String time) {
        AppLogger.log("hd", "audioInput  :" + audioInput);
        AppLogger.log("hd", "videoInput1  :" + videoInput);
        AppLogger.log("hd", "output1  :" + output);
        AppLogger.log("hd", "fromSdcard  :" + fromSdcard);
        AppLogger.log("hd", "time  :" + time);
        ((UnityPlayerActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    unityContext=context;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AppLogger.log("Error", "Ex : " + ex.getMessage());
                }
            }
        });


        VideoCreator.createSongVideo(context, audioInput, videoInput, output, fromSdcard, time);
    }

    public static void LoadVideo(Context context) {
        AppLogger.info("LoadVideo", " LoadVideo call");

        try {
            // The temporary crop folder and the captured files are deleted before the ad step; a
            // failure here is only printed, so the ad or finishCreation still runs.
            final String file = MyApplication.appFolderPath + File.separator + ".CropTempImg" + File.separator;
            File dir = new File(file);

            MyApplication.getInstance().deleteRecursively(dir);
            MyApplication.getInstance().deleteCapturedGames();
        } catch (Exception e) {
            e.printStackTrace();
        }


        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ShowIntAd is posted so the ad is shown from the UI thread.
                ShowIntAd(context);
            }
        });


    }

    public static void ShowIntAd(Context context) {
        try {
            // With a loader the ad is shown and its close callback calls finishCreation; without
            // one, finishCreation runs immediately, so either way the share screen opens unless
            // something throws.
            if (interstitialAd != null) {
                interstitialAd.show();
            } else {
                finishCreation(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves by copying the bytes and then deleting the source, which also works where a rename
     * cannot, such as across storage volumes.
     */
    public static void moveFile(File file, File dir) throws IOException {
        // The target keeps the source's name; FileOutputStream replaces an existing file of that
        // name.
        File newFile = new File(dir, file.getName());
        FileChannel outputChannel = null;
        FileChannel inputChannel = null;
        try {
            outputChannel = new FileOutputStream(newFile).getChannel();
            inputChannel = new FileInputStream(file).getChannel();
            // A single transferTo call copies the whole file from offset 0 through the input's
            // size.
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            // The input is closed before the delete; the finally block closes it again, which has
            // no effect on a channel that is already closed.
            inputChannel.close();
            // The source is deleted only after the transfer returns without throwing.
            file.delete();
        } finally {
            if (inputChannel != null) inputChannel.close();
            if (outputChannel != null) outputChannel.close();
        }

    }

    public static void WithAudiocreateVideo(final Context context, String path, final String audioFileName) {
        try {
            File from = new File(path, audioFileName);
            // The file path/audioFileName is moved into the app folder under the same name.
            moveFile(from, MyApplication.appFolder);

            // The parameter shadows the static field, hence the class-qualified name; this is the
            // name RefressGellary later scans.
            AndroidPluginClass.audioFileName = audioFileName;
            // Success is reported only after the move; an IOException skips this message, so Unity
            // hears nothing on failure.
            UnityPlayer.UnitySendMessage("addAudio", "addAudioSuccess", "1");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void themeplaypause(Context context, final boolean playPause) {
        AppLogger.debug("themeplaypause", " : " + playPause);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is written on the UI thread, so it is set only once the posted runnable
                // runs.
                MyApplication.unityActivity.themePlayPause = playPause;
            }
        });
    }
}
