/*
 * Hosts three embedded web pages switched by a three-tab bar, and sends every link tapped inside
 * them to a new routed WebFragment instead of navigating in place. onViewCreated fetches the three
 * WebFragment children from layout_fragment02 and hides their titles. It then loads index.html,
 * top.html and category.html from the H5 domain with one shared set of request parameters, and
 * attaches a single WebViewClient to all three. Each tab listener shows one child view and sets
 * the other two GONE; onDestroyView removes the three children again.
 */
package com.lorvara.reader.mainfragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.R;
import com.lorvara.reader.Router;
import com.lorvara.reader.Utils.HttpParamUtils;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JuntHttpUtils;
import com.lorvara.reader.view.CustomTabView;
import com.lorvara.reader.webfragment.WebFragment;

import java.util.ArrayList;
import java.util.List;

public class MainFragment2 extends BaseFragment {
    WebFragment webFragment1;
    WebFragment webFragment2;
    WebFragment webFragment3;
    /**
     * This is read once, when the instance is built; every page URL below starts with it.
     */
    private String domain = JuntHttpUtils.DOMAIN_H5;
    /**
     * One client instance serves all three web views; it keeps no state of its own and acts only
     * on the view passed to each callback.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            WebFragment webFragment = new WebFragment();
            webFragment.setUrl(url);
            Router.getInstance().startPage(webFragment);
            // Returning true tells the WebView that the app handled the URL, so the embedded page
            // stays where it is and the link opens as a separate page through the Router.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Network images stay blocked from page start until onPageFinished turns them back on,
            // so text and layout load first; the blocked images are fetched after that.
            view.getSettings().setBlockNetworkImage(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.getSettings().setBlockNetworkImage(false);
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideTitleBar();
        // The casts assume the layout declares a WebFragment at f01, f02 and f03; any other
        // fragment type there throws ClassCastException.
        webFragment1 = (WebFragment) getChildFragmentManager().findFragmentById(R.id.f01);
        webFragment2 = (WebFragment) getChildFragmentManager().findFragmentById(R.id.f02);
        webFragment3 = (WebFragment) getChildFragmentManager().findFragmentById(R.id.f03);
        webFragment1.hideTitle();
        webFragment2.hideTitle();
        webFragment3.hideTitle();
        // One parameter object serves all three URLs, so each page gets the same getParamString
        // output after its '?' and differs only in the page path.
        JungRequestParam param = new JungRequestParam();
        webFragment1.loadUrl(domain + "/index.html?" + HttpParamUtils.getParamString(param.getParamsMap()));
        webFragment2.loadUrl(domain + "/top.html?" + HttpParamUtils.getParamString(param.getParamsMap()));
        webFragment3.loadUrl(domain + "/category.html?" + HttpParamUtils.getParamString(param.getParamsMap()));

        // The client is set after loadUrl is called; from here on, link taps and page start and
        // finish events in each view go through the shared client above.
        webFragment1.getWebView().setWebViewClient(webViewClient);
        webFragment2.getWebView().setWebViewClient(webViewClient);
        webFragment3.getWebView().setWebViewClient(webViewClient);

        CustomTabView customTabView = (CustomTabView) view.findViewById(R.id.custoTabView);
        List<CustomTabView.CustomItemData> list = new ArrayList<>();
        CustomTabView.CustomItemData customItemData = new CustomTabView.CustomItemData();
        customItemData.name = "发现";
        customItemData.selectedTextColorId = R.color.colorWhite;
        customItemData.defaultTextColorId = R.color.colorWhite;
        customItemData.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webFragment1.getView().setVisibility(View.VISIBLE);
                webFragment2.getView().setVisibility(View.GONE);
                webFragment3.getView().setVisibility(View.GONE);
            }
        };
        list.add(customItemData);

        CustomTabView.CustomItemData customItemData1 = new CustomTabView.CustomItemData();
        customItemData1.name = "榜单";
        customItemData1.selectedTextColorId = R.color.colorWhite;
        customItemData1.defaultTextColorId = R.color.colorWhite;
        customItemData1.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webFragment1.getView().setVisibility(View.GONE);
                webFragment2.getView().setVisibility(View.VISIBLE);
                webFragment3.getView().setVisibility(View.GONE);
            }
        };
        list.add(customItemData1);

        CustomTabView.CustomItemData customItemData2 = new CustomTabView.CustomItemData();
        customItemData2.name = "分类";
        customItemData2.selectedTextColorId = R.color.colorWhite;
        customItemData2.defaultTextColorId = R.color.colorWhite;
        customItemData2.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webFragment1.getView().setVisibility(View.GONE);
                webFragment2.getView().setVisibility(View.GONE);
                webFragment3.getView().setVisibility(View.VISIBLE);
            }
        };
        list.add(customItemData2);
        customTabView.setData(list);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_fragment02;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A non-null webFragment1 is taken to mean all three lookups in onViewCreated have run.
        if (webFragment1 != null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(webFragment1);
            fragmentTransaction.remove(webFragment2);
            fragmentTransaction.remove(webFragment3);
            // This allows the removal after state has been saved, where commit would throw, at the
            // cost of the change possibly being lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
