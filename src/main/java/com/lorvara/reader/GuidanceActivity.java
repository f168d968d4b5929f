/*
 * Shows one image, taken from the RESID int extra, in an ImageView built in code and stretched
 * with FIT_XY over the whole content area, and finishes the activity on any tap on it.
 */
package com.lorvara.reader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * 引导页：全屏显示 RESID 指定的图片，点一下关闭
 */
public class GuidanceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(getIntent().getIntExtra("RESID", 0));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
    }
}
