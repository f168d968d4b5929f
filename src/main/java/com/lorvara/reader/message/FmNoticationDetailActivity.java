/*
 * Hosts the notice-detail fragment declared in its layout and passes it the replay_id extra from
 * the launching intent as its arguments. The title bar's back button finishes this activity rather
 * than popping a Router stack.
 */
package com.lorvara.reader.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.R;

public class FmNoticationDetailActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_noticationdetail_activity);
        String replayid = getIntent().getStringExtra("replay_id");
        // The fragment exists once setContentView has run; a missing extra is passed on as null.
        BaseFragment baseFragment = (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.FmNoticationDetailFragment);
        Bundle bundle  =  new Bundle();
        bundle.putString("replay_id",replayid);
        baseFragment.setArguments(bundle);
        baseFragment.getTitleBar().setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
