/*
 * Fixes the H5 and API base addresses once at class load, preferring domains saved in preferences
 * over built-in defaults, and derives every URL constant from them. Callers build a
 * JungRequestParam and pass it with a JungRequestCallBack to one of three static senders. The POST
 * sender turns the recorded query pairs into a JSON body, the GET sender sends them as a query
 * string, and the file sender attaches an upload entity. After forwarding a success, the POST and
 * GET senders scan the raw text for the server's login-required message and, through the
 * Application given to setApplication, show a toast and open the login screen.
 */
package com.lorvara.reader.net;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.entity.FileUploadEntity;
import com.lorvara.reader.JungSharePreference;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.JungLog;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * 网络请求处理类
 */
public class JuntHttpUtils {

    private static final String TAG = "JuntHttpUtils";


    /**
     * 网络请求基础地址
     */
    public static String DOMAIN_H5 = "http://app.novel-site.example";

    /**
     * Default API host. Like DOMAIN_H5, it is only a starting value: the static block below
     * replaces it with the preference value for SP_SYSTEM_APIDOMAIN, using this text as the
     * fallback.
     */
    public static String DOMAIN = "http://api.novel-site.example";

    static {
        // This block must stay above the URL constants. Static initializers run in source order,
        // so moving it below them would build every URL from the hard-coded defaults instead of
        // the stored domains.
        Log.i(TAG, "默认 H5 Url:" + DOMAIN_H5 + " API:" + DOMAIN);
        // Read once per process; a domain saved later takes effect only in a new process, because
        // the final URL constants are already fixed.
        DOMAIN_H5 = JungSharePreference.getInstance().get(JungSharePreference.SP_SYSTEM_H5DOMAIN, DOMAIN_H5);
        DOMAIN = JungSharePreference.getInstance().get(JungSharePreference.SP_SYSTEM_APIDOMAIN, DOMAIN);
        Log.i(TAG, " 修改后: H5 Url:" + DOMAIN_H5 + "  api:" + DOMAIN);

    }

    /**
     * 默认API路径
     */
    public static final String PATH = "/apiv1";

    /**
     * 作者主页
     */
    public static final String DOMAIN_H5_AUTHORHOME = DOMAIN_H5 + "/author-home.html?uid=%s";

    /**
     * 用户主页
     */
    public static final String DOMAIN_H5_USERHOME = DOMAIN_H5 + "/user-home.html?uid=%s";

    /**
     * 关于界面
     */
    public static final String DOMAIN_H5_ABOUT = DOMAIN_H5 + "/about.html?";

    /**
     * 作品详情
     */
    public static final String DOMAIN_H5_BOOKDETAIL = DOMAIN_H5 + "/book-detail.html?id=";

    /**
     * 作品搜索
     */
    public static final String DOMAIN_H5_SEARCH = DOMAIN_H5 + "/search.html?";

    /**
     * 服务条款
     */
    public static final String URL_ARGENT = DOMAIN_H5 + "/agreement.html?";

    /**
     * 消息详情
     */
    public static final String DOMAIN_H5_MESSAGE_DETAIL = DOMAIN_H5 + "/message-detail.html?id=";

    /**
     * 批量订阅
     */
    public static final String DOMAIN_H5_SUBSCRIBELIST = DOMAIN_H5 + "/batch-subscribe.html?id=";

    /**
     * 获取用户登录
     */
    public static final String URL_LOGIN = DOMAIN + PATH + "/user/login";

    /**
     * 用户签到
     */
    public static final String URL_USER_SIGN = DOMAIN + PATH + "/user/sign";

    /**
     * 获取Token
     */
    public static final String URL_TOKEN = DOMAIN + PATH + "/system/getToken";

    /**
     * 意见反馈类型
     */
    public static final String URL_FEEDBACKTYPE = DOMAIN + PATH + "/system/feedback_type";

    /**
     * 检查更新接口
     */
    public static final String URL_SYSTEM_CHECKVERSION = DOMAIN + PATH + "/system/check_version";

    /**
     * 意见反馈提交
     */
    public static final String URL_SYSTEM_FEEDBACK = DOMAIN + PATH + "/system/feedback";

    /**
     * 收藏列表
     */
    public static final String URL_COLL_LIST = DOMAIN + PATH + "/user/coll_list";

    /**
     * 阅读历史
     */
    public static final String URL_COLL_HISTORY = DOMAIN + PATH + "/user/getHistory";

    /**
     * 删除历史
     */
    public static final String URL_HISTORY_DEL = DOMAIN + PATH + "/user/delHistory";

    /**
     * 用户注册
     */
    public static final String URL_REGISTER = DOMAIN + PATH + "/user/register";

    /**
     * 设置密码
     */
    public static final String URL_SETPWD = DOMAIN + PATH + "/user/setPassword";

    /**
     * 找回密码
     */
    public static final String URL_FINDPASSWORD = DOMAIN + PATH + "/user/findPassword";

    /**
     * 获取用户信息
     */
    public static final String URL_USERINFO = DOMAIN + PATH + "/user/getInfo";

    /**
     * 获取小说信息
     */
    public static final String URL_NOVEL_INFO = DOMAIN + PATH + "/novel/info";

    /**
     * 获取小说章节列表
     */
    public static final String URL_CHAPTERLIST = DOMAIN + PATH + "/novel/chapter_list";

    /**
     * 阅读小说内容
     */
    public static final String URL_NOVEL_READ = DOMAIN + PATH + "/novel/read";

    /**
     * 作家空间用户章节锁定
     */
    public static final String URL_AUTHOR_NOVELLOCK = DOMAIN + PATH + "/author/novel_chapter_lock";

    /**
     * 打赏操作
     */
    public static final String URL_NOVEL_REWARD = DOMAIN + PATH + "/novel/reward";

    /**
     * 获取打赏档次
     */
    public static final String URL_NOVEL_REWARD_LEVEL = DOMAIN + PATH + "/novel/reward_level";

    /**
     * 消息列表
     */
    public static final String URL_MESSAGELIST = DOMAIN + PATH + "/user/msg_list";

    /**
     * 删除历史接口
     */
    public static final String URL_USER_DEHISTORY = DOMAIN + PATH + "/user/delHistory";

    /**
     * 订阅列表
     */
    public static final String URL_SUBSCRIBE_LIST = DOMAIN + PATH + "/charge/subscribe_list";

    /**
     * 提交订阅请求
     */
    public static final String URL_SUBSCRIBE = DOMAIN + PATH + "/charge/subscribe";


    /**
     * 充值订单确认
     */
    public static final String URL_CHARGE_PAYORDER = DOMAIN + PATH + "/charge/pay_order";

    /**
     * 开启自动章节购买
     */
    public static final String URL_AUTOSCRIBE = DOMAIN + PATH + "/charge/subscribe_auto";

    /**
     * 章节书签添加
     */
    public static final String URL_CHAPTER_ADDMARK = DOMAIN + PATH + "/novel/chapter_addmark";

    /**
     * 章节书签列表
     */
    public static final String URL_NOVAL_CHAPTER_MARKER = DOMAIN + PATH + "/novel/chapter_mark";

    /**
     * 章节列表
     */
    public static final String URL_NOVAL_CHAPTER_LIST = DOMAIN + PATH + "/novel/chapter_list";


    /**
     * 提交文件
     */
    public static final String URL_UPLOAD = DOMAIN + PATH + "/system/upload";

    /**
     * 获取热搜作品
     */
    public static final String URL_NOVEL_SEARCHHOT = DOMAIN + PATH + "/novel/search_hot";

    /**
     * 热门点评列表
     */
    public static final String URL_COMMEND = DOMAIN + PATH + "/comment/get_top";

    /**
     * 全部书籍点评
     */
    public static final String URL_COMMENDLIST = DOMAIN + PATH + "/comment/get_list";

    /**
     * 发表评论
     */
    public static final String URL_COMMEND_COMMENT = DOMAIN + PATH + "/comment/comment";

    /**
     * 回复评论
     */
    public static final String URL_COMMEND_REPLY = DOMAIN + PATH + "/comment/reply";


    /**
     * 查看评论详情
     */
    public static final String URL_COMMEND_DETAIL = DOMAIN + PATH + "/comment/detail";

    /**
     * 签到列表
     */
    public static final String URL_SIGN_LIST = DOMAIN + PATH + "/user/sign_list";

    /**
     * 用户意见提交
     */
    public static final String URL_USER_FEEDBACK = DOMAIN + PATH + "/user/feedback";

    /**
     * 用户积分等级信息
     */
    public static final String URL_USER_LEVEL = DOMAIN + PATH + "/user/level";

    /**
     * 用户收藏
     */
    public static final String URL_USER_COLL = DOMAIN + PATH + "/user/coll";

    /**
     * 用户修改信息
     */
    public static final String URL_USER_SETINFO = DOMAIN + PATH + "/user/setInfo";

    /**
     * 用户获取验证码
     */
    public static final String URL_SYSTEM_GETIDENTIFYCODE = DOMAIN + PATH + "/system/getIdentifyCode";


    /**
     * 校验验证码
     */
    public static final String URL_SYSTEM_CHECKIDENTIFYCODE = DOMAIN + PATH + "/system/checkIdentifyCode";


    /**
     * 用户获取作家文档列表
     */
    public static final String URL_AUTHOR_LIST = DOMAIN + PATH + "/author/novel_list";


    /**
     * 小说编辑
     */
    public static final String URL_AUTHOR_NOVELEDIT = DOMAIN + PATH + "/author/novel_edit";


    /**
     * 题材分类
     */
    public static final String URL_NOVELTYPES = DOMAIN + PATH + "/novel/type";

    /**
     * 作家空间小说信息草稿保存
     */
    public static final String URL_AUTHOR_NOVERLDRAFT = DOMAIN + PATH + "/author/novel_draft";

    /**
     * Chapter-edit endpoint of the author space. Like the others, it resolves to DOMAIN + PATH +
     * its path, so with no stored API domain it points at the default host under /apiv1.
     */
    public static final String URL_AUTHOR_NOVERLEDIT = DOMAIN + PATH + "/author/novel_chapter_edit";

    public static final String URL_AUTHOR_CHAPTERLIST = DOMAIN + PATH + "/author/novel_chapter_list";

    /**
     * 获取草稿箱列表
     */
    public static final String URL_AUTHOR_DRAFT_LIST = DOMAIN + PATH + "/author/author_draft_list";

    /**
     *搜索接口
     */
    public static final String URL_NOVEL_SEARCHPRE = DOMAIN + PATH + "/novel/search";


    public static final String URL_NOVEL_DELETE = DOMAIN + PATH + "/author/apply_del";

    /**
     * Not to be confused with URL_AUTHOR_DRAFT_LIST: that one targets /author/author_draft_list,
     * while this one targets /author/novel_draft_list.
     */
    public static final String URL_AUTHOR_NOVELDRAFT_LIST = DOMAIN + PATH + "/author/novel_draft_list";

    /**
     *作者首页数据
     */
    public static final String URL_AUTHOR_USERINFO = DOMAIN + PATH + "/index/author";


    /**
     * 阅读币消费记录
     */
    public static final String URL_CHARGE_EXPENDITURELIST = DOMAIN + PATH + "/charge/expenditure";


    /**
     * 阅读币充值记录
     */
    public static final String URL_CHARGE_CHARGELIST = DOMAIN + PATH + "/charge/list";


    /**
     * 阅读币充档次信息
     */
    public static final String URL_CHARGE_RECHARGELEVEL = DOMAIN + PATH + "/charge/recharge_level";


    /**
     * 取消订阅作者
     */
    public static final String URL_CANCEL_CHAPGE_SUBSCRIBE_AUTHOR = DOMAIN + PATH + "/charge/subscribe_auto";

    /**
     * Built during class initialization, so it attaches to the Looper of the thread that first
     * touches this class; that thread must have a Looper, or construction throws.
     */
    private static Handler mHandler =new Handler();

    /**
     * Needed by the POST and GET success callbacks to show the toast and start the login activity.
     * It must be set through setApplication before any response can carry the login-required text,
     * since the callbacks dereference it.
     */
    private static Application application;

    public static void setApplication(Application application) {
        JuntHttpUtils.application = application;
    }

    /**
     * POST发送请求
     */
    public static void sendPostRequest(String url, final JungRequestParam requestParams, final JungRequestCallBack callBack) {

        // A new HttpUtils is created on each call, so nothing configured on one instance carries
        // over to another request.
        HttpUtils httpUtils = new HttpUtils();
        try {
            // The body is the JSON object rebuilt from every query pair recorded so far, including
            // appToken and currentTime from the constructor; through the superclass the same pairs
            // also go out as query parameters. Because the body is built at this point, any
            // parameter added after this call is left out of it.
            requestParams.setBodyEntity(new StringEntity(requestParams.getParams().toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Tells the server to read the body as UTF-8 JSON rather than as form fields.
        requestParams.setHeader("Content-type", "application/json; charset=utf-8");

        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                JungLog.d(TAG, "result:" + responseInfo.result);
                // The caller's callback runs before the login check, so it sees the response even
                // when a redirect to login follows.
                callBack.onSuccess(responseInfo);

                // Plain substring test on the raw response text, so the marker matches wherever it
                // appears, including inside unrelated field values.
                if (!TextUtils.isEmpty(responseInfo.result) && responseInfo.result.contains("请先登录")) {
                    // Returns quietly, with no toast or redirect, when no context is available.
                    if (application.getApplicationContext() == null) {
                        return;
                    }
                    ToastHelper.makeText(application.getApplicationContext(), "登录已过期，请重新登录", Toast.LENGTH_SHORT);
                    Intent intent = new Intent();
                    intent.setPackage(application.getPackageName());
                    // NEW_TASK is required to start an activity from an Application context.
                    // Together with CLEAR_TASK, it drops the existing task, so Back does not
                    // return to the screen that hit the expired session.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The login screen is named by a class string rather than a class reference,
                    // so renaming or moving that activity breaks this redirect without a compile
                    // error.
                    intent.setComponent(new ComponentName(application, "com.lorvara.reader.LoginActivity"));
                    application.startActivity(intent);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                JungLog.d(TAG, "result onFailure:" + s + "  exception:" + e.getMessage());
                // The library's message s is only logged; callers receive a fixed network-error
                // text instead.
                callBack.onFailure(e, "网络连接异常");

            }
        });
    }

    /**
     * GET发送请求
     */
    public static void sendGetRequest(String url, final JungRequestParam requestParams, final JungRequestCallBack callBack) {

        HttpUtils httpUtils = new HttpUtils();
        // No body entity is set here; parameters travel only as the query string added through
        // JungRequestParam.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JungLog.d(TAG, "result:" + responseInfo.result);
                callBack.onSuccess(responseInfo);

                // Same login-required check as the POST path, but the toast is long and only
                // NEW_TASK is set, so existing activities are not cleared beneath the login
                // screen.
                if (!TextUtils.isEmpty(responseInfo.result) && responseInfo.result.contains("请先登录")) {
                    if (application.getApplicationContext() == null) {
                        return;
                    }
                    ToastHelper.makeText(application.getApplicationContext(), "登录已过期，请重新登录", Toast.LENGTH_LONG);
                    Intent intent = new Intent();
                    intent.setPackage(application.getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(new ComponentName(application, "com.lorvara.reader.LoginActivity"));
                    application.startActivity(intent);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                JungLog.d(TAG, "result onFailure:" + s + "  exception:" + e.getMessage());
                // Unlike the POST path, this passes the library's own failure message through
                // unchanged.
                callBack.onFailure(e, s);

            }
        });
    }

    /**
     * 以二进制格式提交文件
     */
    public static void sendPostFileRequest(final String url, final JungRequestParam requestParams, final JungRequestCallBack callBack) {

        // only parameter names are logged, values may carry the app token
        JungLog.i(TAG, "url:" + url + " params:" + requestParams.getParamsMap().keySet());

        HttpUtils httpUtils = new HttpUtils();
        // AppToken with a capital A is added even when the stored token is empty, alongside any
        // lowercase appToken the constructor added. It is added after the key listing above, so it
        // never shows in that log.
        requestParams.addQueryStringParameter("AppToken", JungSharePreference.getInstance().get("appToken", ""));
        // Only the file registered under profileImage is looked up; files stored under other keys
        // through addBodyParameter are not used by this sender.
        File file = requestParams.getFile("profileImage");
        // When no such file was registered or it is gone from disk, no body entity is set, and the
        // request goes out with whatever the superclass already holds.
        if (file != null && file.exists()) {
            requestParams.setBodyEntity(new FileUploadEntity(file, "multipart/form-data"));
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JungLog.d(TAG, "result:" + responseInfo.result);
                // This path has no login-expiry check; the callback alone decides what to do with
                // the result.
                callBack.onSuccess(responseInfo);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                JungLog.d(TAG, "result onFailure:" + s + "  exception:" + e.getMessage());
                callBack.onFailure(e, s);
            }
        });

    }




}
