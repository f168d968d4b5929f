/*
 * Shows the comments for one chapter, or another module, in a paged list and lets the user post a
 * new comment or a reply. The host sets cid, and optionally module and chapter name, before the
 * view is built; onViewCreated then loads page 1 with 10 rows. request and the load-more footer
 * both go through requestData, whose callback fills mData and refreshes MyAdapter. MyAdapter draws
 * each comment with its nested replies and routes taps. A reply tap stores the target item as the
 * EditText's tag, and send later reads that tag to choose between the reply URL and the
 * new-comment URL.
 */
package com.evrabex.treader;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.core.GlideRoundTransform;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.WebActivity;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;
import com.evrabex.treader.commend.NovelCommendResponser;

import java.util.ArrayList;
import java.util.List;

public class FmReadCommendFrgment extends BaseFragment {
    /**
     * Reads mData directly, so each change to the list must be followed by notifyDataSetChanged.
     */
    private MyAdapter myAdapter = new MyAdapter();
    private ListView listView;
    private String cid;
    private String novelName;
    private String chapterName;
    private EditText editTextCommend;
    private View viewMore;
    private View viewEmptyContent;
    /**
     * Default module, kept unless setModule gets a non-empty value; it is sent with every list and
     * send request.
     */
    private String module = "novel_chapter";
    /**
     * Rows shown by the adapter. A reload with clearAll empties it first, and a load-more appends
     * to it.
     */
    private List<NovelCommendResponser.NovelCommendItem> mData = new ArrayList();

    public FmReadCommendFrgment() {

    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setModule(String module) {
        // An empty or null argument leaves the current module unchanged.
        if (TextUtils.isEmpty(module)) {
            return;
        }
        this.module = module;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    public void setNovelName(String novelName) {
        this.novelName = novelName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_readcommend_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.listViewReadCommend);
        viewEmptyContent = view.findViewById(R.id.ViewEmptyContent);

        // Footer row that loads the next page; requestData removes it once a page comes back
        // short.
        viewMore = LayoutInflater.from(getContext()).inflate(R.layout.item_loadmore, null);
        viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next page number is worked out from the rows already shown at 10 per page.
                // With 20 rows it asks for page 3 with 10 rows, and these are appended because
                // clearAll is false.
                request(myAdapter.getCount() / 10 + 1, 10, false);
            }
        });

        // The footer is added before the adapter is set; older Android releases accept footers
        // only in that order.
        listView.addFooterView(viewMore);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        setTitle(chapterName);
        editTextCommend = (EditText) view.findViewById(R.id.editTextCommend);
        view.findViewById(R.id.buttonSendCommend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        // Without a cid nothing is loaded, so setCid has to run before the view is created.
        if (!TextUtils.isEmpty(cid)) {
            request(1, 10, true);
        }
    }

    /**
     * Shows a non-cancelable progress dialog. Each requestData callback dismisses it, on success
     * and on failure.
     */
    public void request(int page, int rows, boolean clearAll) {
        setTitle(chapterName);
        ProgressUtils.showProgress(getChildFragmentManager(), getString(R.string.app_progrsss_value));
        ProgressUtils.setCancelable(false);
        requestData(page, rows, clearAll);
    }

    /**
     * Offers copy or report for one comment in a list dialog. The adapter passes the comment's
     * replay_id as the cid parameter, not the chapter id.
     */
    private void doFeedBack(final String cid, final String replay_content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        final CharSequence[] items = {"复制", "举报"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 copies the comment text to the clipboard. Index 1 starts the report
                // screen by class name, passing the id and the text as extras.
                if (which == 0) {
                    ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(replay_content);
                    ToastHelper.makeText(getActivity(), "复制成功", Toast.LENGTH_LONG);
                } else if (which == 1) {
                    Intent intent = new Intent();
                    intent.setClassName(getActivity(), "com.lorvara.reader.jubao.JuBaoActivity");
                    intent.putExtra("type", "novel_chapter");
                    intent.putExtra("cid", cid);
                    intent.putExtra("type", "comment");
                    intent.putExtra("content", replay_content);
                    startActivity(intent);
                }
            }
        });
        builder.create().show();
    }

    private void showKeyboard() {
        // Flags 0 asks the input method to show the keyboard for the comment field with no extra
        // behaviour.
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editTextCommend, 0);
    }

    /**
     * Posts the text in the input field for the current cid and module. If the field carries an
     * item from a reply tap, that item's replay_id is sent as rid and the reply URL is used;
     * otherwise the plain comment URL is used.
     */
    private void send() {
        ProgressUtils.showProgress(getFragmentManager(), getString(R.string.app_progrsss_value));
        JungRequestParam jungRequestParam = new JungRequestParam();
        jungRequestParam.addQueryStringParameter("cid", cid);
        jungRequestParam.addQueryStringParameter("content", editTextCommend.getText().toString());
        jungRequestParam.addQueryStringParameter("module", module);
        NovelCommendResponser.NovelCommendItem item = null;
        if (editTextCommend.getTag() != null) {
            item = (NovelCommendResponser.NovelCommendItem) editTextCommend.getTag();
            jungRequestParam.addQueryStringParameter("rid", item.replay_id);
        }

        JuntHttpUtils.sendPostRequest(item != null ? JuntHttpUtils.URL_COMMEND_REPLY : JuntHttpUtils.URL_COMMEND_COMMENT, jungRequestParam, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                ProgressUtils.dismiss();
                // The root of the answer is parsed before isSuccess is read, so the success flag
                // and message come from this response.
                JungResponser responser = new JungResponser(responseInfo.result.toString());
                responser.parse(responser.getRootData());
                if (responser.isSuccess()) {
                    // On success the input text, tag and hint are cleared, so the next send is a
                    // new comment again. Then the list reloads as a single page large enough for
                    // every loaded row plus the new one, rounded up to whole pages of 10 so that
                    // load more goes on after it. For example, 20 rows gives page 1 with 30 rows.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The screen was left before the answer came: nothing to clear or reload.
                            if (!isAdded()) {
                                return;
                            }
                            editTextCommend.setText("");
                            editTextCommend.setTag(null);
                            editTextCommend.setHint("");
                            ProgressUtils.showProgress(getFragmentManager(), getString(R.string.app_progrsss_value));
                            ProgressUtils.setCancelable(false);
                            requestData(1, (myAdapter.getCount() / 10 + 1) * 10, true);
                        }
                    }, 0);
                } else {
                    // Concatenating with "" turns a null message into the text "null" instead of
                    // throwing.
                    ToastHelper.makeText(getActivity(), "" + responser.getMessage(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                super.onFailure(e, msg);
                ProgressUtils.dismiss();
                ToastHelper.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Fetches one page of comments. list_row is both the page size sent to the server and the
     * threshold for ending paging. With clearAll set, mData is replaced; otherwise the new rows
     * are appended.
     */
    private void requestData(int page, int list_row, final boolean clearAll) {
        JungRequestParam jungRequestParam = new JungRequestParam();
        jungRequestParam.addQueryStringParameter("cid", cid);
        jungRequestParam.addQueryStringParameter("module", module);
        jungRequestParam.addQueryStringParameter("page", "" + page);
        jungRequestParam.addQueryStringParameter("list_rows", "" + list_row);

        JuntHttpUtils.sendGetRequest(JuntHttpUtils.URL_COMMENDLIST, jungRequestParam, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                ProgressUtils.dismiss();
                NovelCommendResponser responser = new NovelCommendResponser(responseInfo.result.toString());
                // Success is checked on the envelope first, and again after parse reads the
                // content data into responser.mData.
                if (responser.isSuccess()) {
                    responser.parse(responser.getContentData());
                    if (responser.isSuccess()) {
                        if (clearAll) {
                            mData.clear();
                        }
                        mData.addAll(responser.mData);
                        myAdapter.notifyDataSetChanged();
                        //如果没有更多了就删除加载更多按钮
                        if (responser.mData.size() < list_row) {
                            listView.removeFooterView(viewMore);
                        }
                        // After a reload that leaves no rows, the empty-state view is shown; it is
                        // hidden again as soon as any row is present.
                        if (mData.size() == 0) {
                            ToastHelper.makeText(getActivity(), "暂未获取到评论内容", Toast.LENGTH_SHORT);
                            viewEmptyContent.setVisibility(View.VISIBLE);
                        } else {
                            viewEmptyContent.setVisibility(View.GONE);
                        }
                    }
                } else {
                    ToastHelper.makeText(getActivity(), "" + responser.getMessage(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                super.onFailure(e, msg);
                ProgressUtils.dismiss();
                ToastHelper.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * The shared listeners below read the bound item from the clicked view's tag, so one listener
     * instance serves every row and every nested reply.
     */
    public class MyAdapter extends BaseAdapter {

        /**
         * Long-pressing a comment's text opens copy/report for that comment. Returning true
         * consumes the event, so no click follows the long press.
         */
        private View.OnLongClickListener onLongClickListenerJuBao = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NovelCommendResponser.NovelCommendItem item = (NovelCommendResponser.NovelCommendItem) v.getTag();
                doFeedBack(item.replay_id, item.replay_content);
                return true;
            }
        };
        /**
         * Marks the tapped comment or nested reply as the reply target. The tag makes send use the
         * reply URL with that item's replay_id, and the hint shows the item's fromName.
         */
        private View.OnClickListener onClickListenerReply = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NovelCommendResponser.NovelCommendItem novelCommendItem = (NovelCommendResponser.NovelCommendItem) v.getTag();
                editTextCommend.setTag(novelCommendItem);
                editTextCommend.setHint("回复:" + novelCommendItem.fromName);
                showKeyboard();
            }
        };
        /**
         * Opens the detail screen through an implicit intent action, passing the comment's
         * replay_id.
         */
        private View.OnClickListener onClickListenerDetail = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NovelCommendResponser.NovelCommendItem item = (NovelCommendResponser.NovelCommendItem) v.getTag();
                Intent intent = new Intent("com.commend.detail");
                intent.putExtra("replay_id", item.replay_id);
                startActivity(intent);
            }
        };

        @Override
        public int getCount() {
            return mData.size();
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
            // Rows are recycled. A missing convertView is inflated fresh, and on every call all
            // child views are looked up and bound again, so no data from an earlier item stays.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_fm_commendread_layout, null);
            }

            ImageView imageViewHead = (ImageView) convertView.findViewById(R.id.imageViewHead);
            TextView textViewName = (TextView) convertView.findViewById(R.id.textViewName);
            TextView textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
            TextView replay_gold = (TextView) convertView.findViewById(R.id.replay_gold);
            TextView textViewCommendContent = (TextView) convertView.findViewById(R.id.textViewCommendContent);

            NovelCommendResponser.NovelCommendItem item = mData.get(position);

            Glide.with(getContext()).load(item.user_head).transform(new GlideRoundTransform(getContext())).placeholder(R.drawable.icon_default).into(imageViewHead);
            textViewName.setText(item.replay_nickname);
            textViewTime.setText(item.replay_date);
            textViewCommendContent.setText(item.replay_content);
            View buttonReply = convertView.findViewById(R.id.buttonReply);
            buttonReply.setTag(item);
            buttonReply.setOnClickListener(onClickListenerReply);

            // The gold label shows only when the amount is non-zero: 5 shows "5玉佩", while 0 hides
            // the label.
            replay_gold.setText(item.replay_gold + "玉佩");
            if (item.replay_gold == 0) {
                replay_gold.setVisibility(View.GONE);
            } else {
                replay_gold.setVisibility(View.VISIBLE);
            }

            // tag_first holds isAuthor and tag_second the user id. onClickListenerUserInfo reads
            // both, so any view using that listener needs both tags set.
            imageViewHead.setTag(R.id.tag_first, item.isAuthor);
            imageViewHead.setTag(R.id.tag_second, item.replay_uid);
            imageViewHead.setOnClickListener(onClickListenerUserInfo);

            LinearLayout replyList = (LinearLayout) convertView.findViewById(R.id.replyList);
            List<NovelCommendResponser.NovelCommendItem> list = item.replayList;
            // Cleared first, because a recycled row still holds the replies of the item it showed
            // before.
            replyList.removeAllViews();
            for (NovelCommendResponser.NovelCommendItem it : list) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_commentdetail_listview, null);
                TextView textViewFeedback = (TextView) view.findViewById(R.id.textViewFeedback);
                TextView replayFromName = (TextView) view.findViewById(R.id.textViewReplayAuthorName);
                TextView replayToName = (TextView) view.findViewById(R.id.textViewReplayNickName);
                TextView textViewContent = (TextView) view.findViewById(R.id.textViewContent);

                replayFromName.setTag(it);
                replayToName.setTag(it);
                replayFromName.setTag(R.id.tag_first, it.isAuthor);
                replayFromName.setTag(R.id.tag_second, it.fromId);
                replayFromName.setOnClickListener(onClickListenerUserInfo);

                replayToName.setTag(R.id.tag_first, it.isAuthor);
                replayToName.setTag(R.id.tag_second, it.toId);
                replayToName.setOnClickListener(onClickListenerUserInfo);

                replayFromName.setText(it.fromName);
                replayToName.setText(it.toName);

                // The reply text is indented with three spaces after the name row.
                textViewContent.setText("   " + it.replay_content);
                replyList.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Copying into a final local lets the anonymous long-click listener capture this
                // particular reply.
                final NovelCommendResponser.NovelCommendItem itemData = it;
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        doFeedBack(itemData.replay_id, itemData.replay_content);
                        return true;
                    }
                });
                // Tapping a nested reply makes it the reply target, the same way the reply button
                // does for a top-level comment.
                view.setTag(it);
                view.setOnClickListener(onClickListenerReply);
            }
            // When the server reports more replies than were included, a summary row opening the
            // detail screen is added. For example, replyCount 8 with 3 inline replies adds
            // "共有8条消息" after them.
            if (item.replyCount > replyList.getChildCount()) {
                View viewLoadMore = LayoutInflater.from(getContext()).inflate(R.layout.item_replaylist_more, null);
                TextView textViewMore = (TextView) viewLoadMore.findViewById(R.id.textViewReplayList);
                textViewMore.setText("共有" + item.replyCount + "条消息");
                replyList.addView(viewLoadMore);
                viewLoadMore.setTag(item);
                viewLoadMore.setOnClickListener(onClickListenerDetail);
            }

            // Tapping the main text opens the detail screen, and a long press opens copy/report.
            textViewCommendContent.setTag(item);
            textViewCommendContent.setOnLongClickListener(onLongClickListenerJuBao);
            textViewCommendContent.setOnClickListener(onClickListenerDetail);

            return convertView;
        }

        /**
         * Opens the web profile: the author home when tag_first's text is "true", otherwise the
         * user home, each format string filled with the uid from tag_second.
         */
        View.OnClickListener onClickListenerUserInfo = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAuthor = Boolean.parseBoolean(v.getTag(R.id.tag_first).toString());
                String uid = v.getTag(R.id.tag_second).toString();

                Intent intent = new Intent(getContext(), WebActivity.class);
                String url = null;
                if (isAuthor) {
                    url = String.format(JuntHttpUtils.DOMAIN_H5_AUTHORHOME, uid);
                } else {
                    url = String.format(JuntHttpUtils.DOMAIN_H5_USERHOME, uid);
                }
                intent.putExtra("url", url);
                startActivity(intent);
            }
        };
    }
}
