/*
 * Hosts the report screen and makes the title bar's back control finish this activity.
 */
package com.lorvara.reader.jubao;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lorvara.reader.R;

public class JuBaoActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_jubao_activity);

        // The fragment comes from the layout, so it exists right after setContentView; the cast
        // needs that id to hold an FmJuBaoFragment.
        FmJuBaoFragment fmJuBaoFragment = (FmJuBaoFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentJoBao);
        fmJuBaoFragment.getTitleBar().setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JuBaoActivity.this.finish();
            }
        });
    }
}
