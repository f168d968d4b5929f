/*
 * Hosts the comment fragment declared in its layout, passes it the cid extra from the launching
 * intent, and closes the activity when the fragment's title-bar back control is tapped.
 */
package com.evrabex.treader;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class ReadCommendActivity extends FragmentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_commend_activity);
        Intent intent = getIntent();
        // setContentView has already inflated the fragment, so it can be looked up by id right
        // after that call.
        FmReadCommendFrgment fragment = (FmReadCommendFrgment) getSupportFragmentManager().findFragmentById(R.id.FmReadCommendFrgment);
        fragment.setCid(intent.getStringExtra("cid"));
        fragment.getTitleBar().setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
