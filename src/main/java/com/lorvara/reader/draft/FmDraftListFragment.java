/*
 * Lists the author's drafts and opens one for editing when tapped. requestData posts the
 * draft-list request and, on success, replaces draftListResponser with a freshly parsed instance
 * before telling the adapter to redraw; MyAdapter reads that object's mData for its count and
 * rows. The edit page is given a callback that calls requestData again, so the list reloads when
 * editing reports back.
 */
package com.lorvara.reader.draft;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.R;
import com.lorvara.reader.Router;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.author.FmNovelChapterEditFragment;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JuntHttpUtils;

public class FmDraftListFragment extends BaseFragment {

    private MyAdapter myAdapter = new MyAdapter();
    /**
     * Starts empty so the adapter shows no rows before the first response; later it is swapped
     * whole and never parsed into again.
     */
    private DraftListResponser draftListResponser = new DraftListResponser("");
    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_draftlist_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.listViewDraftList);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FmNovelChapterEditFragment fm = new FmNovelChapterEditFragment();
                // position indexes the same mData list the adapter draws from.
                fm.setNovel_id(draftListResponser.mData.get(position).novel_id);
                fm.setDraftId(draftListResponser.mData.get(position).draft_id);
                fm.setChapterEditUrl(JuntHttpUtils.URL_AUTHOR_NOVERLDRAFT);
                fm.setFragmentCallback(new BaseFragment.OnFragmentCallback() {
                    @Override
                    public void onCallBack(Object object) {
                        // Reloads the whole list whenever the edit page calls back.
                        requestData();
                    }
                });
                Router.getInstance().startPage(fm);
            }
        });
        setTitle("草稿箱");
        requestData();
    }
    private void requestData(){
        ProgressUtils.showProgress(getFragmentManager(),getString(R.string.app_progrsss_value));
        JungRequestParam param = new JungRequestParam();
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_AUTHOR_DRAFT_LIST, param, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                ProgressUtils.dismiss();
                DraftListResponser responser = new DraftListResponser(responseInfo.result.toString());
                // Success is checked on the response before parse, and only then is the content
                // parsed into drafts.
                if (responser.isSuccess()){
                    responser.parse(responser.getContentData());
                    // Swapped rather than merged, since parse appends and a reused instance would
                    // repeat drafts.
                    draftListResponser = responser;
                    myAdapter.notifyDataSetChanged();
                }else{
                    // On error the previous list stays shown.
                    ToastHelper.makeText(getActivity(),responser.getMessage()+"",Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                ProgressUtils.dismiss();
                // A network failure also keeps the current list.
                ToastHelper.makeText(getActivity(), s + "", Toast.LENGTH_SHORT);
            }
        });
    }

    private class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return draftListResponser.mData.size();
        }

        @Override
        public Object getItem(int position) {
            // The click listener reads drafts by position, not through getItem or the item id.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; a new view is inflated only when none is offered for reuse.
            if (convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_layout_draftlist_listview, null);
            }
            TextView textViewNovelName  = (TextView) convertView.findViewById(R.id.textViewNovelName);
            TextView textViewChapterName = (TextView) convertView.findViewById(R.id.textViewChapterName);
            TextView textViewInfo  = (TextView) convertView.findViewById(R.id.textViewInfo);
            TextView textViewLastUpdateTime  = (TextView) convertView.findViewById(R.id.textViewLastUpdateTime);
            // Every text field is set again for the row, so a recycled view shows no stale draft.
            DraftBook item = draftListResponser.mData.get(position);
            textViewNovelName.setText(item.novel_name);
            textViewChapterName.setText(item.draft_title);
            // Prefixes the last-modified label to the draft's update date.
            textViewLastUpdateTime.setText("最近修改:"+item.draft_updatedate);
            textViewInfo.setText(item.draft_content);
            return convertView;
        }
    }
}
