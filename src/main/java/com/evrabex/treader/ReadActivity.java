/*
 * Hosts the chapter reader. It takes a BookList from the launching intent and fetches each
 * chapter's text on a worker thread through TxtPlayManager. The text is written to a file and
 * handed to the shared PageFactory, which pages it into the PageWidget. When a page turn runs past
 * a chapter edge, the OnPageChangeListener callbacks load the neighbouring chapter and choose
 * where to open it. Popups and POST requests cover reader settings, rewards, paid-chapter
 * subscriptions, bookmarks and reports. mHandler moves worker results back to the main thread, and
 * the reading position is saved per novel and chapter on pause and read back when that chapter
 * loads.
 */
package com.evrabex.treader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;
import com.lorvara.reader.GuidanceActivity;
import com.lorvara.reader.JungSharePreference;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.Utils.Utils;
import com.lorvara.reader.WebActivity;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;
import com.lorvara.reader.view.CommonDialog;
import com.evrabex.treader.base.BaseActivity;
import com.evrabex.treader.db.BookList;
import com.evrabex.treader.subscribe.SubscribeModel;
import com.evrabex.treader.util.BrightnessUtil;
import com.evrabex.treader.util.PageFactory;
import com.evrabex.treader.view.PageWidget;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reader screen for one chapter at a time. The bookList, mNoval_id and mChapter_id fields track
 * the chapter on screen, and each successful load in requestBook replaces them.
 */
public class ReadActivity extends BaseActivity {
    private static final String TAG = "ReadActivity";
    private WindowManager.LayoutParams lp;
    /**
     * Intent extra key under which the static openBook puts the serialized BookList and
     * processIntent reads it back.
     */
    private static final String EXTRA_BOOK = "bookList";
    PageWidget bookpage;
    LinearLayout bookpop_bottom;
    RelativeLayout rl_progress;
    TextView tv_progress;
    TextView tv_pre;
    SeekBar sb_progress;
    TextView tv_next;
    TextView tv_directory;
    TextView tv_dayornight;
    TextView tv_pagemode;
    TextView tv_setting;
    RelativeLayout rl_bottom;
    TextView tv_stop_read;
    RelativeLayout rl_read_bottom;
    private int screenWidth;
    private int screenHeight;
    /**
     * Chapter on screen. processIntent first sets it from the intent, then requestBook replaces it
     * with a new BookList that points at the downloaded chapter file. Every chapter id used for
     * next and previous lookups, comments, rewards and saved progress is read from here.
     */
    private BookList bookList;
    private Config config;
    private PageFactory pageFactory;
    /**
     * what code for messages to mHandler; the message carries a boxed float reading progress from
     * PageFactory.
     */
    private static final int MESSAGE_CHANGEPROGRESS = 1;
    /**
     * Cached day/night flag. initDayOrNight seeds it from Config and changeDayOrNight flips it and
     * writes it back.
     */
    private Boolean mDayOrNight;
    /**
     * In-layout toolbar overlay. Tapping the page centre toggles it, and clearTools and the back
     * key hide it.
     */
    private View rootSettings;
    private TextView textViewChapterName;
    /**
     * Chapter-position bar. Its max is set from TxtPlayManager.getSize in onCreate, and each load
     * sets its progress from findIndexByCid for the current chapter id.
     */
    SeekBar seekBarChapter;
    private View containerTools;
    /**
     * Last settings popup built by initTools. Each call to initTools replaces it, and clearTools
     * and the back key dismiss only the one held here.
     */
    PopupWindow popupWindowSettings;
    /**
     * While isShow or isSpeaking is true, prePage and nextPage return false without turning the
     * page.
     */
    private Boolean isShow = false;
    private boolean isSpeaking = false;
    /**
     * Novel id as a string. processIntent and initTools set it, and it is copied into each new
     * BookList and sent with bookmarks and the directory screen.
     */
    private String mNoval_id = "";
    /**
     * Chapter id of the last chapter file opened, set only after a successful load. It is sent
     * with bookmark requests.
     */
    private String mChapter_id = "";

    /**
     * Finds the views and wires the toolbar buttons, then calls initData, which opens the chapter
     * from the intent, and initListener, which hooks page and seek events.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config.getInstance().getBookBgType();
        // Paints the root with the same background colour PageFactory uses for the saved book
        // background type, so the area around the page matches.
        findViewById(R.id.readroot).setBackgroundColor(PageFactory.getInstance().getColorByType(Config.getInstance().getBookBgType()));
        textViewChapterName = (TextView) findViewById(R.id.textViewChapterName);
        bookpage = (PageWidget) findViewById(R.id.bookpage);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
        tv_pre = (TextView) findViewById(R.id.tv_pre);
        sb_progress = (SeekBar) findViewById(R.id.sb_progress);
        tv_next = (TextView) findViewById(R.id.tv_next);
        tv_directory = (TextView) findViewById(R.id.tv_directory);
        tv_dayornight = (TextView) findViewById(R.id.tv_dayornight);
        tv_pagemode = (TextView) findViewById(R.id.tv_pagemode);
        tv_setting = (TextView) findViewById(R.id.tv_setting);
        bookpop_bottom = (LinearLayout) findViewById(R.id.bookpop_bottom);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        tv_stop_read = (TextView) findViewById(R.id.tv_stop_read);
        rl_read_bottom = (RelativeLayout) findViewById(R.id.rl_read_bottom);
        rootSettings = findViewById(R.id.rootSettings);
        // The chapter seek bar is display-only; its position is driven by chapter loads, not by
        // the user.
        rootSettings.findViewById(R.id.chapterSeek).setEnabled(false);
        rootSettings.findViewById(R.id.buttonDirectory).setOnClickListener(directoryClickListener);
        rootSettings.findViewById(R.id.buttonSetting).setOnClickListener(setClickListener);
        // Opens comments for the current chapter, passing the chapter id as cid along with the
        // book and chapter names.
        rootSettings.findViewById(R.id.buttonCommend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), CommentActivity.class);
                intent.putExtra("cid", "" + bookList.getId());
                intent.putExtra("novelName", bookList.getBookname());
                intent.putExtra("chapterName", bookList.getChapter_name());
                startActivity(intent);
            }
        });
        // Reward flow: it loads the reward levels, shows them in a grid popup, and on confirm
        // posts the chosen gold amount and message as a comment.
        rootSettings.findViewById(R.id.buttonReward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blocking progress dialog is shown here, and both callbacks of this request
                // dismiss it.
                ProgressUtils.showProgress(getSupportFragmentManager(), getString(R.string.app_progrsss_value));
                JungRequestParam param = new JungRequestParam();
                JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_NOVEL_REWARD_LEVEL, param, new JungRequestCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        super.onSuccess(responseInfo);
                        ProgressUtils.dismiss();
                        JungResponser responser = new JungResponser(responseInfo.result.toString());
                        // The popup is built only when the response succeeds and carries a
                        // non-empty list array. Any other case, including a missing data object,
                        // falls through to a toast with the server message.
                        if (responser.isSuccess() && responser.getContentData() != null && responser.getContentData().optJSONArray("list") != null && responser.getContentData().optJSONArray("list").length() > 0) {
                            JSONArray jsonArray = responser.getContentData().optJSONArray("list");
                            View viewreward = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_reward_popup, null);
                            TextView textViewMyGold = (TextView) viewreward.findViewById(R.id.textViewMyGold);
                            textViewMyGold.setText(responser.getContentData().optString("mygold") + "");
                            EditText editText = (EditText) viewreward.findViewById(R.id.textViewText);
                            // Focusable with a background drawable and outside touch enabled, so
                            // tapping outside or pressing back closes the popup.
                            final PopupWindow popupWindowReward = new PopupWindow(ReadActivity.this);
                            popupWindowReward.setBackgroundDrawable(new BitmapDrawable());
                            popupWindowReward.setOutsideTouchable(true);
                            popupWindowReward.setFocusable(true);
                            popupWindowReward.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                            popupWindowReward.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                            popupWindowReward.setContentView(viewreward);
                            GridView gridView = (GridView) viewreward.findViewById(R.id.gridviewreward);
                            // The adapter fills the shared EditText with the chosen level's text
                            // and remembers its gold value for the confirm request.
                            MyAdapter myAdapter = new MyAdapter(jsonArray, editText);
                            gridView.setAdapter(myAdapter);
                            // Posts the reward as a comment of module novel_chapter on the current
                            // chapter. The popup closes only when the server reports success, and
                            // the server message is toasted in both cases.
                            viewreward.findViewById(R.id.buttonConfirmreward).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    JungRequestParam param = new JungRequestParam();
                                    param.addQueryStringParameter("module", "novel_chapter");
                                    param.addQueryStringParameter("cid", "" + bookList.getId());
                                    param.addQueryStringParameter("content", editText.getText().toString());
                                    // getGold returns an empty string when no level has been
                                    // picked, so both gold and number are then sent empty.
                                    param.addQueryStringParameter("gold", myAdapter.getGold());
                                    param.addQueryStringParameter("number", "" + myAdapter.getGold());
                                    JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_COMMEND_COMMENT, param, new JungRequestCallBack() {
                                        @Override
                                        public void onSuccess(ResponseInfo responseInfo) {
                                            super.onSuccess(responseInfo);
                                            ProgressUtils.dismiss();
                                            JungResponser responser = new JungResponser(responseInfo.result.toString());
                                            if (responser.isSuccess()) {
                                                popupWindowReward.dismiss();
                                            }
                                            ToastHelper.makeText(getBaseContext(), "" + responser.getMessage(), Toast.LENGTH_SHORT);
                                        }

                                        @Override
                                        public void onFailure(HttpException e, String s) {
                                            super.onFailure(e, s);
                                            ToastHelper.makeText(getBaseContext(), "" + s, Toast.LENGTH_SHORT);
                                            ProgressUtils.dismiss();
                                        }
                                    });
                                }
                            });
                            // Offsets the popup from the bottom by the navigation bar height so
                            // that the bar does not cover it.
                            Point position = Utils.getNavigationBarSize(getBaseContext());
                            popupWindowReward.showAtLocation(ReadActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, position.y);
                        } else {
                            ToastHelper.makeText(getBaseContext(), "" + responser.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        super.onFailure(e, s);
                        ProgressUtils.dismiss();
                        ToastHelper.makeText(getBaseContext(), "" + s, Toast.LENGTH_LONG);
                    }
                });
            }
        });
        // Found before initData, whose chapter load later sets this bar's progress.
        seekBarChapter = (SeekBar) findViewById(R.id.chapterSeek);
        // initData must run first. It fills pageFactory and config and opens the book, and
        // initListener then registers callbacks on that same pageFactory.
        initData();
        initListener();
        // The bar's range is the size reported by TxtPlayManager, which matches the index later
        // returned by findIndexByCid.
        seekBarChapter.setMax(TxtPlayManager.getInstance().getSize());
        // Jumps to the previous chapter by the current chapter id. An empty result from findPre
        // means there is none and the click does nothing. The chapter opens at its saved position
        // because no listener or percentage is passed.
        findViewById(R.id.buttonMPreChapter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cid = TxtPlayManager.getInstance().findPre("" + bookList.getId());
                if (!TextUtils.isEmpty(cid)) {
                    requestBook(cid, false, null);
                }
            }
        });
        // Same as the previous-chapter button, but uses findNext.
        findViewById(R.id.buttonMNextChapter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cid = TxtPlayManager.getInstance().findNext("" + bookList.getId());
                if (!TextUtils.isEmpty(cid)) {
                    requestBook(cid, false, null);
                }
            }
        });
        findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The more menu: a drop-down popup with auto-subscribe, novel detail and report entries.
        View viewMore = findViewById(R.id.imageViewMore);
        viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(getApplication()).inflate(R.layout.layout_read_morelist, null);
                final PopupWindow mPopupWindow = new PopupWindow(ReadActivity.this);

                mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setFocusable(true);
                mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopupWindow.setContentView(view);
                mPopupWindow.showAsDropDown(viewMore);
                mPopupWindow.showAsDropDown(viewMore, 0, 40 + 90);
                // Asks for confirmation and then turns on auto-subscribe for the novel. The
                // isFinishing check keeps the dialog from being shown on an activity that is
                // closing.
                view.findViewById(R.id.textViewAutoScribe).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isFinishing()) {
                            final CommonDialog commonDialog = new CommonDialog(ReadActivity.this);
                            commonDialog.setTitle("");
                            commonDialog.setMessage("");
                            commonDialog.setOnClickListener01("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    commonDialog.dismiss();
                                }
                            });
                            // The second button confirms: it closes the dialog and posts nid with
                            // status 1. The server message is toasted whether or not the call
                            // succeeds.
                            commonDialog.setOnClickListener02("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    commonDialog.dismiss();
                                    ProgressUtils.showProgress(getSupportFragmentManager(), getString(R.string.app_progrsss_value));
                                    JungRequestParam param = new JungRequestParam();
                                    param.addQueryStringParameter("nid", "" + bookList.novel_id);
                                    param.addQueryStringParameter("status", "1");
                                    JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_AUTOSCRIBE, param, new JungRequestCallBack() {
                                        @Override
                                        public void onSuccess(ResponseInfo responseInfo) {
                                            super.onSuccess(responseInfo);
                                            ProgressUtils.dismiss();
                                            JungResponser jungResponser = new JungResponser(responseInfo.result.toString());
                                            if (jungResponser.isSuccess()) {

                                                ToastHelper.makeText(getApplicationContext(), jungResponser.getMessage(), Toast.LENGTH_LONG);
                                            } else {
                                                ToastHelper.makeText(getApplicationContext(), jungResponser.getMessage(), Toast.LENGTH_LONG);
                                            }

                                        }

                                        @Override
                                        public void onFailure(HttpException e, String s) {
                                            super.onFailure(e, s);
                                            ProgressUtils.dismiss();
                                            ToastHelper.makeText(getApplicationContext(), s, Toast.LENGTH_LONG);
                                        }
                                    });
                                }
                            });
                            commonDialog.show();
                            mPopupWindow.dismiss();
                        }
                    }
                });
                // Opens the novel detail web page. The novel id and the stored app token go as
                // query parameters, and the token is empty when none is saved.
                view.findViewById(R.id.textViewContentDetail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ReadActivity.this, WebActivity.class);
                        String url = JuntHttpUtils.DOMAIN_H5 + "/novel-detail.html?id=" + bookList.novel_id + "&appToken=" + JungSharePreference.getInstance().get("appToken", "");
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                });
                // Starts the report screen by class name, with type novel_chapter, the chapter id,
                // and the book name joined directly with the chapter name as content.
                view.findViewById(R.id.textViewJuBao).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                        Intent intent = new Intent();
                        intent.setClassName(getPackageName(), "com.lorvara.reader.jubao.JuBaoActivity");
                        intent.putExtra("type", "novel_chapter");
                        intent.putExtra("cid", "" + bookList.getId());
                        intent.putExtra("content", "" + bookList.getBookname() + "" + bookList.getChapter_name());
                        startActivity(intent);
                    }
                });


            }
        });
        findViewById(R.id.addMark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressUtils.showProgress(getSupportFragmentManager(), getString(R.string.app_progrsss_value));
                JungRequestParam jungRequestParam = new JungRequestParam();
                jungRequestParam.addQueryStringParameter("nid", mNoval_id);
                jungRequestParam.addQueryStringParameter("cid", mChapter_id);
                // Position is sent as the current page's start offset divided by the book length,
                // using float division. For example, a page beginning at 500 in a 2000-character
                // book sends "0.25".
                jungRequestParam.addQueryStringParameter("percentage", "" + (float) pageFactory.getCurrentPage().getBegin() / pageFactory.getBookLen());
                JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_CHAPTER_ADDMARK, jungRequestParam, new JungRequestCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        super.onSuccess(responseInfo);
                        ProgressUtils.dismiss();
                        JungResponser jungResponser = new JungResponser(responseInfo.result.toString());
                        // Parses the root data before the message is read, so the toast shows the
                        // server message.
                        jungResponser.parse(jungResponser.getRootData());
                        ToastHelper.makeText(getApplicationContext(), jungResponser.getMessage(), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        super.onFailure(e, s);
                        ProgressUtils.dismiss();
                        ToastHelper.makeText(getBaseContext(), "" + s, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    /**
     * Layout inflated for this screen by BaseActivity.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.activity_read;
    }

    /**
     * 初始化数据
     */

    @Override
    protected void initData() {
        // Prepares the reader and opens the book from the launching intent. On API 14 to 18 the
        // page view draws in software; its other layer types are left alone on newer levels.
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 19) {
            bookpage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The config and the page factory are shared singletons, so font, light and background
        // changes made here persist beyond this screen.
        config = Config.getInstance();
        pageFactory = PageFactory.getInstance();

        // Battery and minute-tick broadcasts keep the battery level and clock on the page current.
        // The receiver is unregistered in onDestroy.
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction(Intent.ACTION_BATTERY_CHANGED);//电量改变
        mfilter.addAction(Intent.ACTION_TIME_TICK);//时间变换
        registerReceiver(myReceiver, mfilter);

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point displaysize = new Point();
        display.getSize(displaysize);
        screenWidth = displaysize.x;
        screenHeight = displaysize.y;
        // 应用运行时，保持屏幕高亮，不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Runs after the keep-screen-on flag so the reader starts with the system bars laid out
        // away.
        hideSystemUI();
        // A custom brightness is applied only when the user has turned off system brightness.
        if (!config.isSystemLight()) {
            BrightnessUtil.setBrightness(this, config.getLight());
        }
        initDayOrNight();
        // Must run after config and pageFactory are set, because processIntent uses both to open
        // the book.
        processIntent(getIntent());
        // The reading guide is shown only once. The stored flag defaults to true and is set to
        // false right after the guide starts.
        boolean isFirstRead = JungSharePreference.getInstance().get("is_read_guide", true);
        if (isFirstRead) {
            Intent intent = new Intent(this, GuidanceActivity.class);
            intent.putExtra("RESID", R.drawable.bg_readguidance);
            startActivity(intent);
            JungSharePreference.getInstance().put("is_read_guide", false);
        }
    }


    /**
     * 注册一个监听者，监听电量变化、时间变化
     */

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        // Battery changes push the level to pageFactory, and time ticks ask it to refresh the
        // clock. Any other action is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                Log.e(TAG, "android.intent.action.BATTERY_CHANGED");
                // A missing level extra is treated as 0.
                int level = intent.getIntExtra("level", 0);
                pageFactory.updateBattery(level);
            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                Log.e(TAG, "android.intent.action.TIME_TICK");
                pageFactory.updateTime();
            }
        }
    };

    /**
     * 打赏金额列表，只记录当前选中的一项
     */

    private class MyAdapter extends BaseAdapter {
        /**
         * Holds at most one gold value, because every click clears the set before adding, so the
         * adapter acts as single-choice.
         */
        private HashSet<String> hashSet = new HashSet<>();
        JSONArray mData;
        private EditText editText;

        /**
         * data is the server's list of reward levels. editText is the popup's message field that a
         * selection fills in.
         */
        public MyAdapter(JSONArray data, EditText editText) {
            mData = data;
            this.editText = editText;
        }

        /**
         * Returns the selected gold string, or "" when nothing is selected.
         */
        public String getGold() {
            return hashSet.isEmpty() ? "" : hashSet.iterator().next();
        }

        @Override
        public int getCount() {
            // A null array yields an empty grid.
            return mData == null ? 0 : mData.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates an item view only when no recycled view is offered; recycled views are
            // rebound below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_rewardgridview_layout, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.textViewReward);
            JSONObject jsonObject = mData.optJSONObject(position);
            String gold = jsonObject.optString("gold");
            textView.setText(gold + "");
            // The whole level object is stored as the tag, so the shared click listener can read
            // both its gold and its text.
            textView.setTag(jsonObject);

            textView.setOnClickListener(onClickListener);
            // A level shows as checked when its gold string equals the selected one. Levels that
            // share a gold value would therefore all show as checked.
            if (hashSet.contains(gold)) {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_checked, 0, 0, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_uncheck, 0, 0, 0);
            }
            return convertView;
        }

        /**
         * One listener is shared by every grid cell; it identifies the level through the view's
         * tag.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = (JSONObject) v.getTag();
                // Clearing first keeps a single selection, and notifyDataSetChanged redraws the
                // check icons.
                hashSet.clear();
                hashSet.add(jsonObject.optString("gold"));
                notifyDataSetChanged();
                // Copies the level's preset text into the message field, replacing whatever the
                // user had typed.
                editText.setText(jsonObject.optString("text"));
            }
        };
    }

    /**
     * Offers purchase options for a paid chapter as a bottom popup, with one button per
     * SubscribeModel, and shows the user's gold balance. nId and cid identify the novel and
     * chapter to buy.
     */
    private void showSubscribe(final String nId, final String cid, final List<SubscribeModel> list, String mygold) {
        // With no options there is nothing to show, so no popup appears.
        if (list.size() == 0) {
            return;
        }
        final PopupWindow popupWindowSubscribe = new PopupWindow(this);
        View subscribe = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_subscribetype_list, null);
        TextView textView = (TextView) subscribe.findViewById(R.id.textViewMyGold);
        textView.setText(mygold + "");
        LinearLayout linearLayoutSubscribeList = (LinearLayout) subscribe.findViewById(R.id.linearLayoutSubscribeList);
        for (int i = 0; i < list.size(); i++) {
            final SubscribeModel model = list.get(i);
            TextView button = new TextView(getBaseContext());
            button.setText(model.title);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            button.setTextColor(getResources().getColor(R.color.black));
            button.setGravity(Gravity.CENTER);
            // A single type, compared without regard to case, buys just this chapter in the app.
            // Any other type opens the subscription list web page for the novel.
            if ("single".equalsIgnoreCase(model.type)) {
                button.setText(model.title + "  (" + model.kPrice + "");
                button.setBackgroundResource(R.drawable.button_green_selector);
                button.setTextColor(getResources().getColor(R.color.white));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is closed before the request, so a second tap cannot send the
                        // purchase twice from it.
                        if (popupWindowSubscribe != null && popupWindowSubscribe.isShowing()) {
                            popupWindowSubscribe.dismiss();
                        }
                        ProgressUtils.showProgress(getSupportFragmentManager(), getString(R.string.app_progrsss_value));
                        JungRequestParam param = new JungRequestParam();
                        param.addQueryStringParameter("type", model.type);
                        param.addQueryStringParameter("fee", "" + model.fee);
                        param.addQueryStringParameter("chapterId", cid);
                        param.addQueryStringParameter("novelId", nId);
                        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_SUBSCRIBE, param, new JungRequestCallBack() {
                            @Override
                            public void onSuccess(ResponseInfo responseInfo) {
                                super.onSuccess(responseInfo);
                                ProgressUtils.dismiss();
                                JungResponser jungResponser = new JungResponser(responseInfo.result.toString());
                                if (jungResponser.isSuccess()) {
                                    // After a successful purchase the same chapter is reloaded
                                    // with clearCache set to true, which reaches
                                    // BookList.clearCacheBook.
                                    requestBook("" + cid, false, null, true);
                                }
                                ToastHelper.makeText(getBaseContext(), "" + jungResponser.getMessage(), Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                super.onFailure(e, s);
                                ProgressUtils.dismiss();
                                ToastHelper.makeText(getBaseContext(), s, Toast.LENGTH_SHORT);
                            }
                        });
                    }
                });
            } else {
                // Non-single options only link out. Their grey outline style sets them apart from
                // the green in-app purchase button.
                button.setBackgroundResource(R.drawable.btn_gray_line);
                button.setTextColor(getResources().getColor(R.color.black));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindowSubscribe != null && popupWindowSubscribe.isShowing()) {
                            popupWindowSubscribe.dismiss();
                        }
                        Intent intent = new Intent(getBaseContext(), WebActivity.class);
                        intent.putExtra("url", JuntHttpUtils.DOMAIN_H5_SUBSCRIBELIST + nId);
                        startActivity(intent);
                    }
                });
            }
            // Each button is 50 dp tall with a 15 dp top margin, converted with the screen
            // density. At density 2.0 that is 100 px tall with a 30 px margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density));
            params.topMargin = (int) (15 * getResources().getDisplayMetrics().density);
            linearLayoutSubscribeList.addView(button, params);
        }
        popupWindowSubscribe.setBackgroundDrawable(new BitmapDrawable());
        popupWindowSubscribe.setOutsideTouchable(true);
        popupWindowSubscribe.setFocusable(true);
        popupWindowSubscribe.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindowSubscribe.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindowSubscribe.setContentView(subscribe);
        // Placed at the bottom above the navigation bar, in the same way as the reward and
        // settings popups.
        Point position = Utils.getNavigationBarSize(getBaseContext());
        popupWindowSubscribe.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, position.y);
    }

    /**
     * Builds and shows the settings popup for brightness, font size, page mode, background and
     * line spacing. Each call inflates a fresh view and replaces popupWindowSettings.
     */
    private void initTools() {
        containerTools = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_read_settings, null);
        popupWindowSettings = new PopupWindow(this);
        popupWindowSettings.setBackgroundDrawable(new BitmapDrawable());
        // Outside touch is off, so the popup stays open until clearTools or the back key dismisses
        // it.
        popupWindowSettings.setOutsideTouchable(false);
        popupWindowSettings.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindowSettings.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindowSettings.setContentView(containerTools);
        Point position = Utils.getNavigationBarSize(getBaseContext());
        popupWindowSettings.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, position.y);
        // This local bar shadows the field of the same name and belongs to the popup's own layout.
        // It is disabled and only shows a position.
        SeekBar seekBarChapter = (SeekBar) containerTools.findViewById(R.id.chapter_progress);
        seekBarChapter.setEnabled(false);
        // Returning false leaves touch handling to the disabled bar itself.
        seekBarChapter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // The brightness bar starts at the saved light level, with the float cut to an int.
        final SeekBar chapter_progresslight = (SeekBar) containerTools.findViewById(R.id.chapter_progresslight);
        chapter_progresslight.setProgress((int) Config.getInstance().getLight());
        // Every progress change, by the user or by setProgress, sets the window brightness and
        // saves the value, because this listener does not check fromUser.
        chapter_progresslight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                BrightnessUtil.setBrightness(ReadActivity.this, progress);
                Config.getInstance().setLight(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        getIntent();
        // Refreshes the novel id from the current chapter, which may have changed since
        // processIntent.
        mNoval_id = "" + bookList.novel_id;
        containerTools.findViewById(R.id.buttonPreA).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.getInstance().setFontSize(pageFactory.getFontSize() - 6);
            }
        });
        containerTools.findViewById(R.id.buttonNextA).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.getInstance().setFontSize(pageFactory.getFontSize() + 6);
            }
        });
        // Lowers brightness by 10, stopping at 0. For example, 35 becomes 25. setProgress also
        // fires the bar listener, which applies and saves the new level. When the value is already
        // 0, setProgress changes nothing and the listener does not fire.
        containerTools.findViewById(R.id.buttonPreLight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the level the bar showed before the step; the listener then applies the
                // stepped value.
                BrightnessUtil.setBrightness(ReadActivity.this, chapter_progresslight.getProgress());
                int progress = chapter_progresslight.getProgress() - 10;
                if (progress < 0) {
                    progress = 0;
                }
                chapter_progresslight.setProgress(progress);
                Config.getInstance().setLight(chapter_progresslight.getProgress());
            }
        });
        containerTools.findViewById(R.id.buttonNextLight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrightnessUtil.setBrightness(ReadActivity.this, chapter_progresslight.getProgress());
                int progress = chapter_progresslight.getProgress() + 10;
                // Raises brightness by 10, capped at the bar's max. For example, with a max of
                // 100, a level of 95 becomes 100.
                if (progress > chapter_progresslight.getMax()) {
                    progress = chapter_progresslight.getMax();
                }
                chapter_progresslight.setProgress(progress);
                Config.getInstance().setLight(chapter_progresslight.getProgress());
            }
        });
        // Shrinks the font by 2 px until it falls below 12 dp in pixels. At density 2.0 the limit
        // is 24 px, so a size of 24 still drops to 22 and the next tap only shows a toast.
        containerTools.findViewById(R.id.buttonPreA).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageFactory.getFontSize() < 12 * getResources().getDisplayMetrics().density) {
                    // The limit toast appears only if more than 1500 ms have passed since
                    // lastToastTime, which each successful resize also sets. This keeps repeated
                    // taps from stacking toasts.
                    if ((System.currentTimeMillis() - lastToastTime) > 1500) {
                        ToastHelper.makeText(getBaseContext(), "字体不能再小了", Toast.LENGTH_SHORT);
                    }
                } else {
                    pageFactory.changeFontSize((int) pageFactory.getFontSize() - 2);
                    Config.getInstance().setFontSize(pageFactory.getFontSize());
                    lastToastTime = System.currentTimeMillis();
                }
            }
        });
        // Grows the font by 2 px until it exceeds 30 dp in pixels. At density 2.0 the limit is 60
        // px, so 60 still becomes 62 and then the taps stop.
        containerTools.findViewById(R.id.buttonNextA).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageFactory.getFontSize() > 30 * getResources().getDisplayMetrics().density) {
                    if ((System.currentTimeMillis() - lastToastTime) > 1500) {
                        ToastHelper.makeText(getBaseContext(), "字体不能再大了", Toast.LENGTH_SHORT);
                    }
                } else {
                    pageFactory.changeFontSize((int) pageFactory.getFontSize() + 2);
                    Config.getInstance().setFontSize(pageFactory.getFontSize());
                    lastToastTime = System.currentTimeMillis();
                }
            }
        });
        // Lets the user pick a page-turn mode. Choice 0 stores mode 0 and any other choice stores
        // mode 2; the stored mode is then applied to the page view at once.
        containerTools.findViewById(R.id.buttonPageMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ReadActivity.this);
                builder.setTitle("请选择翻页方式");
                final String[] pageModes = {"", ""};
                builder.setItems(pageModes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Config.getInstance().setPageMode(which == 0 ? 0 : 2);
                        bookpage.setPageMode(Config.getInstance().getPageMode());
                    }
                });
                builder.create().show();
            }
        });
        // Each child of the colour row chooses a background type by its position. Children 0 to 4
        // map to types 0 to 4, and any later child falls back to 0.
        LinearLayout containerBgColors = (LinearLayout) containerTools.findViewById(R.id.containerBgColors);
        for (int i = 0; i < containerBgColors.getChildCount(); i++) {
            RelativeLayout view = (RelativeLayout) containerBgColors.getChildAt(i);
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int bgType = 0;
                    if (index == 0) {
                        bgType = 0;
                    } else if (index == 1) {
                        bgType = 1;
                    } else if (index == 2) {
                        bgType = 2;
                    } else if (index == 3) {
                        bgType = 3;
                    } else if (index == 4) {
                        bgType = 4;
                    }
                    // The change is shown at once through pageFactory and saved in Config for
                    // later sessions.
                    pageFactory.changeBookBg(bgType);
                    Config.getInstance().setBookBg(bgType);
                }
            });
        }
        // Line spacing moves in steps of 15 through pageFactory; nothing here limits it.
        containerTools.findViewById(R.id.buttonLineSpace1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageFactory.changeLineSpace((int) (pageFactory.getLineSpace() - 15));
            }
        });
        containerTools.findViewById(R.id.buttonLineSpace2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageFactory.changeLineSpace((int) (pageFactory.getLineSpace() + 15));
            }
        });
    }

    /**
     * Opens the chapter list for the novel, with the current chapter id marked as the chapter
     * being read.
     */
    private View.OnClickListener directoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), ChapterActivity.class);
            intent.putExtra("novel_id", mNoval_id);
            intent.putExtra("chapter_id", "" + bookList.getId());
            startActivity(intent);
        }
    };
    /**
     * The toolbar's settings button builds and shows the settings popup.
     */
    private View.OnClickListener setClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            initTools();
        }
    };

    /**
     * A new launch intent for a running instance reopens the book from it, in the same way as a
     * first start.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
    }

    /**
     * Opens the book named by the intent. It reads the BookList and the optional start percentage,
     * applies the saved page mode, binds pageFactory to this screen's page view and then loads the
     * chapter.
     */
    private void processIntent(Intent intent) {
        bookList = (BookList) intent.getSerializableExtra(EXTRA_BOOK);
        mNoval_id = "" + bookList.novel_id;
        // A fraction of the chapter to start at, from 0 to 1, where 0 means none. openBook passes
        // it to requestBook, which uses a nonzero value in place of the saved progress.
        float mark_percentage = intent.getFloatExtra("begin", 0);
        bookpage.setPageMode(config.getPageMode());
        // The factory is a singleton, so it must be pointed at this screen's page view before a
        // book opens.
        pageFactory.setPageWidget(bookpage);
        pageFactory.initBg(false);
        openBook("" + bookList.getId(), mark_percentage);
    }

    /**
     * Opens a chapter without a start percentage, which falls back to its saved progress.
     */
    private void openBook(String lastCid) {
        openBook(lastCid, 0);
    }

    /**
     * Registers the chapter-edge callbacks and then loads lastCid. The callbacks read bookList at
     * call time, so they always look at the chapter on screen.
     */
    private void openBook(String lastCid, float mark_percentage) {
        pageFactory.setOnPageChangeListener(new PageFactory.OnPageChangeListener() {
            @Override
            public boolean hasLastPage() {
                // Asked when paging forward past the end. If a next chapter exists, it starts
                // loading that chapter and returns false. If none exists, it may show a toast and
                // returns true.
                boolean result = false;
                String cid = TxtPlayManager.getInstance().findNext("" + bookList.getId());
                if (!TextUtils.isEmpty(cid)) {
                    // The inner listener's percentage of 0 opens the next chapter at its start,
                    // and its success hook moves progress to 0.
                    requestBook(cid, false, new PageFactory.OnPageChangeListener() {
                        @Override
                        public boolean hasLastPage() {
                            return false;
                        }

                        @Override
                        public boolean hasFirstPage() {
                            return false;
                        }

                        @Override
                        public void onChangedSuccess() {
                            pageFactory.changeProgress(0);
                        }

                        @Override
                        public void onChangedFail() {

                        }

                        @Override
                        public float getPercentage() {
                            return 0;
                        }
                    });
                } else {
                    // The no-more-chapters toast is limited to one per 1500 ms.
                    if ((System.currentTimeMillis() - lastToastTime) > 1500) {
                        ToastHelper.makeText(getApplicationContext(), "没有更多章节了", Toast.LENGTH_SHORT);
                        lastToastTime = System.currentTimeMillis();
                    }
                    result = true;
                }
                return result;
            }

            @Override
            public boolean hasFirstPage() {
                // Mirror of hasLastPage for paging backward. It loads the previous chapter and
                // returns false, or returns true when there is none.
                boolean result = false;
                String cid = TxtPlayManager.getInstance().findPre("" + bookList.getId());
                if (!TextUtils.isEmpty(cid)) {
                    // isShowChapterEnd is true and the inner percentage is 1, so the previous
                    // chapter opens at its end and reading continues backward.
                    requestBook(cid, true, new PageFactory.OnPageChangeListener() {
                        @Override
                        public boolean hasLastPage() {
                            return false;
                        }

                        @Override
                        public boolean hasFirstPage() {
                            return false;
                        }

                        @Override
                        public void onChangedSuccess() {

                        }

                        @Override
                        public void onChangedFail() {

                        }

                        @Override
                        public float getPercentage() {
                            return 1;
                        }
                    });
                } else {
                    if ((System.currentTimeMillis() - lastToastTime) > 1500) {
                        ToastHelper.makeText(getApplicationContext(), "没有上一页了", Toast.LENGTH_SHORT);
                    }
                    // Unlike the forward case, the time stamp is refreshed on every attempt, so
                    // repeated taps within 1500 ms of each other keep the toast from showing
                    // again.
                    lastToastTime = System.currentTimeMillis();
                    result = true;
                }
                return result;
            }

            @Override
            public void onChangedSuccess() {

            }

            @Override
            public void onChangedFail() {

            }

            @Override
            public float getPercentage() {
                return 0;
            }
        });
        // The outer listener is not passed here, so this first load uses mark_percentage or the
        // saved progress.
        requestBook(lastCid, false, null, mark_percentage);
    }

    /**
     * Overloads default clearCache to false and mark_percentage to 0.
     */
    private void requestBook(final String lastCid, final boolean isShowChapterEnd, final PageFactory.OnPageChangeListener onPageChangeListener) {
        requestBook(lastCid, isShowChapterEnd, onPageChangeListener, false);
    }

    private void requestBook(final String lastCid, final boolean isShowChapterEnd, final PageFactory.OnPageChangeListener onPageChangeListener, boolean clearCache) {
        requestBook(lastCid, isShowChapterEnd, onPageChangeListener, clearCache, 0);
    }

    private void requestBook(final String lastCid, final boolean isShowChapterEnd, final PageFactory.OnPageChangeListener onPageChangeListener, final float mark_percentage) {
        requestBook(lastCid, isShowChapterEnd, onPageChangeListener, false, mark_percentage);
    }

    /**
     * 在后台线程加载章节内容，写入本地文件后打开
     */
    private void requestBook(final String lastCid, final boolean isShowChapterEnd, final PageFactory.OnPageChangeListener onPageChangeListener, final boolean clearCache, final float mark_percentage) {
        // Downloads a chapter on a worker thread, saves it to a file and opens it on the main
        // thread. The start offset is taken from mark_percentage, saved progress, isShowChapterEnd
        // and onPageChangeListener, and a later rule overrides an earlier one.
        ProgressUtils.showProgress(getSupportFragmentManager(), getString(R.string.app_progrsss_value));
        // The dialog cannot be cancelled, so the user cannot act on a chapter that is still
        // loading.
        ProgressUtils.setCancelable(false);
        // The request is made off the main thread. Every change to the UI below goes through
        // mHandler.
        new Thread(new Runnable() {
            @SuppressWarnings("deprecation")
            public void run() {
                // Refreshes the token before each request, so a login made since the last load is
                // used.
                TxtPlayManager.getInstance().setAppToken(JungSharePreference.getInstance().get(JungSharePreference.SP_APP_TOKEN, ""));
                final String data = TxtPlayManager.getInstance().request(lastCid);
                // The dialog is dismissed once the request returns, whatever the outcome of
                // parsing.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressUtils.dismiss();
                    }
                });
                try {
                    // Parsing is skipped if the activity began finishing during the request.
                    if (!isFinishing()) {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject != null) {
                            // Only code 1 means success. Any other code, or a missing code, read
                            // as 0, posts a finish of the screen along with the server message.
                            final int code = jsonObject.optInt("code", 0);
                            final String message = jsonObject.optString("msg", "");
                            // If code is 1 but data or info is missing, nothing further happens
                            // beyond the dismissed dialog.
                            if (code == 1) {
                                jsonObject = jsonObject.optJSONObject("data");
                                if (jsonObject != null) {
                                    jsonObject = jsonObject.optJSONObject("info");
                                    if (jsonObject != null) {
                                        // Missing text or name fields become empty strings.
                                        final String chapter_content = jsonObject.optString("chapter_content", "");
                                        final String chapter_name = jsonObject.optString("chapter_name", "");
                                        final String novel_name = jsonObject.optString("novel_name");
                                        jsonObject.optInt("chapter_ispay", 0);
                                        final String mygold = jsonObject.optString("mygold");
                                        final JSONArray jsonArraySubscribe = jsonObject.optJSONArray("subscribe");
                                        // The purchase options popup is posted first and runs
                                        // whether or not the file save below succeeds.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                bookpage.setVisibility(View.VISIBLE);
                                                List<SubscribeModel> list = new ArrayList<SubscribeModel>();
                                                if (jsonArraySubscribe != null) {
                                                    for (int i = 0; i < jsonArraySubscribe.length(); i++) {
                                                        SubscribeModel model = new SubscribeModel("");
                                                        model.parse(jsonArraySubscribe.optJSONObject(i));
                                                        list.add(model);
                                                    }
                                                }
                                                // A non-empty subscribe array marks the chapter as
                                                // paid. The purchase popup then opens over whatever
                                                // text was returned.
                                                if (list.size() > 0) {
                                                    ToastHelper.makeText(getBaseContext(), "该章节需要付费", Toast.LENGTH_SHORT);
                                                    showSubscribe(bookList.novel_id, lastCid, list, mygold);
                                                }
                                            }
                                        });
                                        // Only chapter_id from the response is used as the new
                                        // chapter id. The requested lastCid is used only to buy
                                        // that chapter.
                                        final int chapter_id = jsonObject.optInt("chapter_id");
                                        String contentPrefix = "" + chapter_name + "";
                                        String content = contentPrefix + chapter_content;
                                        // The file is written on the worker thread, and a null
                                        // result means saving failed.
                                        String file = FileUtil.saveChapterReadFile(content, chapter_id + "");
                                        // Everything that touches views or bookList runs on the
                                        // main thread.
                                        mHandler.post(new Runnable() { public void run() {
                                        // A failed save ends the screen with a toast; a successful
                                        // one builds a new BookList for the loaded chapter.
                                        if (file != null) {
                                            mChapter_id = "" + chapter_id;
                                            final BookList bookList = new BookList();
                                            bookList.setBookpath(file);
                                            bookList.setBookname(novel_name);
                                            bookList.setId(chapter_id);
                                            bookList.setChapter_name(chapter_name);
                                            bookList.novel_id = mNoval_id;
                                            bookList.clearCacheBook = clearCache;
                                            // A bookmark fraction maps onto the text length plus
                                            // five lines' worth of characters. For example, 3000
                                            // characters with lineCharCount 20 and 0.5 give (3000
                                            // + 100) × 0.5 = 1550.
                                            if (mark_percentage != 0) {
                                                bookList.setBegin((long) ((content.length() + pageFactory.lineCharCount * 5) * mark_percentage));
                                            } else {
                                                // The saved-progress key matches saveReadProgress:
                                                // "chapter_progress" followed by novel id, a slash
                                                // and chapter id, for example
                                                // chapter_progress12/345. A missing entry starts at
                                                // 0.
                                                String key = bookList.novel_id + "/" + bookList.getId();
                                                bookList.setBegin(JungSharePreference.getInstance().get("chapter_progress" + key, (long) 0));
                                            }
                                            // From here on this BookList is the current chapter.
                                            // The later setBegin calls still apply because they
                                            // change the same object.
                                            ReadActivity.this.bookList = bookList;
                                            // Opening at the chapter end sets begin past the last
                                            // character by five lines' worth of characters.
                                            if (isShowChapterEnd) {
                                                bookList.setBegin(content.length() + pageFactory.getLineCharCount() * 5);
                                            }
                                            // When a listener is present its percentage has the
                                            // last word: 0 starts the chapter and 1 moves to its
                                            // end.
                                            if (onPageChangeListener != null) {
                                                bookList.setBegin((long) ((content.length() + pageFactory.getLineCharCount() * 5) * onPageChangeListener.getPercentage()));
                                            }
                                            pageFactory.openBook(bookList);
                                            textViewChapterName.setText(chapter_name);
                                            // Moves the chapter bar to this chapter's index in
                                            // TxtPlayManager's list.
                                            seekBarChapter.setProgress(TxtPlayManager.getInstance().findIndexByCid("" + bookList.getId()));
                                            // The success hook runs only for free chapters. A
                                            // chapter with purchase options leaves the hook
                                            // uncalled.
                                            if (onPageChangeListener != null && (jsonArraySubscribe == null || jsonArraySubscribe.length() == 0)) {
                                                onPageChangeListener.onChangedSuccess();
                                            }
                                        } else {
                                            ToastHelper.makeText(getBaseContext(), "未获取到书本内容", Toast.LENGTH_SHORT);
                                            finish();
                                        }
                                        }});
                                    }
                                }
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                        ToastHelper.makeText(getBaseContext(), "" + message, Toast.LENGTH_SHORT);
                                    }
                                });
                            }
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    // Any failure while parsing or saving, including data that is not JSON, closes
                    // the screen and shows the exception message.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            Toast.makeText(getBaseContext(), "获取书本内容异常\r\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Created with the activity on the main thread, so posted runnables and the progress messages
     * run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_CHANGEPROGRESS:
                    // Unboxes the Float from msg.obj and moves the bottom seek bar.
                    float progress = (float) msg.obj;
                    setSeekBarProgress(progress);
                    break;
            }
        }
    };

    /**
     * Connects the bottom seek bar, the factory's progress events and the page view's touch
     * callbacks.
     */
    @Override
    protected void initListener() {
        sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            float pro;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The bar works in hundredths of a percent, so a position of 2500 becomes 0.25.
                pro = (float) (progress / 10000.0);
                // Only drags by the user show the percentage label; programmatic updates from
                // setSeekBarProgress do not.
                if (fromUser) {
                    showProgress(pro);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hideProgress();
                // The jump is applied once when the drag ends, not on every move.
                pageFactory.changeProgress(pro);
            }
        });
        // Progress may be reported off the main thread, so it is sent as a message to mHandler
        // rather than set on the bar directly.
        pageFactory.setPageEvent(new PageFactory.PageEvent() {
            @Override
            public void changeProgress(float progress) {
                Message message = new Message();
                message.what = MESSAGE_CHANGEPROGRESS;
                message.obj = progress;
                mHandler.sendMessage(message);
            }
        });
        // Tapping the centre toggles the toolbar, and taps on either side turn pages. Each turn
        // first closes any open tools.
        bookpage.setTouchListener(new PageWidget.TouchListener() {
            @Override
            public void center() {
                // Both branches hide the system bars again, because showing the toolbar does not
                // bring them back.
                if (rootSettings.getVisibility() == View.VISIBLE) {
                    clearTools();
                    hideSystemUI();
                } else {
                    rootSettings.setVisibility(View.VISIBLE);
                    hideSystemUI();
                }
            }

            @Override
            public Boolean prePage() {
                try {
                    clearTools();
                    // Returning false here leaves the page where it is.
                    if (isShow || isSpeaking) {
                        return false;
                    }
                    pageFactory.prePage();
                    // Returns false once the factory reports the first page has been reached.
                    if (pageFactory.isfirstPage()) {
                        return false;
                    }
                } catch (Exception e) {
                    // Any paging error closes the screen; the method then returns true.
                    finish();
                }
                return true;
            }

            @Override
            public Boolean nextPage() {
                try {
                    clearTools();
                    Log.e("setTouchListener", "nextPage");
                    if (isShow || isSpeaking) {
                        return false;
                    }
                    pageFactory.nextPage();
                    if (pageFactory.islastPage()) {
                        return false;
                    }
                } catch (Exception e) {
                    finish();
                }
                return true;
            }

            @Override
            public void cancel() {
                // A cancelled drag tells the factory to drop the page it had prepared.
                pageFactory.cancelPage();
            }

        });
    }

    /**
     * Time of the last throttled toast or font change. Checks compare against it with a 1500 ms
     * gap.
     */
    private long lastToastTime = 0;

    /**
     * Closes the settings popup if one was built, hides the toolbar and hides the progress label.
     */
    private void clearTools() {
        if (popupWindowSettings != null) {
            popupWindowSettings.dismiss();
        }
        rootSettings.setVisibility(View.GONE);
        hideProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUI();
        // Reports the screen's resume and pause to the analytics agent.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Position is saved on every pause, so it survives leaving the screen as well as closing
        // it.
        saveReadProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared factory's state, since the singleton outlives this screen.
        pageFactory.clear();
        bookpage = null;
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(myReceiver);
        isSpeaking = false;
        // Deletes every file in FileUtil's directory when the screen closes.
        File directoryFiles = new File(FileUtil.getDirectory());
        if (directoryFiles.exists()) {
            for (File file : directoryFiles.listFiles()) {
                file.delete();
            }
        }
    }

    /**
     * Stores the current page's start offset under the key that requestBook reads back. Nothing is
     * saved when no page exists yet.
     */
    private void saveReadProgress() {
        if (pageFactory != null && pageFactory.getCurrentPage() != null) {
            long begin = pageFactory.getCurrentPage().getBegin();
            String key = bookList.novel_id + "/" + bookList.getId();
            JungSharePreference.getInstance().put("chapter_progress" + key, begin);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the settings popup, then the toolbar, and leaves the screen only
            // when neither is showing.
            if (popupWindowSettings != null && popupWindowSettings.isShowing()) {
                popupWindowSettings.dismiss();
                return result;
            }
            if (rootSettings.getVisibility() == View.VISIBLE) {
                rootSettings.setVisibility(View.GONE);
                return result;
            }
        }
        result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.read, menu);
        return true;
    }

    /**
     * 打开电子书
     */
    public static boolean openBook(BookList bookList, Activity context) {
        // Opens the book at its saved progress.
        return openBook(bookList, context, 0);
    }

    /**
     * Starts the reader for bookList, clearing activities above an existing reader in the stack.
     * mark_percentage, from 0 to 1, picks the start position, and 0 means saved progress.
     */
    public static boolean openBook(BookList bookList, Activity context, float mark_percentage) {
        if (context != null) {
            Intent intent = new Intent(context, ReadActivity.class);
            intent.putExtra(EXTRA_BOOK, bookList);
			/* 清除Activity栈中其上的所有 */
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // processIntent reads only the BookList extra and begin; these ids travel with the
            // intent as well.
            intent.putExtra("novel_id", bookList.novel_id);
            intent.putExtra("chapter_id", bookList.getId());
            intent.putExtra("begin", mark_percentage);
            context.startActivity(intent);
            // Slides the reader in from the right over the caller.
            context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
        return true;
    }

    /**
     * Lays the system bars out of the reading area. The flags differ by API level.
     */
    private void hideSystemUI() {
        // API 12 to 18 sets a single numeric flag value.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= 19) {

            // On API 19 and up the layout stays stable and is drawn under the navigation and
            // status bar areas.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    private void showSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * 显示进度
     *
     * @param progress
     */
    public void showProgress(float progress) {
        // Shows the percentage label if hidden, then updates its text.
        if (rl_progress.getVisibility() != View.VISIBLE) {
            rl_progress.setVisibility(View.VISIBLE);
        }
        setProgress(progress);
    }

    /**
     * 隐藏进度
     */
    @Override
    public void hideProgress() {
        // Hides the percentage label; it also serves as the base class's hideProgress.
        rl_progress.setVisibility(View.GONE);
    }

    /**
     * The button label reflects the saved mode: read_setting_day when the flag is true and
     * read_setting_night otherwise.
     */
    public void initDayOrNight() {
        mDayOrNight = config.getDayOrNight();
        if (mDayOrNight) {

            tv_dayornight.setText(getResources().getString(R.string.read_setting_day));
        } else {

            tv_dayornight.setText(getResources().getString(R.string.read_setting_night));
        }
    }

    /**
     * Flips the mode, updates the label, saves the mode in Config and applies it to the page
     * factory.
     */
    public void changeDayOrNight() {
        if (mDayOrNight) {
            mDayOrNight = false;

            tv_dayornight.setText(getResources().getString(R.string.read_setting_night));
        } else {
            mDayOrNight = true;

            tv_dayornight.setText(getResources().getString(R.string.read_setting_day));
        }

        config.setDayOrNight(mDayOrNight);
        pageFactory.setDayOrNight(mDayOrNight);
    }

    private void setProgress(float progress) {
        // Shows a fraction as a percentage with at least two integer digits. For example, 0.25
        // shows "25.00%" and 0.05 shows "05.00%".
        DecimalFormat decimalFormat = new DecimalFormat("00.00");
        tv_progress.setText(decimalFormat.format(progress * 100) + "%");
    }

    /**
     * Inverse of the listener's scaling: 0.25 becomes bar position 2500.
     */
    public void setSeekBarProgress(float progress) {
        sb_progress.setProgress((int) (progress * 10000));
    }

    private void showReadSetting() {

    }

    private void hideReadSetting() {

    }

}
