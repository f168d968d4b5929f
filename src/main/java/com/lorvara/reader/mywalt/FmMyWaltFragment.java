/*
 * Wallet home page showing the user's level and gold and linking to recharge and record screens.
 * bind() first fills level and gold from the cached login response in preferences, then requests
 * user info and overwrites the gold with the fresh value, saving it under its own key. The
 * recharge button opens the tier grid. The two record entries each open a new history fragment,
 * configured with a title and URL before it is started.
 */
package com.lorvara.reader.mywalt;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.JungSharePreference;
import com.lorvara.reader.R;
import com.lorvara.reader.Router;
import com.lorvara.reader.login.responser.UserLoginResponser;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;
import com.lorvara.reader.view.ItemView;

import org.json.JSONObject;

public class FmMyWaltFragment extends BaseFragment {
    private TextView textViewLevelName;
    private TextView textViewLevel;

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        ItemView itemViewrecharge = (ItemView) v.findViewById(R.id.itemViewrecharge);
        ItemView itemViewconsume = (ItemView) v.findViewById(R.id.itemViewconsume);
        textViewLevelName = (TextView) v.findViewById(R.id.textViewLevelName);
        textViewLevel = (TextView) v.findViewById(R.id.textViewLevel);
        itemViewrecharge.setData(0,"充值记录");
        itemViewconsume.setData(0,"消费记录");
        // Each record entry below builds its own history fragment and must set its title and URL
        // before startPage, because that fragment requests data as soon as its view is created.
        setTitle("我的钱包");

        v.findViewById(R.id.buttonCharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.getInstance().startPage(new FMWaltChargeListFragment());
            }
        });

        itemViewrecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FMWaltChargeExpenditureFragment fmWaltRechargeListFragment = new FMWaltChargeExpenditureFragment();
                fmWaltRechargeListFragment.setTitle("充值记录");
                fmWaltRechargeListFragment.setRequestUrl(JuntHttpUtils.URL_CHARGE_CHARGELIST);
                Router.getInstance().startPage(fmWaltRechargeListFragment);
            }
        });
        itemViewconsume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FMWaltChargeExpenditureFragment fmWaltConsumeListFragment = new FMWaltChargeExpenditureFragment();
                fmWaltConsumeListFragment.setTitle("消费记录");
                fmWaltConsumeListFragment.setRequestUrl(JuntHttpUtils.URL_CHARGE_EXPENDITURELIST);
                Router.getInstance().startPage(fmWaltConsumeListFragment);
            }
        });
        bind();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_fm_mywalit_fragment;
    }

    private void bind() {
        // Cached login JSON; when nothing is stored the default empty string skips the cached
        // display and only the network result fills the gold.
        String loginData = JungSharePreference.getInstance().get("user_login_data", "");
        if (!TextUtils.isEmpty(loginData)) {
            UserLoginResponser responser = new UserLoginResponser(loginData);
            responser.parse(responser.getContentData());
            if (responser.isSuccess()) {
                textViewLevelName.setText(responser.level);
                // Cached gold is shown first so the page is not blank, then replaced when the user
                // info request succeeds.
                textViewLevel.setText(responser.gold);
            }
        }

        JungRequestParam jungRequestParam = new JungRequestParam();
        // Without an onFailure override here, a failed request leaves the cached values on screen.
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_USERINFO, jungRequestParam, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                JungResponser jungResponser = new JungResponser(responseInfo.result.toString());
                if (jungResponser.isSuccess()) {
                    JSONObject jsonObject = jungResponser.getContentData();
                    String mobile = jsonObject.optString("mobile");
                    String email = jsonObject.optString("email");
                    String nickname = jsonObject.optString("nickName");
                    String signature = jsonObject.optString("signature");
                    String profile = jsonObject.optString("profileImage");
                    String gold = jsonObject.optString("gold");
                    String ticket = jsonObject.optString("ticket");
                    String level = jsonObject.optString("level");

                    // The fresh gold is kept under a separate key from the cached login data; if
                    // the field is missing, optString yields an empty string, and that is what
                    // gets stored and shown.
                    JungSharePreference.getInstance().put("user_login_gold", gold);
                    textViewLevel.setText("" + gold);
                }
            }
        });
    }
}
