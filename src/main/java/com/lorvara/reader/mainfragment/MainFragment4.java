/*
 * Builds the "我的" profile page: a header with avatar, nickname and level, and a column of ItemView
 * rows that each open another page through the Router. onCreateView binds the views, labels the
 * rows and attaches click handlers. Most handlers first pass checkLogin, which shows a toast and
 * stops when no user is logged in; the wallet and about rows open without that check. initData
 * fills the header from JungSharePreference and runs on creation, on every onResume, and when the
 * settings page calls back.
 */
package com.lorvara.reader.mainfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lorvara.core.GlideRoundTransform;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.JungSharePreference;
import com.lorvara.reader.LoginActivity;
import com.lorvara.reader.R;
import com.lorvara.reader.Router;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.author.FmAuthorTabFragment;
import com.lorvara.reader.checkin.FmCheckInFragment;
import com.lorvara.reader.draft.FmDraftListFragment;
import com.lorvara.reader.message.FmMyMessageFragment;
import com.lorvara.reader.mylevel.FmMyLevelFragment;
import com.lorvara.reader.mywalt.FmMyWaltFragment;
import com.lorvara.reader.net.JuntHttpUtils;
import com.lorvara.reader.setting.FmSettingFragment;
import com.lorvara.reader.subscription.FmSubscriptionFragment;
import com.lorvara.reader.view.ItemView;
import com.lorvara.reader.webfragment.WebFragment;

public class MainFragment4 extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The lookups below search the view returned by super.onCreateView, so that view must hold
        // every id used here.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        imageviewHead = (ImageView) view.findViewById(R.id.imageviewHead);
        textViewName = (TextView) view.findViewById(R.id.textViewName);
        textViewSign = (TextView) view.findViewById(R.id.textViewSign);

        itemViewWalt = (ItemView) view.findViewById(R.id.itemMywalt);
        itemViewMessage = (ItemView) view.findViewById(R.id.itemMyMessage);
        itemViewLevel = (ItemView) view.findViewById(R.id.itemMyLevelt);
        itemViewMyCheck = (ItemView) view.findViewById(R.id.itemMyCheck);
        itemViewSubscript = (ItemView) view.findViewById(R.id.itemMySubscript);
        itemViewWriting = (ItemView) view.findViewById(R.id.itemMyWriting);
        itemViewDraught = (ItemView) view.findViewById(R.id.itemMywaltDraught);
        itemViewSetting = (ItemView) view.findViewById(R.id.itemMySetting);
        itemViewAbout = (ItemView) view.findViewById(R.id.itemMyAbout);

        itemViewWalt.setData(R.drawable.icon_mywalt, "我的钱包");
        itemViewMessage.setData(R.drawable.icon_mymessage, "我的消息");
        itemViewLevel.setData(R.drawable.icon_mylevel, "我的等级");
        itemViewMyCheck.setData(R.drawable.icon_mycheck, "我的签到");
        itemViewSubscript.setData(R.drawable.icon_mysubscript, "自动订阅");
        itemViewWriting.setData(R.drawable.icon_mywriteing, "写作");
        itemViewDraught.setData(R.drawable.icon_mydraught, "草稿箱");
        itemViewSetting.setData(R.drawable.icon_mysetting, "个人设置");
        itemViewAbout.setData(R.drawable.icon_myabout, "关于我们");

        // The wallet row opens without checkLogin, unlike the other rows that lead to user pages.
        itemViewWalt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FmMyWaltFragment fmMyWaltFragment = new FmMyWaltFragment();
                Router.getInstance().startPage(fmMyWaltFragment);
            }
        });

        itemViewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    FmMyMessageFragment fmMyMessageFragment = new FmMyMessageFragment();
                    Router.getInstance().startPage(fmMyMessageFragment);
                }
            }
        });

        itemViewLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    FmMyLevelFragment fmMyLevelFragment = new FmMyLevelFragment();
                    Router.getInstance().startPage(fmMyLevelFragment);
                }
            }
        });

        itemViewMyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    FmCheckInFragment fmCheckInFragment = new FmCheckInFragment();
                    Router.getInstance().startPage(fmCheckInFragment);
                }
            }
        });

        itemViewSubscript.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    FmSubscriptionFragment fmSubscriptionFragment = new FmSubscriptionFragment();
                    Router.getInstance().startPage(fmSubscriptionFragment);
                }
            }
        });

        itemViewWriting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    FmAuthorTabFragment fmAuthorTabFragment = new FmAuthorTabFragment();
                    Router.getInstance().startPage(fmAuthorTabFragment);
                }
            }
        });

        itemViewDraught.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    FmDraftListFragment fmDraftListFragment = new FmDraftListFragment();
                    Router.getInstance().startPage(fmDraftListFragment);
                }
            }
        });

        itemViewSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    FmSettingFragment fmSettingFragment = new FmSettingFragment();
                    // When the settings page invokes this callback, its argument is ignored and
                    // initData re-reads the stored login values into the header.
                    fmSettingFragment.setFragmentCallback(new OnFragmentCallback() {
                        @Override
                        public void onCallBack(Object object) {
                            initData();
                        }
                    });
                    Router.getInstance().startPage(fmSettingFragment);
                }
            }
        });

        // The sign button and the 我的签到 row open the same check-in page behind the same login
        // check.
        view.findViewById(R.id.buttonSign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    FmCheckInFragment fmCheckInFragment = new FmCheckInFragment();
                    Router.getInstance().startPage(fmCheckInFragment);
                }
            }
        });

        // The about row needs no login and loads the fixed DOMAIN_H5_ABOUT address in a new
        // WebFragment.
        itemViewAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebFragment webFragment = new WebFragment();
                webFragment.setUrl(JuntHttpUtils.DOMAIN_H5_ABOUT);
                Router.getInstance().startPage(webFragment);
            }
        });

        view.findViewById(R.id.linearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header does something only while logged out; for a logged-in user
                // the tap is ignored.
                if (!JungSharePreference.getInstance().hasLogin()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        hideTitleBar();

        // This fills the header once now; onResume fills it again each time the page comes back
        // into view.
        initData();
        return view;
    }

    /**
     * Returns true when a user is logged in; otherwise it shows the login_error string as a short
     * toast and returns false, so the caller skips opening its page.
     */
    private boolean checkLogin() {
        if (JungSharePreference.getInstance().hasLogin()) {
            return true;
        } else {
            ToastHelper.makeText(getContext(), getString(R.string.login_error), Toast.LENGTH_SHORT);
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading on every resume lets the header pick up a login or logout made in
        // LoginActivity or on another page while this one was in the background.
        initData();
    }

    /**
     * When logged out, puts back the layout's logged-out header (default head, 点击登录, no level).
     */
    private void initData() {
        if (JungSharePreference.getInstance().hasLogin()) {
            String headUrl = JungSharePreference.getInstance().get("user_login_headimage", "");
            if (!TextUtils.isEmpty(headUrl)) {
                if (!headUrl.startsWith("http://") && !headUrl.startsWith("https://")) {
                    headUrl = JuntHttpUtils.DOMAIN + headUrl;
                }
            }
            // getContext is null once the fragment is detached, so a late call, such as one from
            // the settings callback, skips the UI update instead of calling Glide.with without a
            // context.
            if (getContext() != null) {
                Glide.with(getContext()).load(headUrl).
                        transform(new GlideRoundTransform(getContext())).placeholder(R.drawable.icon_default).into(imageviewHead);
                textViewName.setText(JungSharePreference.getInstance().get("user_login_nickname", ""));
                // The second header line shows the stored login_level value.
                textViewSign.setText(JungSharePreference.getInstance().get("login_level", ""));
            }
        } else if (getContext() != null) {
            // Glide.clear cancels any load still pending for this ImageView, so an avatar that
            // arrives late from an earlier login cannot replace the default icon set next.
            Glide.clear(imageviewHead);
            imageviewHead.setImageResource(R.drawable.icon_default);
            textViewName.setText("点击登录");
            textViewSign.setText("");
        }
    }

    /**
     * These are bound in onCreateView and kept for initData, which rewrites the header on each
     * call.
     */
    private ImageView imageviewHead;
    private TextView textViewName;
    private TextView textViewSign;
    private ItemView itemViewWalt;
    private ItemView itemViewMessage;
    private ItemView itemViewLevel;
    private ItemView itemViewMyCheck;
    private ItemView itemViewSubscript;
    private ItemView itemViewWriting;
    private ItemView itemViewDraught;
    private ItemView itemViewSetting;
    private ItemView itemViewAbout;

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_fragment04;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs after onCreateView, so this title is set after hideTitleBar has
        // already been called there.
        this.getTitleBar().setTitle("我的");
    }
}
