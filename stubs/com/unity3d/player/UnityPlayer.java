// Stand-in for the Unity engine's player (not rebuilt): a plain view the activity shows, and
// UnitySendMessage, which logs each message under the tag "Unity" so a run shows what reached it.
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.i("Unity", gameObject + "." + method + "(" + arg + ")");
    }
}
