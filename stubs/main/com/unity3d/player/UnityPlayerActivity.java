/*
 * Stand-in for Unity's UnityPlayerActivity: a plain Activity that makes itself the player's
 * current activity when it is created, as the engine does. Its lifecycle methods stay protected.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows no UnityPlayer view, unlike Unity's activity, which creates one and sets it as its
        // content.
        UnityPlayer.currentActivity = this;
    }
}
