/*
 * Runs the app's launch sequence under Robolectric and checks which activity each step starts and
 * when. Each test builds SplashScreen with a paused main looper, so anything it posts waits until
 * the test advances virtual time with idleFor or idle. The first test follows the intent
 * SplashScreen starts into UnityPlayerActivity and then the intent that activity starts. The other
 * tests cover a back press before the delay ends and the reaction to a local
 * "registrationComplete" broadcast.
 */
package com.melveren.beats.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melveren.beats.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The app's start as Android runs it: the launcher SplashScreen, then the Unity activity, then home.
 * `mvn -q test -Dtest=AppStartTest` prints each screen the start reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashStartsUnityOnceAfterSevenSecondsAndUnityOpensHome() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        System.out.println("started: " + splash.getClass().getSimpleName());

        // 6900 ms is just under the seven seconds named by the test, so no activity may have
        // started yet and the splash must still be running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // This adds 200 ms, for 7100 ms in total, which is past the seven-second mark, so the
        // Unity activity start must now be queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent unity = shadowOf(splash).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), unity.getComponent().getClassName());
        // getNextStartedActivity removes the intent it returns, so a null here shows the splash
        // started exactly one activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
        System.out.println("started: " + unity.getComponent().getShortClassName());

        // The activity is built from the splash's own intent. Setting it up must store the
        // instance in the static MyApplication.unityActivity and start MainActivity.
        UnityPlayerActivity editor = Robolectric.buildActivity(UnityPlayerActivity.class, unity).setup().get();
        assertSame(editor, MyApplication.unityActivity);
        Intent home = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        System.out.println("started: " + home.getComponent().getShortClassName());
    }

    @Test
    public void backDuringSplashStartsNothingLater() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Back is pressed before the delay ends. Idling 7100 ms, past the mark, must still leave
        // nothing started.
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7100));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void registrationCompleteSubscribesToGlobalTopic() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The broadcast goes through LocalBroadcastManager, which delivers it on the main looper,
        // so idle() is needed before the log is checked.
        LocalBroadcastManager.getInstance(splash).sendBroadcast(new Intent("registrationComplete"));
        shadowOf(Looper.getMainLooper()).idle();

        boolean subscribed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseMessaging")) {
            // ShadowLog keeps the Log calls made during the test. The |= keeps the flag true once
            // any "FirebaseMessaging" entry matches, whatever entries come after it.
            subscribed |= item.msg.equals("subscribeToTopic global");
        }
        assertTrue(subscribed);
    }
}
