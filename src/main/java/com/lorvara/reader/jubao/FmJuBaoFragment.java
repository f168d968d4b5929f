/*
 * Shows a grid of report types fetched from the server, lets the user toggle any of them, and
 * posts the chosen types with the report target to a feedback endpoint. onCreate reads type, cid
 * and content from the hosting activity's intent. onViewCreated binds the grid, starts the type
 * fetch and wires the submit button. The adapter and the submit handler share hashMap, whose keys
 * are the selected type strings, and mData, which holds the fetched list; a successful submission
 * finishes the hosting activity.
 */
package com.lorvara.reader.jubao;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.R;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;

import java.util.HashMap;

import org.json.JSONArray;

public class FmJuBaoFragment extends BaseFragment {

    /**
     * Any value set here before onCreate is replaced, since onCreate assigns jubaotype from the
     * intent's "type" extra unconditionally.
     */
    public void setJubaotype(String jubaotype) {
        this.jubaotype = jubaotype;
    }

    private MyAdapter myAdapter = new MyAdapter();

    /**
     * Starts empty, so the grid shows no cells until requestData replaces it with the server's
     * "list" array.
     */
    private JSONArray mData = new JSONArray();
    private String jubaotype = "";
    private String cid = "";
    private String content;

    /**
     * Keys are the selected report type strings; only presence matters, and the value stored is
     * always true.
     */
    private HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>();

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_jubao_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getStringExtra yields null for any extra the launching intent lacks.
        jubaotype = getActivity().getIntent().getStringExtra("type");
        cid = getActivity().getIntent().getStringExtra("cid");
        content = getActivity().getIntent().getStringExtra("content");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GridView gridviewJubao = (GridView) view.findViewById(R.id.gridviewJubao);
        // The adapter is attached before the data arrives, so the grid has zero cells until
        // requestData's callback notifies it.
        gridviewJubao.setAdapter(myAdapter);

        setTitle("举报");

        requestData();

        TextView textViewContent = (TextView) view.findViewById(R.id.textViewContent);
        textViewContent.setText(content);

        view.findViewById(R.id.buttonJuBao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressUtils.showProgress(getFragmentManager(), getString(R.string.app_progrsss_value));
                JungRequestParam ajaxParams = new JungRequestParam();
                ajaxParams.addQueryStringParameter("type", jubaotype);
                ajaxParams.addQueryStringParameter("cid", cid);
                // selected report types, comma separated
                StringBuilder stringBuilder = new StringBuilder();
                // Keys are joined with commas, e.g. selections A and B give "A,B"; order follows
                // HashMap iteration, not tap order, and no selection sends an empty title.
                for (String key : hashMap.keySet()) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(",").append(key);
                    } else {
                        stringBuilder.append(key);
                    }
                }
                ajaxParams.addQueryStringParameter("title", stringBuilder.toString());
                JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_SYSTEM_FEEDBACK, ajaxParams, new JungRequestCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        super.onSuccess(responseInfo);
                        ProgressUtils.dismiss();
                        JungResponser responser = new JungResponser(responseInfo.result.toString());
                        // Only a successful response closes the screen, but the server message is
                        // toasted either way.
                        if (responser.isSuccess()) {
                            getActivity().finish();
                        }
                        ToastHelper.makeText(getActivity(), responser.getMessage() + "", Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        super.onFailure(e, s);
                        ToastHelper.makeText(getActivity(), s + "", Toast.LENGTH_LONG);
                        ProgressUtils.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Sends no parameters and shows no progress dialog; a failed or unsuccessful response leaves
     * the current list in place.
     */
    private void requestData() {
        JungRequestParam ajaxParams = new JungRequestParam();
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_FEEDBACKTYPE, ajaxParams, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                JungResponser responser = new JungResponser(responseInfo.result.toString());
                if (responser.isSuccess()) {
                    // optJSONArray returns null when "list" is missing or not an array, which
                    // getCount treats as zero items.
                    mData = responser.getContentData().optJSONArray("list");
                    myAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
            // Recycled cells are reused, so every binding below resets text, tag, icon and
            // listener to avoid stale state.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_jubaogridview_layout, null);
            }

            TextView textViewJubao = (TextView) convertView.findViewById(R.id.textViewJuBaoType);
            // Each entry serves as both label and selection key, so two equal entries share one
            // selection state.
            String tag = mData.optString(position).toString();
            textViewJubao.setText(tag);

            // The tag carries the type string to the shared listener, which has no position to
            // look it up by.
            textViewJubao.setTag(tag);
            if (hashMap.containsKey(tag)) {
                textViewJubao.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_checked, 0, 0, 0);
            } else {
                textViewJubao.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_uncheck, 0, 0, 0);
            }
            textViewJubao.setOnClickListener(onClickListener);
            return convertView;
        }

        /**
         * One listener for all cells toggles the tag's key in hashMap, then redraws so the checked
         * icon follows.
         */
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = v.getTag().toString();
                if (hashMap.containsKey(tag)) {
                    hashMap.remove(tag);
                } else {
                    hashMap.put(tag, true);
                }
                notifyDataSetChanged();
            }
        };
    }

}
