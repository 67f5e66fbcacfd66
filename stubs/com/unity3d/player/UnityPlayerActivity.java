/*
 * Stand-in for the Unity engine's player activity. The real one hosts the game's rendering
 * surface; here it is a plain Activity, so the game shell around it can run.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
