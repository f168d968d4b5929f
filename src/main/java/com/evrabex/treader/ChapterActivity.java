/*
 * Hosts two chapter-list fragments declared in the layout, one for the chapter directory and one
 * for bookmarks, and switches between them with a two-tab bar. Both fragments get the novel_id and
 * chapter_id extras from the launching intent. The title bar's right text works as a sort toggle
 * for the chapter fragment only, and it is hidden while the bookmark tab is showing. The back
 * control finishes the activity.
 */
package com.evrabex.treader;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lorvara.reader.view.CustomTabView;
import com.lorvara.reader.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class ChapterActivity extends FragmentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chapter_activity);
        // Both fragments are cast to the base type, so only the base setters and sort are used
        // here; which subclass each id holds is set by the layout.
        final FmChapterListBaseFragment chapterFragment=(FmChapterListBaseFragment)getSupportFragmentManager().findFragmentById(R.id.fragment01);
        final FmChapterListBaseFragment bookmarkFragment=(FmChapterListBaseFragment)getSupportFragmentManager().findFragmentById(R.id.fragment03);
        final TitleBar titleBar=  (TitleBar) findViewById(R.id.titlebar1);
        // The label starts at 正序, which matches the base fragment's default of isAsc true.
        titleBar.getRightTextView().setText("正序");
        titleBar.getRightTextView().setVisibility(View.VISIBLE);
        titleBar.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_sort,0,0,0);
        titleBar.getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is the only record of the current order. A click flips it, then passes
                // true only when the new label is 正序, so the first click shows 倒序 and sends false,
                // which reverses the rows.
                if (titleBar.getRightTextView().getText().toString().equalsIgnoreCase("正序")){
                    titleBar.getRightTextView().setText("倒序");

                }else {

                    titleBar.getRightTextView().setText("正序");
                }
                chapterFragment.sort(titleBar.getRightTextView().getText().toString().equals("正序"));
            }
        });
        final  String  novel_id = getIntent().getStringExtra("novel_id");
        chapterFragment.setNovel_id(novel_id);
        bookmarkFragment.setNovel_id(novel_id);
        // This chapter_id is the one each list draws in green and scrolls to after loading.
        chapterFragment.setChapter_id(getIntent().getStringExtra("chapter_id"));
        bookmarkFragment.setChapter_id(getIntent().getStringExtra("chapter_id"));


        CustomTabView  customTabView= (CustomTabView) findViewById(R.id.custoTabView);

        List<CustomTabView.CustomItemData>  customItemDatas=new ArrayList<CustomTabView.CustomItemData>();
        CustomTabView.CustomItemData customItemData=new CustomTabView.CustomItemData();
        customItemData.name="目录";
        customItemData.selectedTextColorId=R.color.colorWhite;
        customItemData.defaultTextColorId=R.color.colorWhite;
        customItemData.onClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the directory tab brings back the sort toggle, because sort is only ever
                // sent to the chapter fragment.
                chapterFragment.getView().setVisibility(View.VISIBLE);
                bookmarkFragment.getView().setVisibility(View.GONE);
                titleBar.getRightTextView().setVisibility(View.VISIBLE);
            }
        };
        customItemDatas.add(customItemData);

        customItemData=new CustomTabView.CustomItemData();
        customItemData.name="书签";
        customItemData.selectedTextColorId=R.color.colorWhite;
        customItemData.defaultTextColorId=R.color.colorWhite;
        customItemData.onClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is hidden here since this screen never calls sort on the bookmark
                // fragment.
                titleBar.getRightTextView().setVisibility(View.GONE);
                bookmarkFragment.getView().setVisibility(View.VISIBLE);
                chapterFragment.getView().setVisibility(View.GONE);
            }
        };
        customItemDatas.add(customItemData);

        customTabView.setData(customItemDatas);
        titleBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
