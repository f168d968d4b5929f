/*
 * Shows a three-tab page whose tabs switch between child fragments declared in layout_fragment01,
 * plus a search button that routes to a separate page. onViewCreated looks up the three children
 * by id and keeps them in fields. It then builds one CustomTabView entry per child; each entry's
 * click listener makes its child visible and sets the other two GONE, so after any tab click
 * exactly one child view shows. onDestroyView removes the same three children from the child
 * fragment manager, which relies on the lookups having run first.
 */
package com.lorvara.reader.mainfragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.R;
import com.lorvara.reader.Router;
import com.lorvara.reader.mainfragment.bookrack.FmSearchProductFragment;
import com.lorvara.reader.view.CustomTabView;

import java.util.ArrayList;
import java.util.List;

public class MainFragment1 extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideTitleBar();
        // The search button opens the native search as a new routed page. It does not open inside
        // this fragment.
        view.findViewById(R.id.buttonSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.getInstance().startPage(new FmSearchProductFragment());
            }
        });

        // The lookups go through getChildFragmentManager because the children belong to this
        // fragment, not to the activity; findFragmentById returns null if the layout holds no
        // fragment with that id.
        productFragment = getChildFragmentManager().findFragmentById(R.id.fragment01);
        detailFragment = getChildFragmentManager().findFragmentById(R.id.fragment02);
        historyFragment = getChildFragmentManager().findFragmentById(R.id.fragment03);

        // Every entry sets both its selected and default text colors to colorWhite, so labels look
        // the same either way; the tab click only changes which child view is visible.
        List<CustomTabView.CustomItemData> list = new ArrayList<>();
        CustomTabView.CustomItemData customItemData = new CustomTabView.CustomItemData();
        customItemData.name = "作品";
        customItemData.selectedTextColorId = R.color.colorWhite;
        customItemData.defaultTextColorId = R.color.colorWhite;
        // getView on a child is non-null only while that child's view exists, that is, between its
        // onCreateView and onDestroyView.
        customItemData.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productFragment.getView().setVisibility(View.VISIBLE);
                detailFragment.getView().setVisibility(View.GONE);
                historyFragment.getView().setVisibility(View.GONE);
            }
        };
        list.add(customItemData);
        CustomTabView customTabView = (CustomTabView) view.findViewById(R.id.custoTabView);
        CustomTabView.CustomItemData customItemData1 = new CustomTabView.CustomItemData();
        customItemData1.name = "书单";
        customItemData1.selectedTextColorId = R.color.colorWhite;
        customItemData1.defaultTextColorId = R.color.colorWhite;
        customItemData1.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productFragment.getView().setVisibility(View.GONE);
                detailFragment.getView().setVisibility(View.VISIBLE);
                historyFragment.getView().setVisibility(View.GONE);
            }
        };
        list.add(customItemData1);
        CustomTabView.CustomItemData customItemData2 = new CustomTabView.CustomItemData();
        customItemData2.name = "历史";
        customItemData2.selectedTextColorId = R.color.colorWhite;
        customItemData2.defaultTextColorId = R.color.colorWhite;
        customItemData2.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyFragment.getView().setVisibility(View.VISIBLE);
                detailFragment.getView().setVisibility(View.GONE);
                productFragment.getView().setVisibility(View.GONE);
            }
        };
        list.add(customItemData2);
        customTabView.setData(list);

    }

    /**
     * These are set in onViewCreated and read by the tab listeners and onDestroyView; they stay
     * null until onViewCreated has run.
     */
    private Fragment productFragment;
    private Fragment detailFragment;
    private Fragment historyFragment;

    @Override
    protected int getContentLayoutId() {
        // This is the layout id supplied to BaseFragment through this override; it must contain
        // buttonSearch, custoTabView and fragment01 to fragment03, which onViewCreated looks up.
        return R.layout.layout_fragment01;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A non-null productFragment is taken to mean onViewCreated ran its lookups; the other two
        // children are removed without a check of their own.
        if (productFragment != null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(productFragment);
            fragmentTransaction.remove(detailFragment);
            fragmentTransaction.remove(historyFragment);
            // commitAllowingStateLoss lets the removal go through even after the host has saved
            // its state, where commit would throw IllegalStateException; the price is that this
            // change can be lost on a state restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
