/*
 * Opens fragments as pages through one lazily created, process-wide router that init binds to an
 * activity. Each startPage adds the fragment on top of a container instead of replacing what is
 * there. It also puts the transaction on the back stack, so Back or popStack removes the page.
 */
package com.lorvara.reader;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class Router<T extends Fragment> {

    private FragmentActivity mActivity;

    private Router() {
    }

    private static Router router;

    /**
     * Must be called before the one-argument and two-argument startPage overloads and popStack;
     * until then, startPage returns without doing anything.
     */
    public void init(FragmentActivity activity) {
        mActivity = activity;
    }

    public static Router getInstance() {
        if (router == null) {
            router = new Router();
        }
        return router;
    }

    public void startPage(T fragment) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(android.R.id.content, fragment);
        fragmentTransaction.addToBackStack("maincontainer");
        // This commit still goes through after the activity has saved its state, but the
        // transaction may then be lost if the state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void startPage(T fragment, int rootId) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(rootId, fragment);
        fragmentTransaction.addToBackStack("maincontainer");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Uses the activity passed in rather than the one given to init, and records the entry under
     * the name login.
     */
    public void startPage(FragmentActivity activity,Fragment fragment, int container) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(container, fragment);
        fragmentTransaction.addToBackStack("login");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Any exception is swallowed, including the one raised when init was never called.
     */
    public void popStack() {
        try {
            mActivity.getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
        }
    }
}
