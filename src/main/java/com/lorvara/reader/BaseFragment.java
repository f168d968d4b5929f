/*
 * Fragment base that places each page's content layout under a shared title bar, whose back button
 * pops the fragment back stack. The title and hidden state may be set before the view exists: they
 * are stored and applied in onCreateView, or applied directly afterwards. setBack hands a result
 * to whatever callback the opener registered.
 */
package com.lorvara.reader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.reader.view.TitleBar;

/**
 * 页面基类：标题栏加上 getContentLayoutId() 的内容
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    private TitleBar titleBar;

    private String title;

    private boolean titleBarHidden;

    private OnFragmentCallback fragmentCallback;

    protected abstract int getContentLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_base_fragment, container, false);
        titleBar = (TitleBar) view.findViewById(R.id.titlebar);
        // title is null here unless setTitle ran earlier.
        titleBar.setTitle(title);
        titleBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        if (titleBarHidden) {
            titleBar.setVisibility(View.GONE);
        }
        // A layout id of 0 means no content; any other id is inflated into the layoutContent
        // container.
        if (getContentLayoutId() != 0) {
            inflater.inflate(getContentLayoutId(), (ViewGroup) view.findViewById(R.id.layoutContent), true);
        }
        return view;
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    public void hideTitleBar() {
        titleBarHidden = true;
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public void setFragmentCallback(OnFragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    /**
     * 把结果交给打开本页的页面
     */
    protected void setBack(Object object) {
        // Without a registered callback, the result is dropped.
        if (fragmentCallback != null) {
            fragmentCallback.onCallBack(object);
        }
    }

    public interface OnFragmentCallback {
        void onCallBack(Object object);
    }
}
