/*
 * Lets the user buy a recharge tier from a grid loaded from the server. requestData fetches every
 * tier in one page and replaces the whole tier list and the tips text. Tapping a tier opens a
 * dialog for WeChat or Alipay, and pay() asks the server for an order with that tier's price and
 * pay type. It then sets the Alipay SDK environment from the response and hands the payment to
 * PayManager. A successful payment reloads the tier list.
 */
package com.lorvara.reader.mywalt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.EnvUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.R;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.WebActivity;
import com.lorvara.reader.mywalt.model.RechargeLevelList;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;
import com.lorvara.reader.pay.IPayManager;
import com.lorvara.reader.pay.PayManager;

import java.util.Map;

import org.json.JSONObject;

public class FMWaltChargeListFragment extends BaseFragment {
    private Handler mHandler = new Handler();

    /**
     * Starts as an instance built from an empty string and is swapped wholesale for each
     * successfully parsed response in requestData; the adapter always reads whichever instance is
     * current.
     */
    private RechargeLevelList listsData = new RechargeLevelList("");
    private MyAdapter myAdapter = new MyAdapter();

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listsData.levelItems.size();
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
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_charge_item, null);
            }
            TextView textViewVirtual = (TextView) convertView.findViewById(R.id.textViewVirtualMoney);
            TextView textViewRealMoney = (TextView) convertView.findViewById(R.id.textViewRealMoney);
            RechargeLevelList.RechargeLevelItem rechargeItem = listsData.levelItems.get(position);
            // Each cell shows the real price with a price prefix and currency suffix, and the
            // virtual gold amount as a bare number.
            textViewRealMoney.setText("售价:" + rechargeItem.money + "元");
            textViewVirtual.setText("" + rechargeItem.gold);
            return convertView;
        }
    }

    private TextView textViewTIps;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        textViewTIps = (TextView) v.findViewById(R.id.textViewTIps);
        GridView gridView = (GridView) v.findViewById(R.id.gridviewcharge);
        gridView.setAdapter(myAdapter);
        v.findViewById(R.id.textViewArgent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", JuntHttpUtils.URL_ARGENT);
                startActivity(intent);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
                dialog.setTitle("请选择支付方式");
                dialog.setItems(new String[]{"微信支付", "支付宝支付"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which follows the order of the items array, 0 for WeChat and 1 for
                        // Alipay; any other value starts no payment, but the dialog is still
                        // dismissed.
                        if (which == 0) {
                            pay(position, PayManager.PayType.WXPAY);
                        } else if (which == 1) {
                            pay(position, PayManager.PayType.ALIPAY);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.create().show();
            }
        });
        setTitle("充值中心");
        requestData();
        return v;
    }

    /**
     * position is read from the current tier list when the order is requested, so it must still be
     * a valid index into listsData.levelItems.
     */
    private void pay(int position, final PayManager.PayType payWay) {
        ProgressUtils.showProgress(getFragmentManager(), getString(R.string.app_progrsss_value));
        JungRequestParam jungRequestParam = new JungRequestParam();
        // The fee sent is the tier's money value; the server builds the order from it and the
        // chosen pay type.
        jungRequestParam.addQueryStringParameter("fee", "" + listsData.levelItems.get(position).money);
        jungRequestParam.addQueryStringParameter("payType", payWay.getPayType());
        JuntHttpUtils.sendGetRequest(JuntHttpUtils.URL_CHARGE_PAYORDER, jungRequestParam, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                JungResponser jungResponser = new JungResponser(responseInfo.result.toString());
                if (jungResponser.isSuccess()) {
                    JSONObject jsonObject = jungResponser.getContentData();
                    final String payCode = jsonObject.optString("param");
                    // A missing isSandbox flag defaults to false, so the SDK goes to the online
                    // environment unless the server explicitly asks for sandbox.
                    boolean isSandbox = jsonObject.optBoolean("isSandbox", false);
                    if (isSandbox) {
                        EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
                    } else {
                        EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
                    }
                    // WeChat is given the whole content JSON as a string, while Alipay gets only
                    // the "param" field as its order string.
                    PayManager.getInstance().pay(getActivity(), (payWay == PayManager.PayType.WXPAY) ? jsonObject.toString() : payCode, payWay, new IPayManager.PayResultCallback() {
                        @Override
                        public void onPayResult(Object payResult) {
                            Map<String, String> result = (Map<String, String>) payResult;
                            // "9000" in resultStatus means the payment succeeded
                            if ("9000".equalsIgnoreCase(result.get("resultStatus"))) {
                                ToastHelper.makeText(FMWaltChargeListFragment.this.getContext(), "支付成功", Toast.LENGTH_LONG);
                                // Reloading after success replaces the tier list and tips rather
                                // than appending, so the grid does not duplicate.
                                requestData();
                            } else {
                                ToastHelper.makeText(FMWaltChargeListFragment.this.getContext(), "支付失败\r\n[" + result.get("resultStatus") + "]", Toast.LENGTH_SHORT);
                            }
                        }
                    });
                } else {
                    ToastHelper.makeText(getActivity(), "" + jungResponser.getMessage(), Toast.LENGTH_SHORT);
                }
                // The progress dialog closes once the order reply is handled, whether or not
                // payment was started, not when the payment result arrives.
                ProgressUtils.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                // A transport failure only closes the progress dialog; no message is shown for
                // this request.
                ProgressUtils.dismiss();
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_waltrecharge_fragment;
    }

    private void requestData() {
        ProgressUtils.showProgress(getFragmentManager(), getResources().getString(R.string.app_progrsss_value));
        JungRequestParam jungRequestParam = new JungRequestParam();
        // Page is always 1 and the row limit is Integer.MAX_VALUE, so every tier arrives in a
        // single response and no paging is needed.
        jungRequestParam.addQueryStringParameter("page", "1");
        jungRequestParam.addQueryStringParameter("list_rows", Integer.MAX_VALUE + "");
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_CHARGE_RECHARGELEVEL, jungRequestParam, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                ProgressUtils.dismiss();
                RechargeLevelList levelList = new RechargeLevelList(responseInfo.result.toString());
                levelList.parse(levelList.getContentData());
                if (levelList.isSuccess()) {
                    listsData = levelList;
                    myAdapter.notifyDataSetChanged();
                    // Tips are refreshed together with the tiers on each successful load.
                    textViewTIps.setText(levelList.tips.toString());
                } else {
                    ToastHelper.makeText(getActivity(), "" + levelList.getMessage(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                ProgressUtils.dismiss();
                ToastHelper.makeText(getActivity(), "" + s, Toast.LENGTH_LONG);
            }
        });
    }
}
