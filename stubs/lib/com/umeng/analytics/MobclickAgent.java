/*
 * Stand-in for the analytics SDK (an outside service, not rebuilt): page starts and stops are recorded nowhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
