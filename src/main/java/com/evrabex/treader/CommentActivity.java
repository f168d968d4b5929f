/*
 * Opens the comment screen by reading a cid, novel name, chapter name and module from the intent,
 * handing all four to the comment fragment in the layout, and starting its first load.
 */
package com.evrabex.treader;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class CommentActivity extends FragmentActivity{

    /**
     * Extra key for the comment target id; callers use these four constants as the keys for the
     * extras read in onCreate.
     */
    public static final String CID="cid";

    public static final String NOVELNAME="novelName";

    public static final  String CHAPTERNAME="chapterName";
    public static final String  MODULES="modules";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        final String  cid=getIntent().getStringExtra(CID);
        final String  novelName=getIntent().getStringExtra(NOVELNAME);
        final String chapterName=getIntent().getStringExtra(CHAPTERNAME);
        final String modules=getIntent().getStringExtra(MODULES);

        FmReadCommendFrgment fmReadCommendFrgment= (FmReadCommendFrgment) getSupportFragmentManager().findFragmentById(R.id.FmReadCommendFrgment);
        fmReadCommendFrgment.setCid(cid);
        fmReadCommendFrgment.setNovelName(novelName);
        fmReadCommendFrgment.setChapterName(chapterName);
        fmReadCommendFrgment.setModule(modules);

        // This runs after all four setters, so the fragment already holds the values when the
        // request starts.
        fmReadCommendFrgment.request(1, 10,true);
        fmReadCommendFrgment.getTitleBar().setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    @Override
    public void onBackPressed() {
        finish();
    }
}
