/*
 * A plain View whose activated state changeSwitch flips, so drawables that depend on that state
 * can show on and off.
 */
package com.lorvara.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：开时为激活状态，背景随之变色
 */
public class ToggleView extends View {

    public ToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void changeSwitch() {
        setActivated(!isActivated());
    }
}
