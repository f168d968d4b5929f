/*
 * Shows the user's level screen. onViewCreated sets the title, attaches the adapter, finds the
 * header text view and then posts a request for the level data. On a successful result, the parsed
 * UserLevelList replaces levelList, the adapter is notified, and the header shows "LV." plus the
 * current level number. On an HTTP failure or an unsuccessful result, a long toast shows the
 * message instead. The adapter reads levelList on every call, so swapping that field and notifying
 * the adapter is how the list changes.
 */
package com.lorvara.reader.mylevel;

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
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JuntHttpUtils;

public class FmMyLevelFragment extends BaseFragment {

    /**
     * Assigned in onViewCreated before requestData runs, because the success callback writes the
     * level text into it.
     */
    private TextView textViewcurrentLevel;
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("我的等级");
        ListView listView = (ListView) view.findViewById(R.id.listView);
        // The adapter is attached before any data arrives. At that point levelList is the empty
        // placeholder, so the list starts blank.
        listView.setAdapter(myAdapter);
        textViewcurrentLevel = (TextView) view.findViewById(R.id.textViewcurrentLevel);
        // Must come after textViewcurrentLevel is found, since the request callback uses that
        // view.
        requestData();
    }

    private void requestData() {
        // Both callbacks dismiss this progress dialog before doing anything else, so it closes on
        // either outcome.
        ProgressUtils.showProgress(getChildFragmentManager(), getString(R.string.app_progrsss_value));
        JungRequestParam param = new JungRequestParam();
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_USER_LEVEL, param, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                ProgressUtils.dismiss();
                // The raw result string goes to the constructor. The level rows are built only by
                // the explicit parse call below, which runs with getContentData() after isSuccess
                // passes.
                UserLevelList userLevelList = new UserLevelList(responseInfo.result.toString());
                if (userLevelList.isSuccess()) {
                    userLevelList.parse(userLevelList.getContentData() );
                    // The whole object is replaced rather than merged, so rows from any earlier
                    // response are dropped.
                    levelList = userLevelList;
                    myAdapter.notifyDataSetChanged();
                    // level_number is an int that is 0 when missing. A current level_number of 3
                    // shows "LV.3".
                    textViewcurrentLevel.setText("LV." + userLevelList.currentUserLevel.level_number  );
                } else {
                    // Concatenating with "" turns a null message into the text "null" instead of
                    // passing null to the toast.
                    ToastHelper.makeText(FmMyLevelFragment.this.getActivity(), "" + userLevelList.getMessage(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                ProgressUtils.dismiss();
                ToastHelper.makeText(FmMyLevelFragment.this.getActivity(), "" + s, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * A placeholder whose listDatas starts empty, so getCount returns 0 until a response replaces
     * it.
     */
    private UserLevelList levelList = new UserLevelList("");

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_fm_mylevel_fragment;
    }


    private MyAdapter myAdapter = new MyAdapter();

    /**
     * Rows depend only on their position in levelList.listDatas. getItem always returns null and
     * getItemId always returns 0, so callers cannot get items or ids through the adapter.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return levelList.listDatas.size();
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
                // A row is inflated only when there is no recycled view, and the inflation uses a
                // null parent. Recycled rows are overwritten below with the texts for the new
                // position.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_mylevel_listview,null);
            }
            // position stays within 0 to size-1 because getCount reports the size of the same
            // list.
            UserLevelList.LevelItem item = levelList.listDatas.get(position);
            TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            TextView textViewSubtitle = (TextView) convertView.findViewById(R.id.textViewSubtitle);
            TextView textViewDesc = (TextView) convertView.findViewById(R.id.textViewDesc);
            textViewTitle.setText(item.title);
            textViewDesc.setText(item.desc);
            textViewSubtitle.setText(item.subtitle );
            return convertView;
        }
    }
}
