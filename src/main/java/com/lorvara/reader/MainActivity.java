/*
 * Hosts the main screen. onCreate wires each bottom tab button to showTab and opens tab 0. showTab
 * shows one of the four page fragments inside the main reader fragment and hides the rest.
 * onBackPressed gives the back key first to a page on top, then to the back stack, then to the
 * default handling.
 */
package com.lorvara.reader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lorvara.core.BaseActivity;
import com.lorvara.core.IComponent;

/**
 * 主界面：MainReaderFragment 里的四个主页签（书架、发现、鱼塘、我的）和底部页签栏；页面都打开在它上面
 */
public class MainActivity extends BaseActivity {

    /**
     * TAB_BUTTONS and TAB_PAGES run in parallel: index i of each names the same tab, so both
     * arrays need the same length and order.
     */
    private static final int[] TAB_BUTTONS = {R.id.textViewTab1, R.id.textViewTab2, R.id.textViewTab3, R.id.textViewTab4};

    private static final int[] TAB_PAGES = {R.id.mainFragment1, R.id.mainFragment2, R.id.mainFragment3, R.id.mainFragment4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int i = 0; i < TAB_BUTTONS.length; i++) {
            final int index = i;
            findViewById(TAB_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        showTab(0);
    }

    private void showTab(int index) {
        // The pages are children of fragmentMainReader, so they are looked up in its child
        // fragment manager, not in the activity's.
        FragmentManager tabs = getSupportFragmentManager().findFragmentById(R.id.fragmentMainReader).getChildFragmentManager();
        FragmentTransaction transaction = tabs.beginTransaction();
        for (int i = 0; i < TAB_PAGES.length; i++) {
            Fragment page = tabs.findFragmentById(TAB_PAGES[i]);
            if (i == index) {
                transaction.show(page);
            } else {
                transaction.hide(page);
            }
            findViewById(TAB_BUTTONS[i]).setSelected(i == index);
        }
        // Allowing state loss lets a tab switch commit even after the activity's state has been
        // saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment top = fragmentManager.findFragmentById(android.R.id.content);
        // A page on android.R.id.content whose onKeyDown returns true consumes the back key, and
        // nothing is popped.
        if (top instanceof IComponent && ((IComponent) top).onKeyDown()) {
            return;
        }
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
