/*
 * Settings screen that labels its rows, wires the switch rows to their toggles, and routes the
 * other rows to sub-pages, a logout and a cache-clearing dialog. All of this is set up in
 * onViewCreated after the base class has produced the view. The four switch rows share one
 * pattern: the toggle itself is made non-clickable, and a tap on its row flips it. Sub-pages open
 * through the Router page stack, while logout leaves the current activity altogether.
 */
package com.lorvara.reader.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.JungSharePreference;
import com.lorvara.reader.LoginActivity;
import com.lorvara.reader.R;
import com.lorvara.reader.Router;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.login.ChangePassword;
import com.lorvara.reader.view.ItemView;
import com.lorvara.reader.view.ToggleView;

public class FmSettingFragment extends BaseFragment {

        /**
         * All lookups and listeners are set here each time a new view is created, because the
         * handlers close over this view's widgets.
         */
        @Override
        public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ToggleView toggleViewWifi = (ToggleView)view.findViewById(R.id.toggleWifi);
        // Touches on the toggle itself are turned off; the row's click listener below flips it
        // instead, so the whole row acts as one touch target.
        toggleViewWifi.setClickable(false);
        ItemView itemViewWifiDown = (ItemView) view.findViewById(R.id.itemViewWifiDown);
        itemViewWifiDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               toggleViewWifi.changeSwitch();
            }
        });
        final ToggleView toggleViewNotice = (ToggleView)view.findViewById(R.id.toggleUpdateNotice);
        toggleViewNotice.setClickable(false);
        ItemView itemViewUpdateNotice = (ItemView) view.findViewById(R.id.itemViewUpdateNotice);
        itemViewUpdateNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleViewNotice.changeSwitch();
            }
        });
        final ToggleView toggleViewBackNotice = (ToggleView)view.findViewById(R.id.toggleUpdateBackNotice);
        toggleViewBackNotice.setClickable(false);
        ItemView itemViewUpdateBackNotice = (ItemView) view.findViewById(R.id.itemViewBackNotice);
        itemViewUpdateBackNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleViewBackNotice.changeSwitch();
            }
        });
        final ToggleView toggleViewPushNotice = (ToggleView)view.findViewById(R.id.toggleUpdatePushNotice);
        toggleViewPushNotice.setClickable(false);
        ItemView itemViewPushNotice = (ItemView) view.findViewById(R.id.itemViewPushNotice);
        itemViewPushNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleViewPushNotice.changeSwitch();
            }
        });
        // These rows act as plain buttons that open pages or dialogs rather than showing a switch.
        ItemView itemViewUpdateEdit = (ItemView) view.findViewById(R.id.itemViewEdit);
        ItemView itemViewChangePwd = (ItemView) view.findViewById(R.id.itemViewChangePwd);
        ItemView itemViewUpdateClean = (ItemView) view.findViewById(R.id.itemViewClean);
        ItemView itemViewUpdateBack = (ItemView) view.findViewById(R.id.itemViewBack);
        ItemView itemViewScore = (ItemView) view.findViewById(R.id.itemViewScore);
        itemViewWifiDown.setData(0,"仅WiFi环境加载作品封面");
        itemViewUpdateNotice.setData(0,"更新提醒");
        itemViewUpdateBackNotice.setData(0,"回复提醒");
        itemViewPushNotice.setData(0,"推送提醒");
        itemViewUpdateEdit.setData(0,"修改信息");
        itemViewUpdateClean.setData(0,"清除缓存");
        itemViewUpdateBack.setData(0,"问题反馈");
        itemViewChangePwd.setData(0,"修改密码");
        itemViewScore.setData(0,"打分");
        setTitle("个人设置");
        // Disabling the reply and push rows stops their click listeners above from firing, so
        // those two toggles cannot be changed from this screen.
        itemViewUpdateBackNotice.setEnabled(false);
        itemViewPushNotice.setEnabled(false);
        // Edit info, feedback and change password each push a fresh page instance onto the Router
        // stack on every tap.
        itemViewUpdateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FmUserInfoFragment fmUserInfoFragment = new FmUserInfoFragment();
                Router.getInstance().startPage(fmUserInfoFragment);
            }
        });
        itemViewUpdateBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FmBackFragment fmBackFragment = new FmBackFragment();
                Router.getInstance().startPage(fmBackFragment);
            }
        });
        view.findViewById(R.id.textViewExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout overwrites the stored login data and password with empty strings rather
                // than removing the keys. It then starts LoginActivity and finishes the current
                // activity, so back does not return here.
                JungSharePreference.getInstance().put("user_login_data","");
                JungSharePreference.getInstance().put("user_login_password","");
                startActivity(new Intent(getContext(), LoginActivity.class));
                getActivity().finish();

            }
        });
        itemViewChangePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePassword changePassword = new ChangePassword();
                Router.getInstance().startPage(changePassword);
            }
        });
        itemViewUpdateClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog uses the platform Material light alert theme; its neutral button
                // confirms and its negative button only closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),android.R.style.Theme_Material_Light_Dialog_Alert) ;
                builder.setMessage("清除缓存");
                builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        // Confirming deletes the two WebView database files named here through
                        // Context.deleteDatabase and then shows the success toast.
                        getContext().deleteDatabase("webview.db");
                        getContext().deleteDatabase("webviewCache.db");
                        ToastHelper.makeText(getContext(),"清除成功", Toast.LENGTH_SHORT);
                    }
                });
                // The empty listener still gives the dialog a cancel button; tapping it dismisses
                // the dialog and deletes nothing.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setBack(null);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_fm_setting_fragment;
    }

}
