package com.melveren.beats.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import lib.music.app.startup.base.init.StartupInitializer;
import lib.ads.AdPrefs;
import lib.ads.interstitial.InterstitialAdLoader;
import lib.ads.interstitial.InterstitialListener;

import com.google.firebase.messaging.FirebaseMessaging;
import com.melveren.beats.application.MyApplication;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

/**
 * Shows the splash, optionally an interstitial, then starts UnityPlayerActivity once, from an ad
 * callback or the 7 s timeout.
 */
public class SplashScreen extends AppCompatActivity {

    public InterstitialAdLoader interstitialAd;

    //Set once the splash ad has loaded and is being shown
    public static boolean adShown;
    /**
     * Guards the Unity launch so the timeout and the ad callbacks start it at most once.
     */
    public static boolean unityStarted;

    public static boolean getAdShown() { return adShown; }
    public static boolean setAdShown(boolean value) { return adShown = value; }

    public static boolean getUnityStarted() { return unityStarted; }
    public static boolean setUnityStarted(boolean value) { return unityStarted = value; }

    public void hideSystemUi() {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            // Hide both the navigation bar and the status bar.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public void loadInterstitialAd(){
        // "off", also the default, disables the splash ad; any other value must parse as an
        // integer and is passed as the ad type.
        String splashAdType = AdPrefs.getInstance(this).getString("tag_demo_lovebeat_splash_int","off");
        // Skipped when a loader already exists or no splash id is set.
        if (!splashAdType.equalsIgnoreCase("off") && interstitialAd == null && !MyApplication.getInstance().splashIntId.equalsIgnoreCase("")) {
            int type = Integer.parseInt(AdPrefs.getInstance(this).getString("tag_demo_lovebeat_splash_int","off"));
            interstitialAd = new InterstitialAdLoader(SplashScreen.this,MyApplication.getInstance().splashIntId,MyApplication.getInstance().splashFbIntId,type ,new InterstitialListener() {
                @Override
                public void onAdFailed() {
                    // Same guard as onAdClosed, so only the first launch path runs, and none once
                    // back has finished the splash.
                    if(!SplashScreen.getUnityStarted() && !isFinishing()) {
                        SplashScreen.setUnityStarted(true);
                        Intent main = new Intent(SplashScreen.this, UnityPlayerActivity.class);
                        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(main);
                        finish();
                    }
                }

                @Override
                public void onAdClosed() {
                    if(!SplashScreen.getUnityStarted()) {
                        SplashScreen.setUnityStarted(true);
                        Intent main = new Intent(SplashScreen.this, UnityPlayerActivity.class);
                        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(main);
                        finish();
                    }
                }

                @Override
                public void onAdLoaded() {
                    // Setting adShown makes the 7 s timeout stand down, leaving the launch to
                    // onAdClosed or onAdFailed. An ad loading after the splash has finished (Unity
                    // started, or back pressed) is not shown.
                    if (isFinishing()) return;
                    SplashScreen.setAdShown(true);
                    interstitialAd.show();
                }
            });
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Also closes the activities below this one in the task that share its affinity.
        finishAffinity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        hideSystemUi();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        Log.d("FCM", "SplashScreen call");

        //Reset To False
        setUnityStarted(false);
        // Both flags are static and survive an earlier splash in the same process, so each launch
        // clears them.
        setAdShown(false);

        //Preload Ads
        loadInterstitialAd();

        // Creates the receiver here so it exists before onResume registers it.
        registerFcmReceiver();

        // Fallback after 7000 ms: starts Unity only if no ad has loaded and nothing has started it
        // yet, and not once back has finished the splash.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //Start Unity If No Ad Was Shown In Time
                if(!SplashScreen.getAdShown() && !SplashScreen.getUnityStarted() && !isFinishing()) {
                    setUnityStarted(true);
                    Intent main = new Intent(SplashScreen.this, UnityPlayerActivity.class);
                    startActivity(main);
                    finish();
                }
            }
        }, 7000);
    }

    public BroadcastReceiver fcmReceiver;

    @Override
    public void onResume() {
        super.onResume();

        // The same receiver is registered for both actions; onReceive tells them apart.
        try {
            /**** For FCM Initializing*****/
            LocalBroadcastManager.getInstance(SplashScreen.this).registerReceiver(fcmReceiver,
                    new IntentFilter("registrationComplete"));

            // register new push message receiver
            // by doing this, the activity will be notified each time a new message arrives
            LocalBroadcastManager.getInstance(SplashScreen.this).registerReceiver(fcmReceiver,
                    new IntentFilter("pushNotification"));


            StartupInitializer.initialize(this);
        }catch (Exception err) {
            err.printStackTrace();
            Log.d("UnityError",String.valueOf(err.getMessage()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume registers the receiver again.
        LocalBroadcastManager.getInstance(SplashScreen.this).unregisterReceiver(fcmReceiver);
    }

    public void registerFcmReceiver() {
        fcmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // checking for type intent filter
                    if (intent.getAction().equals("registrationComplete")) {
                        Log.d("FCM", "Subscribe Call");
                        FirebaseMessaging.getInstance().subscribeToTopic("global");
                    } else if (intent.getAction().equals("pushNotification")) {
                        // new push notification is received
                        String message = intent.getStringExtra("message");
                        Log.d("FCM", " "+ message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        };
    }
}
