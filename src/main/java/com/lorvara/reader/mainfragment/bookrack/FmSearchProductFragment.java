/*
 * Runs a search screen with three parts. A grid shows hot keywords fetched once when the view is
 * created. A history list is rebuilt from a JSON object kept in shared preferences under
 * "search_history", with each past keyword stored as a key. A result list has an author header row
 * above it. A keyword from the grid, from history or from the keyboard's search action goes
 * through search. A successful non-empty search fills the results, binds the header and records
 * the keyword, after which the history rows are redrawn. Tapping a result fetches the book's
 * details and opens its cover page through the Router.
 */
package com.lorvara.reader.mainfragment.bookrack;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.FmcoverFragment;
import com.lorvara.reader.JungSharePreference;
import com.lorvara.reader.R;
import com.lorvara.reader.Router;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.author.AuthResponser;
import com.lorvara.reader.author.FmAuthorHomeFragment;
import com.lorvara.reader.bookrack.BookItem;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FmSearchProductFragment extends BaseFragment {
    private MyAdapter myAdapter = new MyAdapter();
    /**
     * The current search results. A successful search replaces the reference rather than the
     * contents, and MyAdapter reads this field on every call so it sees the new list.
     */
    List<BookItem> bookItemList = new ArrayList<BookItem>();

    private MyAdapterHot myAdapterHot = new MyAdapterHot();
    /**
     * Hot keywords, appended once by getHot and shown in the grid.
     */
    private List<String> listHot = new ArrayList<String>();
    private LinearLayout linearLayoutHistory;
    private EditText editText;
    private GridView gridView;
    private TextView textViewHotTitle;
    /**
     * A header row above the results that shows the matched author. Because it sits at position 0,
     * results start at position 1.
     */
    private View headAuthor =null;
    ListView listView ;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideTitleBar();
        textViewHotTitle = (TextView) view.findViewById(R.id.textViewHotTitle);
        headAuthor= LayoutInflater.from(getContext()).inflate(R.layout.item_seach_header,null);
        listView = (ListView) view.findViewById(R.id.listViewSearch);
        listView.setAdapter(myAdapter);
        listView.addHeaderView(headAuthor);
        // The header starts visible. bindHead later shows it or collapses it depending on whether
        // a search returns an author.
        headAuthor.setVisibility(View.VISIBLE);

        gridView = (GridView) view.findViewById(R.id.gridviewHot);
        gridView.setAdapter(myAdapterHot);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeSearch(listHot.get(position));
            }
        });
        linearLayoutHistory = (LinearLayout) view.findViewById(R.id.linearLayoutSearchHistory);
        editText = (EditText) view.findViewById(R.id.editTextSearch);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a search. Returning false leaves the event
                // unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(editText.getText().toString());
                }
                return false;
            }
        });

        // Clearing resets the text, empties the results and hides the list. Search history is left
        // as it is.
        view.findViewById(R.id.imageViewDel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                bookItemList.clear();
                myAdapter.notifyDataSetChanged();
                listView.setVisibility(View.GONE);
            }
        });
        view.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the author header, and tapping the row does nothing. The avatar
                // inside it has its own click listener, set in bindHead.
                if(position == 0){

                }else {
                    // The header offset means list position n maps to result index n - 1.
                    final BookItem item = bookItemList.get(position -1);
                    getBookDetail(item.novel_id, new JungRequestCallBack() {
                        @Override
                        public void onSuccess(ResponseInfo responseInfo) {
                            super.onSuccess(responseInfo);
                            // The detail reply is parsed into a BookInfo, which is handed whole to
                            // the cover page.
                            final BookInfo bookInfo = new BookInfo((String) responseInfo.result);
                            bookInfo.parse(bookInfo.getContentData());
                            if (bookInfo.isSuccess()) {
                                //产品详情
                                FmcoverFragment fmcoverFragment = new FmcoverFragment();
                                fmcoverFragment.setBookItem(bookInfo);
                                Router.getInstance().startPage(fmcoverFragment);
                            } else {
                                ToastHelper.makeText(getContext(), "" + bookInfo.getMessage(), Toast.LENGTH_LONG);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            super.onFailure(error, msg);
                            ToastHelper.makeText(getContext(), "" + msg, Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });
        // Both run on every view creation. History is drawn straight from the stored preference,
        // and hot words arrive later through the callback.
        getHot();

        bindHistory();
    }

    private void changeSearch(String key)
    {
        // Putting the keyword in the box first keeps the box in step with the results shown.
        editText.setText(key);
        search(key);
    }

    private void getBookDetail(String bid ,JungRequestCallBack jungRequestCallBack)
    {
        JungRequestParam jungRequestParam = new JungRequestParam();
        jungRequestParam.addQueryStringParameter("id",bid);
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_NOVEL_INFO,jungRequestParam,jungRequestCallBack);

    }


    /**
     * Asks for hot words of the "novel" module and adds each string in the reply's "replayList"
     * array to listHot.
     */
    private void getHot()
    {
        JungRequestParam jungRequestParam = new JungRequestParam();
        jungRequestParam.addQueryStringParameter("module","novel");//书小说 ：novel
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_NOVEL_SEARCHHOT,jungRequestParam,new JungRequestCallBack(){
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                JungResponser jungResponser = new JungResponser(responseInfo.result.toString());
                if(jungResponser.isSuccess())
                {
                    JSONObject jsonObject = jungResponser.getContentData();
                    if(jsonObject != null)
                    {
                        JSONArray jsonArray = jsonObject.optJSONArray("replayList");
                        if(jsonArray != null)
                        {
                            for(int i =0;i < jsonArray.length(); i++)
                            {
                                listHot.add(jsonArray.optString(i));
                            }
                            myAdapterHot.notifyDataSetChanged();
                        }
                    }
                }
                // This runs whatever the reply, so the hot-words title is hidden whenever no hot
                // words have been loaded, including after a rejected reply.
                if(listHot.size() == 0)
                {
                    textViewHotTitle.setVisibility(View.GONE	);
                }else{
                    textViewHotTitle.setVisibility(View.VISIBLE	);

                }
            }
        });

    }
    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_search_fragment;
    }
    /**
     * Always asks for page 1. Results replace the list rather than paging into it.
     */
    private void search(final String key)
    {
        JungRequestParam jungRequestParam = new JungRequestParam();
        jungRequestParam.addQueryStringParameter("keyword",key);
        jungRequestParam.addQueryStringParameter("page","1");
        // Integer.MAX_VALUE asks for every match in a single page.
        jungRequestParam.addQueryStringParameter("list_rows",Integer.MAX_VALUE + "");

        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_NOVEL_SEARCHPRE,jungRequestParam,new JungRequestCallBack(){
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                BookListSearch bookList = new BookListSearch((String)responseInfo.result);
                bookList.parse(bookList.getContentData());
                if(bookList.isSuccess())
                {
                    bookItemList = bookList.bookItemList;
                    myAdapter.notifyDataSetChanged();
                    // An empty result shows a toast and hides the list. It does not bind the
                    // header, and the keyword is not added to history.
                    if(bookList.bookItemList.size() == 0)
                    {
                        ToastHelper.makeText(getActivity(),"搜索内容为空",Toast.LENGTH_LONG);
                        listView.setVisibility(View.GONE);
                    }else{
                        bindHead(bookList.authResponser);
                        // History is kept only for searches that found something. The keyword
                        // becomes a key with an empty value, so repeating a search keeps a single
                        // entry. For example, {"a":""} after searching "b" becomes
                        // {"a":"","b":""}.
                        String his = JungSharePreference.getInstance().get("search_history","");
                        try {
                            JSONObject jsonObject = null;
                            if(!TextUtils.isEmpty(his)) {
                                jsonObject = new JSONObject(his);

                            }else{
                                jsonObject = new JSONObject();
                            }
                            jsonObject.put(key,"");
                            JungSharePreference.getInstance().put("search_history",jsonObject.toString());
                            // Redrawing right after the write makes the new keyword appear at
                            // once.
                            bindHistory();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listView.setVisibility(View.VISIBLE);
                    }

                }else{
                    ToastHelper.makeText(getActivity(),bookList.getMessage(),Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                ToastHelper.makeText(getActivity(),msg,Toast.LENGTH_LONG);
            }
        });

    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return bookItemList.size();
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
            // Rows are reused when the list hands one back, and only the texts and cover image are
            // reset. The description line shows the item's chapter name.
            View view = convertView;
            if (view == null) {
                view =  LayoutInflater.from(getContext()).inflate(R.layout.item_layout_book,null);
            }

            ImageView novel_conver = (ImageView) view.findViewById(R.id.novel_conver);
            TextView novel_name = (TextView) view.findViewById(R.id.novel_name);
            TextView novel_desc = (TextView) view.findViewById(R.id.novel_desc);
            TextView novel_author = (TextView) view.findViewById(R.id.novel_author);

            BookItem item = bookItemList.get(position);
            novel_name.setText(item.novel_name);
            novel_desc.setText(item.chapter_name);
            novel_author.setText("作者:"+item.novel_author);

            // Glide loads the cover asynchronously into the reused ImageView.
            Glide.with(getContext()).load(item.novel_cover).into(novel_conver);

            return view;
        }
    }

    private class MyAdapterHot extends BaseAdapter {

        @Override
        public int getCount() {
            return listHot.size();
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
            // Every hot-word row is a plain TextView made here, so the cast below holds for reused
            // rows too.
            View view = convertView;
            if (view == null) {
             TextView textView = new TextView(getContext());
                textView.setTextColor(getResources().getColor(R.color.gray));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f);
                view = textView;
            }

            ((TextView)view).setText(listHot.get(position));
            return view;
        }
    }

    /**
     * A non-null author fills the header and makes the avatar open that author's home page. A null
     * author collapses the header.
     */
    private void bindHead(final AuthResponser authResponser)
    {
        if(authResponser != null) {

            ImageView imageView = (ImageView)headAuthor.findViewById(R.id.imageViewHead);
            TextView textView =(TextView) headAuthor.findViewById(R.id.textViewAuthorNickName);
            TextView textViewInfo =(TextView) headAuthor.findViewById(R.id.textViewInfo);

            Glide.with(getContext()).load(authResponser.user_head).into(imageView);
            textView.setText(authResponser.author_nickname);
            textViewInfo.setText(authResponser.author_info);
            headAuthor.setVisibility(View.VISIBLE);
            // Zero padding undoes any negative offset left by an earlier search that had no
            // author.
            headAuthor.setPadding(0,0,0,0);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FmAuthorHomeFragment fmAuthorHomeFragment = new FmAuthorHomeFragment();
                    fmAuthorHomeFragment.setUid(""+authResponser.author_id);
                    Router.getInstance().startPage(fmAuthorHomeFragment);
                }
            });
        }else {
            headAuthor.setVisibility(View.GONE);
            // Hiding alone may still leave the header's space, so a negative top padding of 55dp,
            // converted to pixels, pulls it up. At density 2 that is -110 px.
            headAuthor.setPadding(0, -(int)(55 * getResources().getDisplayMetrics().density),0,0);
        }
        // Refreshing the adapter makes the list lay itself out again after the header changes.
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the history list from the stored JSON object, one inflated row per key, followed by
     * a clear-all row.
     */
    private void bindHistory()
    {
        String his = JungSharePreference.getInstance().get("search_history","");
        try {
            // When the stored text does not parse as a JSON object, the constructor throws, and
            // the catch below empties the layout.
            JSONObject jsonObject = new JSONObject(his);
            Iterator<String> iterator = jsonObject.keys();
            // Old rows are removed only after parsing succeeds, so each rebuild replaces the list
            // rather than adding to it.
            linearLayoutHistory.removeAllViews();
            while (iterator.hasNext()){
                final  String key = iterator.next();
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_search_history,null);
             TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
                textViewName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeSearch(key);
                    }
                });
                textViewName.setText(key);
                // The key is stored on the delete icon so the one shared listener knows which
                // entry to remove.
                view.findViewById(R.id.imageViewDel).setTag(key);
                view.findViewById(R.id.imageViewDel).setOnClickListener(onClickListenerDeleteHistory);
                linearLayoutHistory.addView(view);
            }

            // The clear-all row is added only when at least one history row exists.
            if(linearLayoutHistory.getChildCount() > 0){
                TextView textView = new TextView(getContext());
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setTextColor(getResources().getColor(R.color.gray));
                textView.setText("全部清除");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,13f);
                textView.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.CENTER_VERTICAL);
                linearLayoutHistory.addView(textView);
                textView.setClickable(true);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing stores an empty value in place of the JSON. The rebind then
                        // leaves the history area with no rows.
                        JungSharePreference.getInstance().put("search_history","");
                        bindHistory();
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
            linearLayoutHistory.removeAllViews();
        }
    }

    /**
     * Shared by every history row. It reads the key from the tag set in bindHistory, deletes it,
     * and then redraws.
     */
    private View.OnClickListener onClickListenerDeleteHistory = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            delHistory(v.getTag().toString());
            bindHistory();
        }
    };

    /**
     * Removes one keyword from the stored JSON and writes the rest back. If parsing fails, the
     * stored value is left untouched.
     */
    private void delHistory(String key)
    {
        String his = JungSharePreference.getInstance().get("search_history","");
        try {
            JSONObject jsonObject = new JSONObject(his);
            jsonObject.remove(key);
            JungSharePreference.getInstance().put("search_history",jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
