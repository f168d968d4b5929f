/*
 * A horizontal bar that inflates layout_titlebar into itself and keeps the three TextViews it
 * contains. Its setters change the title, the back listener and the right-hand control.
 */
package com.lorvara.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvara.reader.R;

/**
 * 标题栏：返回、标题、右侧按钮
 */
public class TitleBar extends LinearLayout {

    private TextView textViewBack;
    private TextView textViewTitle;
    private TextView textViewRight;

    public TitleBar(Context context) {
        super(context);
        init();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors run this, so a bar built in code or from XML gets the same green
     * background, vertical centering and minimum height.
     */
    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.colorMainGreen);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.common_titlebar_height));
        LayoutInflater.from(getContext()).inflate(R.layout.layout_titlebar, this);
        // The views are looked up only after inflating into this bar, so these ids have to exist
        // in layout_titlebar.
        textViewBack = (TextView) findViewById(R.id.textViewBack);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewRight = (TextView) findViewById(R.id.textViewRight);
    }

    public void setTitle(String title) {
        textViewTitle.setText(title);
    }

    /**
     * The right control keeps the visibility the layout gives it until either setRight overload
     * makes it visible and replaces its click listener.
     */
    public void setRight(String text, View.OnClickListener listener) {
        textViewRight.setText(text);
        textViewRight.setVisibility(VISIBLE);
        textViewRight.setOnClickListener(listener);
    }

    public void setRight(int drawableRes, View.OnClickListener listener) {
        // The icon goes in the left drawable slot, and any text set earlier stays.
        textViewRight.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        textViewRight.setVisibility(VISIBLE);
        textViewRight.setOnClickListener(listener);
    }

    public void setOnBackListener(View.OnClickListener listener) {
        textViewBack.setOnClickListener(listener);
    }

    /**
     * Returned so callers can read or change the right control directly, such as its text after a
     * tap.
     */
    public TextView getRightTextView() {
        return textViewRight;
    }
}
