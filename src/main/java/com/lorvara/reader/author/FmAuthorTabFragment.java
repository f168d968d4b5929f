/*
 * Hosts two child fragments declared in the layout, an FmNovelListFragment and an
 * FmNovelWaKenFragment, and switches between them with a two-tab CustomTabView. Each tab's
 * listener makes its own fragment visible and hides the other, and the first tab also calls
 * refresh on the novel list every time it is tapped. The title bar's back button pops the fragment
 * back stack.
 */
package com.lorvara.reader.author;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.R;
import com.lorvara.reader.view.CustomTabView;
import com.lorvara.reader.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class FmAuthorTabFragment extends BaseFragment {
    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_authorlist_fragment;
    }

    private FmNovelListFragment fragment01;
    private FmNovelWaKenFragment fragment02;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titlebar1);
        titleBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();

            }
        });
        // The tab listeners below use these fields, so both ids must resolve to fragments of these
        // types in the layout.
        fragment01 = (FmNovelListFragment) getChildFragmentManager().findFragmentById(R.id.fragment01);
        fragment02= (FmNovelWaKenFragment) getChildFragmentManager().findFragmentById(R.id.fragment02);

        hideTitleBar();

        CustomTabView custoTabView = (CustomTabView) view.findViewById(R.id.custoTabView);
        List<CustomTabView.CustomItemData> customItemDataList = new ArrayList<>();

        CustomTabView.CustomItemData customItemData1 = new CustomTabView.CustomItemData();
        customItemData1.name = "去更新";
        // The selected and default colors are the same, so the tab text color does not change with
        // selection.
        customItemData1.selectedTextColorId = R.color.colorWhite;
        customItemData1.defaultTextColorId = R.color.colorWhite;
        customItemData1.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment01.getView().setVisibility(View.VISIBLE);
                // Returning to this tab reloads the list each time, while the other tab only
                // toggles visibility.
                fragment01.refresh();
                fragment02.getView().setVisibility(View.GONE);

            }
        };
        customItemDataList.add(customItemData1);
        CustomTabView.CustomItemData customItemData2 = new CustomTabView.CustomItemData();
        customItemData2.name = "挖新坑";
        customItemData2.selectedTextColorId = R.color.colorWhite;
        customItemData2.defaultTextColorId = R.color.colorWhite;
        customItemData2.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment01.getView().setVisibility(View.GONE);
                fragment02.getView().setVisibility(View.VISIBLE);
            }
        };
        customItemDataList.add(customItemData2);


        custoTabView.setData(customItemDataList);

    }

}
