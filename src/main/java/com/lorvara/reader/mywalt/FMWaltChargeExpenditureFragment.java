/*
 * Shows one paged history list, either charge records or expenditure records, chosen by the
 * request URL set before the view is built. onCreateView adds a tap-to-load-more footer and
 * fetches the first page. Each footer tap fetches the next page, numbered from the current row
 * count. The callback that matches the URL appends its rows to its own list and refreshes the
 * adapter. It removes the footer once a short page arrives, and bindView uses the same URL test to
 * decide which list to read.
 */
package com.lorvara.reader.mywalt;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.R;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.mywalt.model.ChargeExpenditureList;
import com.lorvara.reader.mywalt.model.ChargeList;
import com.lorvara.reader.mywalt.model.ItemChargeExpenditureHistory;
import com.lorvara.reader.mywalt.model.ItemChargeHistory;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JuntHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class FMWaltChargeExpenditureFragment extends BaseFragment {
    ListView listView;
    public String title;

    /**
     * Must be called before the view is created, because onCreateView requests data at once and
     * isChargeList compares against this value; left at its default empty string, the fragment
     * takes the expenditure path.
     */
    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        if (getTitleBar()!=null){
            getTitleBar().setTitle(title);
        }
    }

    /**
     * Only one of these two lists ever receives rows in a given instance, the one whose callback
     * requestData picks from the URL.
     */
    private List<ItemChargeHistory> listDataChargeList = new ArrayList<>();
    private List<ItemChargeExpenditureHistory> listDataExpenditure = new ArrayList<>();
    private MyAdapter myAdapter = new MyAdapter();
    private String requestUrl = "";

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Summing both lists equals the row count of the active list, because the other one
            // stays empty; bindView relies on this when it indexes just one of them.
            return listDataChargeList.size()+listDataExpenditure.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are bound straight from the lists by position in bindView, so no item object is
            // exposed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return bindView(position,convertView,parent);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(title);
        listView = (ListView) v.findViewById(R.id.listviewchargelist);
        // The footer is inflated without a parent and attached as a list footer, so it scrolls as
        // the last row and acts as the "load more" button.
        viewMore = LayoutInflater.from(getContext()).inflate(R.layout.item_loadmore, null);
        listView.addFooterView(viewMore);
        viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
        listView.setAdapter(myAdapter);
        requestData();
        return v;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_chargelist_fragment;
    }
    /**
     * Only an exact match with the charge list URL counts; any other value, including the empty
     * default, selects the expenditure callback and list.
     */
    private boolean isChargeList(){
        return requestUrl.equals(JuntHttpUtils.URL_CHARGE_CHARGELIST);
    }
    private void requestData(){
        ProgressUtils.showProgress(getFragmentManager(), getResources().getString(R.string.app_progrsss_value));
        // Non-cancelable progress keeps the footer from being tapped again while a page is still
        // loading, which would request the same page twice.
        ProgressUtils.setCancelable(false);
        JungRequestParam jungRequestParam = new JungRequestParam();
        // Page number comes from rows already shown with integer division: 0 rows gives page 1, 10
        // gives page 2, and 25 gives 25/10+1 = 3.
        jungRequestParam.addQueryStringParameter("page", "" + (myAdapter.getCount() / 10 + 1));
        jungRequestParam.addQueryStringParameter("list_rows", "10");
        JuntHttpUtils.sendPostRequest(requestUrl, jungRequestParam, isChargeList()?jungRequestCallBackChargeList:jungRequestCallBackExpenditure);
    }
    private View viewMore;
    private JungRequestCallBack jungRequestCallBackChargeList = new JungRequestCallBack(){
        @Override
        public void onSuccess(ResponseInfo responseInfo) {
            super.onSuccess(responseInfo);
            ProgressUtils.dismiss();
            ChargeList chargeList = new ChargeList(responseInfo.result.toString());
            chargeList.parse(chargeList.getContentData());
            if (chargeList.isSuccess()){
                listDataChargeList.addAll(chargeList.list);
                myAdapter.notifyDataSetChanged();
                // A page shorter than the 10 requested rows is taken as the last one, and the
                // footer goes so no further requests are made. If the final page holds exactly 10
                // rows, the next tap returns an empty page and removes it then.
                if (chargeList.list.size()<10){
                    listView.removeFooterView(viewMore);
                }
            }else{
                // On a server-side failure the list is left unchanged, so the next footer tap asks
                // for the same page again.
                ToastHelper.makeText(getActivity(),""+chargeList.getMessage(),Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            ProgressUtils.dismiss();
            ToastHelper.makeText(getActivity(),""+s,Toast.LENGTH_LONG);
        }
    };
    private JungRequestCallBack jungRequestCallBackExpenditure = new JungRequestCallBack(){
        @Override
        public void onSuccess(ResponseInfo responseInfo) {
            super.onSuccess(responseInfo);
            ProgressUtils.dismiss();
            ChargeExpenditureList expenditureList = new ChargeExpenditureList(responseInfo.result.toString());
            expenditureList.parse(expenditureList.getContentData());
            if (expenditureList.isSuccess()){
                listDataExpenditure.addAll(expenditureList.list);
                myAdapter.notifyDataSetChanged();
                if (expenditureList.list.size()<10){
                    listView.removeFooterView(viewMore);
                }
            }else{
                ToastHelper.makeText(getActivity(),""+expenditureList.getMessage(),Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            ProgressUtils.dismiss();
            ToastHelper.makeText(getActivity(),""+s,Toast.LENGTH_LONG);
        }
    };
    /**
     * Reuses the recycled row view when given one. It reads from the list chosen by isChargeList,
     * so position must be within that list's size.
     */
    private View bindView(int position, View convertView, ViewGroup parent){
        if (convertView==null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_chargelist_detail, null);
        }
        TextView textViewName = (TextView) convertView.findViewById(R.id.textViewName);
        TextView textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
        TextView textViewScore = (TextView) convertView.findViewById(R.id.textViewScore);
        if (isChargeList()){
            ItemChargeHistory itemChargeHistory = listDataChargeList.get(position);
            textViewName.setText(itemChargeHistory.title);
            textViewDate.setText(itemChargeHistory.charge_paydate);
            // Charge rows show the gold amount followed by a fixed unit label; expenditure rows
            // instead use the unit text sent with each record.
            textViewScore.setText(itemChargeHistory.charge_gold+"玉佩");
        }else{
            ItemChargeExpenditureHistory itemExpenditureHistory = listDataExpenditure.get(position);
            textViewName.setText(itemExpenditureHistory.log_title);
            textViewDate.setText(itemExpenditureHistory.log_date);
            textViewScore.setText(itemExpenditureHistory.log_number +""+ itemExpenditureHistory.log_unit);
        }

        return convertView;
    }
}
