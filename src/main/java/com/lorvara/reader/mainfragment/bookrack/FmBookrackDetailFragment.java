/*
 * Shows the logged-in user's collected entries of type "book" as a list of raw JSON rows. On
 * creation it first fills the rows from a response cached in JungSharePreference, then posts for a
 * fresh list, caching the raw text under URL_LIST plus the type and rebuilding the rows. A long
 * press deletes an entry through the collection endpoint, and a tap opens its H5 detail page,
 * whose callback triggers a reload. Every load replaces mData wholesale and the adapter reads it
 * directly, so notifyDataSetChanged must follow each replacement.
 */
package com.lorvara.reader.mainfragment.bookrack;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.JungSharePreference;
import com.lorvara.reader.R;
import com.lorvara.reader.Router;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的小说界面
 */

public class FmBookrackDetailFragment extends BaseFragment {

    /**
     * Keys of the JSON row objects, which are kept exactly as returned, so these must match the
     * server's field names.
     */
    private final String KEY_PERIOD_ID = "period_id";
    private final String KEY_PERIOD_NAME = "period_name";
    private final String KEY_PERIOD_COVER = "period_cover";
    private final String KEY_PERIOD_TIME = "period_time";

    private final String KEY_PERIOD_DATE = "period_date";
    private final String KEY_PERIOD_DESC = "period_desc";
    private final String KEY_PERIOD_LOCK = "period_lock";
    private final String KEY_PERIOD_AUTHOR_NAME = "period_author_name";
    private final String KEY_PERIOD_AUTHOR_HEAD = "period_author_head";

    private final String KEY_PERIOD_NOVELCOUNT = "novelCount";
    private final String KEY_PERIOD_COLLCOUNT = "collCount";

    /**
     * URL_LIST also forms the cache key prefix, so changing it leaves any previously cached list
     * unread.
     */
    private final String URL_LIST = JuntHttpUtils.URL_COLL_LIST;
    private final String TYPE = "book";

    private ListView listView;


    /**
     * Replaced, not mutated, by each load; only the delete path removes from it in place.
     */
    private List<JSONObject> mData = new ArrayList<>();
    private MyAdapter myAdapter = new MyAdapter();

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_fm_product_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.listviewProduct);
        listView.setAdapter(myAdapter);
        // A long press offers a single delete action. The pressed row is dropped only after the
        // server reports success.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The row object is captured now, so the later removal matches by its period_id
                // rather than by a position that a reload may have shifted.
                final JSONObject item = mData.get(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
                builder.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProgressUtils.showProgress(getChildFragmentManager(), getString(R.string.app_progrsss_value));
                        delete(item.optString(KEY_PERIOD_ID), new JungRequestCallBack() {
                            @Override
                            public void onSuccess(ResponseInfo responseInfo) {
                                super.onSuccess(responseInfo);
                                ProgressUtils.dismiss();
                                JungResponser responser = new JungResponser(responseInfo.result.toString());
                                if (responser.isSuccess()) {
                                    // Removal scans for the first row with the same period_id; if
                                    // a refresh has already dropped it, nothing is removed.
                                    for (int i = 0; i < mData.size(); i++) {
                                        if (mData.get(i).optString(KEY_PERIOD_ID).equals(item.optString(KEY_PERIOD_ID))) {
                                            mData.remove(i);
                                            break;
                                        }
                                    }
                                    myAdapter.notifyDataSetChanged();
                                } else {
                                    // Concatenating with "" turns a null message into the text
                                    // "null".
                                    ToastHelper.makeText(getContext(), "" + responser.getMessage(), Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                super.onFailure(error, msg);
                                ProgressUtils.dismiss();
                                ToastHelper.makeText(getContext(), "" + msg, Toast.LENGTH_SHORT);
                            }
                        });
                    }
                });
                builder.create().show();
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                BookDetailWebFragment bookDetailWebFragment = new BookDetailWebFragment();
                // The detail page URL is the H5 base with the row's period_id appended.
                bookDetailWebFragment.setUrl(JuntHttpUtils.DOMAIN_H5_BOOKDETAIL + mData.get(position).optString(KEY_PERIOD_ID));
                bookDetailWebFragment.setFragmentCallback(new OnFragmentCallback() {
                    @Override
                    public void onCallBack(Object o) {
                        // The argument passed back is ignored and the list is reloaded from page
                        // 1.
                        requestCollList(TYPE, 1);
                    }
                });
                Router.getInstance().startPage(bookDetailWebFragment);
            }
        });
        hideTitleBar();
        // Without a login nothing is loaded and the list stays empty, which getCount hides.
        if (JungSharePreference.getInstance().hasLogin()) {
            // Cache first so rows show before the network answers; the request then overwrites
            // them.
            loadCache();
            requestCollList(TYPE, 1);
        } else {
            ToastHelper.makeText(getContext(), getString(R.string.login_error), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Posts to the user collection endpoint with status "0" for the given cid and TYPE. It
     * dismisses the progress dialog on success and forwards both outcomes to the caller's callback
     * when that callback is not null.
     */
    private void delete(String cid, final JungRequestCallBack jungRequestCallBack) {
        JungRequestParam jungRequestParam = new JungRequestParam();
        jungRequestParam.addQueryStringParameter("cid", cid);
        jungRequestParam.addQueryStringParameter("status", "0");
        jungRequestParam.addQueryStringParameter("type", TYPE);
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_USER_COLL, jungRequestParam, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                ProgressUtils.dismiss();
                JungResponser jungResponser = new JungResponser(responseInfo.result.toString());
                if (jungResponser.isSuccess()) {

                }
                // The response is forwarded whether or not the server reported success; the caller
                // decides what to do with it.
                if (jungRequestCallBack != null) {
                    jungRequestCallBack.onSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                if (jungRequestCallBack != null) {
                    jungRequestCallBack.onFailure(error, msg);
                }
            }
        });
    }

    /**
     * Reads the cached response for TYPE, using the same key that requestCollList writes for that
     * type.
     */
    private void loadCache() {
        String content = JungSharePreference.getInstance().get(URL_LIST + TYPE, "");
        mData = getData(content);
        myAdapter.notifyDataSetChanged();
    }

    private void requestCollList(final String type, int page) {
        JungRequestParam jungRequestParam = new JungRequestParam();
        jungRequestParam.addQueryStringParameter("type", type);
        jungRequestParam.addQueryStringParameter("page", page + "");
        // Asking for Integer.MAX_VALUE rows while the callers always pass page 1 means the
        // fragment never requests a second page.
        jungRequestParam.addQueryStringParameter("list_rows", Integer.MAX_VALUE + "");
        jungRequestParam.addQueryStringParameter("type", type);
        JuntHttpUtils.sendPostRequest(URL_LIST, jungRequestParam, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                // A null context means the fragment is detached; the response is then dropped,
                // neither cached nor shown.
                if (getContext() != null) {
                    // The raw text is cached even when it reports failure; getData then yields no
                    // rows from it on the next cache load.
                    JungSharePreference.getInstance().put(URL_LIST + type, responseInfo.result.toString());
                    mData = getData(responseInfo.result.toString());
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
            }
        });
    }

    /**
     * Returns a new list, never null: empty when the response is not a success, has no content
     * data or has no "list" array, and otherwise each array element in order.
     */
    private List<JSONObject> getData(String cache) {
        List<JSONObject> jsonObjectList = new ArrayList<>();
        JungResponser jungResponser = new JungResponser(cache);
        if (jungResponser.isSuccess()) {
            JSONObject jsonObject = jungResponser.getContentData();
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    jsonObjectList.add(jsonArray.optJSONObject(i));
                }
            }
        }
        return jsonObjectList;
    }

    /**
     * Binds mData rows to item_booktrackdetail views. It reads the outer mData field on every
     * call, so reassigning that field is picked up on the next refresh.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            int count = mData.size();
            // getCount also toggles visibility, hiding the whole ListView when there are no rows,
            // e.g. before login or after the last delete.
            if (count == 0) {
                listView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.VISIBLE);
            }
            return count;
        }

        @Override
        public Object getItem(int i) {
            synchronized (mData) {
                return mData.get(i);
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled views are reused and only a missing one is inflated, so every call must
            // reset all four views below.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_booktrackdetail, null);
            }
            ImageView novel_conver = (ImageView) view.findViewById(R.id.novel_conver);
            TextView textViewNovelName = (TextView) view.findViewById(R.id.textViewNovelName);
            TextView textViewNovelAuthor = (TextView) view.findViewById(R.id.textViewNovelAuthor);
            TextView textViewcount = (TextView) view.findViewById(R.id.textViewcount);
            JSONObject jsonObject = mData.get(i);
            Glide.with(getContext()).load(jsonObject.optString(KEY_PERIOD_COVER)).placeholder(R.drawable.icon_default).into(novel_conver);
            textViewNovelName.setText(jsonObject.optString(KEY_PERIOD_NAME));
            textViewNovelAuthor.setText("作者:" + jsonObject.optString(KEY_PERIOD_AUTHOR_NAME));
            // E.g. novelCount "3" and collCount "12" give "3本  12收藏".
            textViewcount.setText(jsonObject.optString(KEY_PERIOD_NOVELCOUNT) + "本  " + jsonObject.optString(KEY_PERIOD_COLLCOUNT) + "收藏");
            return view;
        }
    }
}
