/*
 * Builds a message screen that holds two child fragments declared in its layout, one for comment
 * notices and one for system notices, plus a two-tab bar that switches between them. onCreateView
 * lets BaseFragment inflate the layout named by getContentLayoutId, then looks up the views and
 * both children. The tab listeners switch each child's root view between VISIBLE and GONE instead
 * of replacing fragments, so each child keeps the list it has loaded. The back button on the
 * layout's own title bar pops the Router stack.
 */
package com.lorvara.reader.message;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.R;
import com.lorvara.reader.Router;
import com.lorvara.reader.view.CustomTabView;
import com.lorvara.reader.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class FmMyMessageFragment extends BaseFragment {

    private CustomTabView customTabView;

    private FmNoticationCommendFragment fmCommendFragment;

    private FmNoticationSystemFragment fmNoticationFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class inflates the layout from getContentLayoutId here, so every findViewById
        // below depends on this call coming first.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        hideTitleBar();
        setTitle("我的消息");
        customTabView = (CustomTabView) view.findViewById(R.id.customrootmymessage);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titlebar1);
        titleBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.getInstance().popStack();
            }
        });
        // Both children are found in the child fragment manager by their layout ids, so they exist
        // once the layout is inflated; their views are only shown or hidden, never recreated.
        fmCommendFragment = (FmNoticationCommendFragment) getChildFragmentManager().findFragmentById(R.id.commendfragment);
        fmNoticationFragment = (FmNoticationSystemFragment) getChildFragmentManager().findFragmentById(R.id.noticationfragment);
        List<CustomTabView.CustomItemData> listData = new ArrayList<>();
        CustomTabView.CustomItemData customItemData = new CustomTabView.CustomItemData();
        customItemData.name = "评论";
        customItemData.defaultTextColorId = R.color.colorWhite;
        customItemData.selectedTextColorId = R.color.colorWhite;
        // The tab listeners read the two fields when clicked, so by then each child's getView must
        // be non-null.
        customItemData.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fmCommendFragment.getView().setVisibility(View.VISIBLE);
                fmNoticationFragment.getView().setVisibility(View.GONE);
            }
        };
        listData.add(customItemData);

        customItemData = new CustomTabView.CustomItemData();
        customItemData.name = "通知";
        customItemData.defaultTextColorId = R.color.colorWhite;
        customItemData.selectedTextColorId = R.color.colorWhite;
        customItemData.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fmCommendFragment.getView().setVisibility(View.GONE);
                fmNoticationFragment.getView().setVisibility(View.VISIBLE);
            }
        };
        listData.add(customItemData);
        // Tabs appear in list order: comments first, then notices.
        customTabView.setData(listData);
        return view;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_fm_mymessage_fragment;
    }
}
