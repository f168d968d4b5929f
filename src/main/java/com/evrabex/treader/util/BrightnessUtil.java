/*
 * Overrides only this window's brightness, scaling a 0–100 slider value to the 0–1
 * screenBrightness range, so 50 becomes 0.5.
 */
package com.evrabex.treader.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 阅读页窗口亮度，value 取亮度条的刻度 0-100
 */
public class BrightnessUtil {

    public static void setBrightness(Activity activity, float value) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = value / 100f;
        activity.getWindow().setAttributes(lp);
    }
}
