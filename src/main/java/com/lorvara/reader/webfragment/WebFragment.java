/*
 * Hosts a WebView page inside a fragment and lets that page drive native screens. onCreateView
 * configures settings, caching and two JavaScript bridge objects. It also installs clients that
 * hold back images until a page finishes, show load progress, refuse pages with certificate errors
 * and can push link targets as new fragments. onViewCreated loads the address given through
 * setUrl, and subclasses load their own fixed address the same way. The page calls
 * actionCall(code, data), which is posted to mHandler, checked against the H5 domain and passed to
 * process, where the code selects a network request, activity or fragment to open.
 */
package com.lorvara.reader.webfragment;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.FmcoverFragment;
import com.lorvara.reader.MainActivity;
import com.lorvara.reader.R;
import com.lorvara.reader.Router;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.WebActivity;
import com.lorvara.reader.bookrack.responser.ChapterList;
import com.lorvara.reader.bookrack.responser.ChapterListItem;
import com.lorvara.reader.mainfragment.bookrack.BookInfo;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JuntHttpUtils;
import com.evrabex.treader.ChapterActivity;
import com.evrabex.treader.CommentActivity;
import com.evrabex.treader.FmReadCommendFrgment;
import com.evrabex.treader.ReadActivity;
import com.evrabex.treader.TxtPlayManager;
import com.evrabex.treader.db.BookList;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebFragment extends BaseFragment {

    protected WebView webView;
    /**
     * Log tag written when a bridge is created and on each actionCall; onViewCreated logs with the
     * same literal string.
     */
    private final String TAG = "JavaSctiptNav";
    /**
     * Address set through setUrl before the view exists; onViewCreated loads it only if it is
     * non-empty.
     */
    private String url;
    /**
     * When true, shouldOverrideUrlLoading opens each clicked link as a new WebFragment through
     * Router instead of navigating this WebView; defaults to false.
     */
    private boolean onShouldOverrideUrlOpenPage = false;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOnShouldOverrideUrlOpenPage(boolean onShouldOverrideUrlOpenPage) {
        this.onShouldOverrideUrlOpenPage = onShouldOverrideUrlOpenPage;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is destroyed here but the field keeps the reference, so refresh, loadUrl and
        // getWebView must not be used after this point.
        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * 重新后需要加载一次url
     */
    @Override
    public void setArguments(Bundle args) {
        // Only acts once onCreateView has assigned webView; arguments given earlier are not loaded
        // here. The "url" value goes straight to WebView.loadUrl, so unlike loadUrl(String) no
        // status suffix is appended.
        if (args != null) {
            if (webView != null) {
                String url = args.getString("url");
                webView.loadUrl(url);
            }
        }
    }

    public void refresh() {
        // Needs the view to exist, since webView is assigned only in onCreateView.
        webView.reload();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view from super.onCreateView must contain webview, textViewProgress and
        // rootProgressLoading, or the lookups below return null and the settings calls fail.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        hideTitle();
        webView = view.findViewById(R.id.webview);
        final TextView textViewProgress = view.findViewById(R.id.textViewProgress);
        final View rootProgressLoading = view.findViewById(R.id.rootProgressLoading);
        final WebSettings settings = webView.getSettings();

        //1.设置webview缓存 ,增加保存图片的路径
        settings.setAppCacheMaxSize(1024 * 1024 * 800);
        // Cache lives in the application's cache directory; the size limit set above is 1024 *
        // 1024 * 800 = 838,860,800 bytes.
        String appCachePath = getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        //指定应用缓存数据的路径
        settings.setAppCachePath(appCachePath);
        settings.setDomStorageEnabled(true);//使用的是H5的localStorage读取本地数据，
        //设置此属性，可任意比例缩放
        settings.setLoadWithOverviewMode(true);
        //允许使用getFileStream（）方法访问存储系统上的内容。默认为true
        settings.setAllowFileAccess(true);
        //启用或禁用应用缓存api，默认禁用
        settings.setAppCacheEnabled(true);
        //设置WebView是否应该通过“忽略显示”元标记和屏幕尺寸支持缩放
        settings.setUseWideViewPort(true);
        // JavaScript must be on for the page to reach the mobileApp and AndroidWebView bridge
        // objects added below.
        settings.setJavaScriptEnabled(true);
        //加载图片
        settings.setLoadsImagesAutomatically(true);
        //启用或禁用从WebView中的任何URL加载网络资源（iframe除外）。这包括HTTP和HTTPS，但不包括 javascript： http，https这样的模式配置
        settings.setBlockNetworkLoads(false);
        // Network images start blocked; onPageStarted blocks them again for each new page and
        // onPageFinished unblocks them, so images load only after the document finishes.
        settings.setBlockNetworkImage(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Two separate instances of the same bridge class, so a page may call either
        // window.mobileApp.actionCall or window.AndroidWebView.actionCall with the same effect.
        webView.addJavascriptInterface(new JavaScriptInterface(), "mobileApp");
        webView.addJavascriptInterface(new JavaScriptInterface(), "AndroidWebView");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true cancels the load in this WebView; the pushed fragment keeps the
                // flag at its default false, so links inside it navigate in place rather than
                // opening yet another fragment.
                if (onShouldOverrideUrlOpenPage) {
                    WebFragment webFragment = new WebFragment();
                    webFragment.setUrl(request.getUrl().toString());
                    Router.getInstance().startPage(webFragment);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                settings.setBlockNetworkImage(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the percentage text; nothing in this fragment makes it visible again for
                // later pages, while rootProgressLoading is toggled by onProgressChanged.
                settings.setBlockNetworkImage(false);
                textViewProgress.setVisibility(View.GONE);
            }

            /**
             * 证书错误时不继续加载
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel() stops the load, so a page with any certificate error is not shown.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Every page title, including those of pages reached through links, replaces the
                // fragment's title.
                WebFragment.this.setTitle(title);
            }

            @SuppressLint("StringFormatMatches")
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The loading view shows below 90 percent: a progress of 45 shows it, while 90 or
                // 95 hides it.
                if (newProgress < 90) {
                    rootProgressLoading.setVisibility(View.VISIBLE);
                } else {
                    rootProgressLoading.setVisibility(View.GONE);
                }
                // The number is formatted into the web_progress string resource, the result passes
                // through String.format once more, and "%" is appended.
                textViewProgress.setText(String.format(getString(R.string.web_progress, newProgress)) + "%");
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses leave url unset and call loadUrl with their own address after this, so only
        // one load happens for them.
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }

        Log.i("JavaSctiptNav", "url:" + url);
    }

    public void hideTitle() {
        hideTitleBar();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url + "&status=new");
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url, Map<String, String> map) {
        // Map entries are sent as extra HTTP request headers, and no status suffix is added.
        webView.loadUrl(url, map);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_web;
    }

    /**
     * Runs on mHandler's thread after the domain check in actionCall. data must be JSON object
     * text, otherwise the JSONException message is shown as a toast and nothing opens. Unknown
     * codes do nothing, and only "1" is matched case-sensitively.
     */
    private void process(String code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            if ("1".equals(code)) {
                ProgressUtils.showProgress(getChildFragmentManager(), getString(R.string.app_progrsss_value));
                // Code 1 fetches book details by novelId; the progress dialog is dismissed on both
                // success and failure.
                getBookDetail(jsonObject.optString("novelId"), new JungRequestCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        super.onSuccess(responseInfo);
                        ProgressUtils.dismiss();
                        BookInfo bookInfo = new BookInfo((String) responseInfo.result);
                        bookInfo.parse(bookInfo.getContentData());
                        if (bookInfo.isSuccess()) {
                            FmcoverFragment fmcoverFragment = new
                                    FmcoverFragment();
                            fmcoverFragment.setBookItem(bookInfo);
                            // Opens the cover page through Router, then starts MainActivity over
                            // this screen.
                            Router.getInstance().startPage(fmcoverFragment);
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            startActivity(intent);
                        } else {
                            ToastHelper.makeText(getContext(), "" + bookInfo.getMessage(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        super.onFailure(e, s);
                        ProgressUtils.dismiss();
                        ToastHelper.makeText(getContext(), "" + s, Toast.LENGTH_LONG);
                    }
                });
            } else if ("2".equalsIgnoreCase(code)) {
                ProgressUtils.showProgress(getFragmentManager(), "正在获取文章内容");
                // Code 2 asks for the chapter list in ascending order as one page of up to
                // Integer.MAX_VALUE (2147483647) rows, so every chapter arrives in a single
                // response.
                JungRequestParam params = new JungRequestParam();
                params.addQueryStringParameter("id", jsonObject.optString("novelId"));
                params.addQueryStringParameter("order", "asc");
                params.addQueryStringParameter("page", "1");
                params.addQueryStringParameter("list_rows", "" + Integer.MAX_VALUE);
                ProgressUtils.showProgress(getFragmentManager(), getResources().getString(R.string.app_progrsss_value));
                JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_CHAPTERLIST, params, new JungRequestCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        super.onSuccess(responseInfo);
                        ChapterList chapterList = new ChapterList((String) responseInfo.result);
                        chapterList.parse(chapterList.getContentData());
                        ProgressUtils.dismiss();
                        LinkedList<HashMap<String, String>> hashMapLinkedList = new
                                LinkedList<HashMap<String, String>>();
                        if (chapterList.isSuccess()) {
                            if (chapterList.chapterItemList.size() == 0) {
                                ToastHelper.makeText(getContext(), getString(R.string.app_keyworkempty), Toast.LENGTH_SHORT);
                            } else {
                                for (int i = 0; i < chapterList.chapterItemList.size(); i++) {
                                    ChapterListItem item = chapterList.chapterItemList.get(i);
                                    // Each chapter becomes a map of strings, with the book name
                                    // copied from the page data rather than the response.
                                    HashMap<String, String> map = new HashMap<>();

                                    map.put("chapter_id", item.chapter_id);
                                    map.put("chapter_lock", item.chapter_lock + "");
                                    map.put("chapter_name", item.chapter_name);
                                    map.put("chapter_number", item.chapter_number);
                                    map.put("volume_name", item.volume_name);
                                    map.put("novel_name", jsonObject.optString("novelName"));
                                    hashMapLinkedList.add(map);
                                }
                                // The full chapter list is stored in TxtPlayManager's shared
                                // instance before ReadActivity opens the book.
                                TxtPlayManager.getInstance().setHashMapLinkedList(hashMapLinkedList);
                                if (hashMapLinkedList.size() == 0) {
                                    ToastHelper.makeText(getActivity(), getString(R.string.app_keyworkempty), Toast.LENGTH_LONG);
                                } else {
                                    BookList bookList = new BookList();
                                    bookList.novel_id = jsonObject.optString("novelId");
                                    // 页面没给出（或给错）章节时从第一章读起
                                    bookList.setId(jsonObject.optInt("chapterId", Integer.valueOf(hashMapLinkedList.getFirst().get("chapter_id"))));
                                    bookList.setBookname(jsonObject.optString("novelName"));
                                    bookList.setChapter_name(jsonObject.optString("chapterName"));
                                    ReadActivity.openBook(bookList, getActivity());
                                }
                            }
                        } else {
                            ToastHelper.makeText(getContext(), "" + chapterList.getMessage(), Toast.LENGTH_LONG);
                            ProgressUtils.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        super.onFailure(e, s);
                        ProgressUtils.dismiss();
                        ToastHelper.makeText(getContext(), "" + s, Toast.LENGTH_LONG);
                    }
                });
            } else if ("12".equalsIgnoreCase(code)) {
                // Code 12 opens the chapter comment fragment; when WebActivity is the host, that
                // activity is finished after the fragment is started.
                FmReadCommendFrgment fmReadCommendFrgment = new FmReadCommendFrgment();
                fmReadCommendFrgment.setCid(jsonObject.optString("chapterId"));
                fmReadCommendFrgment.setNovelName(jsonObject.optString("novelName", ""));
                fmReadCommendFrgment.setChapterName(jsonObject.optString("chapterName", ""));
                Router.getInstance().startPage(fmReadCommendFrgment);
                if (getActivity() instanceof WebActivity) {
                    getActivity().finish();
                }
            } else if ("99".equalsIgnoreCase(code)) {
                // Code 99 closes this page: the whole WebActivity if it is the host, otherwise the
                // top back stack entry.
                if (getActivity() instanceof WebActivity) {
                    getActivity().finish();
                } else {
                    getFragmentManager().popBackStack();
                }

            } else if ("91".equalsIgnoreCase(code)) {
                // Code 91 appends the page path directly to DOMAIN_H5 with nothing inserted, e.g.
                // "/book/7" gives DOMAIN_H5 + "/book/7".
                String url = jsonObject.optString("url");
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("url", JuntHttpUtils.DOMAIN_H5 + url);
                startActivity(intent);
            } else if ("log".equalsIgnoreCase(code)) {//登陆
                // The login screen is named by a class string and started in a new task.
                Intent intent = new Intent();
                intent.setPackage(getActivity().getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName(getActivity(), "com.lorvara.reader.LoginActivity"));
                getActivity().startActivity(intent);
            } else if ("3".equalsIgnoreCase(code)) {
                // Code 3 opens the chapter screen for the given book and chapter ids.
                Intent intent = new Intent(getContext(), ChapterActivity.class);
                intent.putExtra("novel_id", jsonObject.optString("novelId"));
                intent.putExtra("chapter_id", jsonObject.optString("chapterId"));
                startActivity(intent);
            } else if ("13".equalsIgnoreCase(code)) {
                // Codes 13 and 11 open the same comment screen: 13 sends bookId under module
                // "book", and 11 sends novelId under module "novel".
                Intent intent = new Intent(getContext(), CommentActivity.class);
                intent.putExtra("cid", "" + jsonObject.optString("bookId"));
                intent.putExtra("novelName", jsonObject.optString("novelName"));
                intent.putExtra("modules", "book");
                startActivity(intent);
            } else if ("11".equalsIgnoreCase(code)) {
                Intent intent = new Intent(getContext(), CommentActivity.class);
                intent.putExtra("cid", "" + jsonObject.optString("novelId"));
                intent.putExtra("novelName", jsonObject.optString("novelName"));
                intent.putExtra("modules", "novel");
                startActivity(intent);
            } else if ("88".equalsIgnoreCase(code)) {
                // Code 88 starts an implicit action limited to this app's own package.
                Intent intent = new Intent("com.commend.waitcharge");
                intent.setPackage(getContext().getPackageName());
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastHelper.makeText(getContext(), "" + e.getMessage(), Toast.LENGTH_SHORT);
        }

    }

    /**
     * 获取书籍信息
     */
    private void getBookDetail(String bid, JungRequestCallBack jungRequestCallBack) {
        // Sends a GET to URL_NOVEL_INFO with the id; for code 1, process parses the response into
        // BookInfo.
        JungRequestParam requestParams = new JungRequestParam();
        requestParams.addQueryStringParameter("id", bid);
        JuntHttpUtils.sendGetRequest(JuntHttpUtils.URL_NOVEL_INFO, requestParams, jungRequestCallBack);
    }


    //定义JS需要调用的方法
    //被JS调用的方法必须加入@JavascriptInterface注解
    public final class JavaScriptInterface {
        /**
         * Logs once per instance, so each fragment logs this twice because onCreateView adds two
         * bridges.
         */
        public JavaScriptInterface() {
            Log.d(TAG, "INIT JavaSctiptNav");
        }

        /**
         * Called by page script on a WebView background thread; returns at once while the work is
         * queued on mHandler, whose thread runs process.
         */
        @JavascriptInterface
        public void actionCall(String code, String data) {
            // 页面在 WebView 自己的线程上调用，处理要回到主线程
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 只替本应用自己的 H5 页面（H5 域名）办事，链接打开的外站页面调用无效
                    String pageUrl = webView.getUrl();
                    if (pageUrl != null && pageUrl.startsWith(JuntHttpUtils.DOMAIN_H5 + "/")) {
                        process(code, data);
                    }
                }
            });
            // Logs the raw code and data for every call, including calls the domain check later
            // ignores.
            Log.d(TAG, "coe:" + code + "data:" + data);
        }

        @JavascriptInterface
        public void actionCall() {
            Log.d(TAG, "coe:data:");
        }

    }
}
