/*
 * Shows the user's comment notices in a paged list, lets the user reply to one, and opens the book
 * or chapter a notice points to. request loads pages of 10 rows into mData and MyAdapter renders
 * them; the load-more footer asks for the next page, and a callback from the detail page reloads
 * page 1. A reply passes through two views: a row's reply button stores its ReplyItem in the
 * bottom reply bar's tag, and the bar's send button reads it back and posts the text with send,
 * which then reloads the list. Tapping a notice's book area either opens a web page or fetches the
 * whole chapter list and hands it to the reader.
 */
package com.lorvara.reader.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.core.GlideRoundTransform;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.R;
import com.lorvara.reader.Router;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.WebActivity;
import com.lorvara.reader.bookrack.responser.ChapterList;
import com.lorvara.reader.bookrack.responser.ChapterListItem;
import com.lorvara.reader.message.model.NoticationCommendResponse;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;
import com.evrabex.treader.ReadActivity;
import com.evrabex.treader.TxtPlayManager;
import com.evrabex.treader.commend.NovelCommendResponser;
import com.evrabex.treader.db.BookList;

import java.util.HashMap;
import java.util.LinkedList;

public class FmNoticationCommendFragment extends BaseFragment {
    private ListView listView;
    private View viewMore;
    /**
     * Starts empty so the adapter can count rows before the first response arrives; each later
     * response appends to its list or replaces it.
     */
    private NoticationCommendResponse mData = new NoticationCommendResponse("");
    private MyAdapter myAdapter = new MyAdapter();
    /**
     * Its tag holds the ReplyItem being answered, set by the row's reply button and read by the
     * send button.
     */
    private View viewComment;//点击回复的评论栏
    private EditText editTextCommend;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideTitleBar();
        listView = (ListView) view.findViewById(R.id.listviewCommend);
        // The footer is inflated with no parent and stays in this field, so request can remove it
        // and add it back later.
        viewMore = LayoutInflater.from(getContext()).inflate(R.layout.item_loadmore, null);
        viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next page number follows from the rows already held: 20 rows gives page
                // 20/10+1 = 3. This only works while the list grows in whole pages of 10, which
                // the footer rules in request keep.
                request((mData.list.size() / 10 + 1) + "", "10", false);
            }
        });
        // The footer is added before setAdapter, which older Android versions require for footers
        // to show.
        listView.addFooterView(viewMore);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FmNoticationDetailFragment fragment = new FmNoticationDetailFragment();
                // When the detail page calls back, the list is emptied at once and page 1 is
                // reloaded, so changes made there show up.
                fragment.setFragmentCallback(new OnFragmentCallback() {
                    @Override
                    public void onCallBack(Object object) {
                        mData.list.clear();
                        myAdapter.notifyDataSetChanged();
                        request("1", "10", true);
                    }
                });
                fragment.setReplay_id(mData.list.get(position).replay_id + "");
                Router.getInstance().startPage(fragment);
            }
        });
        // First load: page 1 with 10 rows, replacing anything held.
        request("1", "10", true);

        viewComment = view.findViewById(R.id.relativeCommmend);
        editTextCommend = (EditText) view.findViewById(R.id.editTextCommend);
        // Any touch on the list hides an open reply bar; returning false lets the list still
        // scroll and take clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (viewComment.getVisibility() == View.VISIBLE) {
                    viewComment.setVisibility(View.GONE);
                }
                return false;
            }
        });
        initCommentView();
    }

    private void initCommentView() {
        //点击发送评论
        View buttonSendComment = viewComment.findViewById(R.id.buttonSendCommend);
        buttonSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar's tag is null until some row's reply button has been pressed; in that
                // case the bar is hidden and a retry message shown instead of posting.
                NoticationCommendResponse.NoticationCommendItem.ReplyItem replyItem = (NoticationCommendResponse.NoticationCommendItem.ReplyItem) viewComment.getTag();
                if (replyItem != null) {
                    send(replyItem.rid + "");
                } else {
                    viewComment.setVisibility(View.GONE);
                    ToastHelper.makeText(getContext(), "异常了，重试一下", Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Posts the reply text to the reply endpoint, with rid naming the reply being answered and
     * module set to novel_chapter. A progress dialog is shown first and dismissed on both success
     * and failure.
     */
    private void send(String cid) {
        ProgressUtils.showProgress(getFragmentManager(), getString(R.string.app_progrsss_value));
        JungRequestParam jungRequestParam = new JungRequestParam();
        jungRequestParam.addQueryStringParameter("rid", cid);
        jungRequestParam.addQueryStringParameter("content", editTextCommend.getText().toString());
        jungRequestParam.addQueryStringParameter("module", "novel_chapter");
        if (editTextCommend.getTag() != null) {
            jungRequestParam.addQueryStringParameter("rid", ((NovelCommendResponser.NovelCommendItem) (editTextCommend.getTag())).replay_id);
        }
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_COMMEND_REPLY, jungRequestParam, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                ProgressUtils.dismiss();
                final JungResponser responser = new JungResponser(responseInfo.result.toString());
                responser.parse(responser.getRootData());
                if (responser.isSuccess()) {
                    // On success the input text and its tag are cleared and the bar is hidden
                    // before the list reloads.
                    editTextCommend.setText("");
                    editTextCommend.setTag(null);
                    viewComment.setVisibility(View.GONE);
                    // Reloads page 1 sized to the rows already shown, so the list keeps its length
                    // in one request: with 20 rows loaded it asks for page 1 with 20 rows and
                    // replaces them.
                    request("1", myAdapter.getCount() + "", true);
                } else {
                    ToastHelper.makeText(getActivity(), responser.getMessage() + "", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                ProgressUtils.dismiss();
                ToastHelper.makeText(getActivity(), s + "", Toast.LENGTH_SHORT);
            }
        });
    }


    /**
     * Loads one page of comment notices; page and list_rows go to the server as strings, and
     * isClearAll replaces mData instead of appending to it. The progress dialog can't be
     * cancelled, so the user waits for onSuccess or onFailure, and each of them dismisses it.
     */
    private void request(String page, String list_rows, final boolean isClearAll) {
        ProgressUtils.showProgress(getFragmentManager(), getString(R.string.app_progrsss_value));
        ProgressUtils.setCancelable(false);
        JungRequestParam jungRequestParam = new JungRequestParam();
        jungRequestParam.addQueryStringParameter("module", "comment");
        jungRequestParam.addQueryStringParameter("page", page);
        jungRequestParam.addQueryStringParameter("list_rows", list_rows);
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_MESSAGELIST, jungRequestParam, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                ProgressUtils.dismiss();
                super.onSuccess(responseInfo);
                // The response body is parsed from its content data; isSuccess and msg come from
                // that parse.
                NoticationCommendResponse noticationCommendResponse = new NoticationCommendResponse(responseInfo.result.toString());
                noticationCommendResponse.parse(noticationCommendResponse.getContentData());
                if (noticationCommendResponse.isSuccess()) {
                    // Rows are cleared only after a successful response, so a failed reload leaves
                    // the old rows on screen.
                    if (isClearAll) {
                        mData.list.clear();
                    }
                    mData.list.addAll(noticationCommendResponse.list);
                    myAdapter.notifyDataSetChanged();
                    // A page shorter than 10 rows is taken as the last one, so the load-more
                    // footer is removed. A later full page adds it back once the rows make whole
                    // pages of 10, which the pager counts on, such as page 1 reloaded.
                    if (noticationCommendResponse.list.size() < 10) {
                        listView.removeFooterView(viewMore);
                    } else if (listView.getFooterViewsCount() == 0 && mData.list.size() % 10 == 0) {
                        listView.addFooterView(viewMore);
                    }
                } else {
                    ToastHelper.makeText(getActivity(), "" + noticationCommendResponse.msg, Toast.LENGTH_LONG);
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

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_fm_mymessage_comment_fragment;
    }

    /**
     * Reads rows straight from mData.list; getItem and getItemId return placeholders, and callers
     * index mData themselves.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.list.size();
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
            // Row views are recycled, so each branch below sets the views it depends on, and a
            // reused row doesn't keep the previous item's image or visibility.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_noticationcommend_listview, null);
            }
            ImageView imageViewHead = (ImageView) convertView.findViewById(R.id.imageViewHead);
            TextView textViewName = (TextView) convertView.findViewById(R.id.textViewName);
            TextView textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
            TextView textViewCommentContent = (TextView) convertView.findViewById(R.id.textViewComment);
            TextView textViewNovelName = (TextView) convertView.findViewById(R.id.textViewNovelName);
            TextView textViewContentDesc = (TextView) convertView.findViewById(R.id.textViewContentDesc);
            TextView textViewReplayContent = (TextView) convertView.findViewById(R.id.textViewReplayContent);

            NoticationCommendResponse.NoticationCommendItem item = mData.list.get(position);
            // Without a reply item the row shows the default icon and placeholder name and time,
            // and hides the reply text.
            if (item.replyItem != null) {
                Glide.with(getContext()).load(item.replyItem.user_head).transform(new GlideRoundTransform(getContext())).placeholder(R.drawable.icon_default).into(imageViewHead);
                textViewReplayContent.setText(item.replyItem.replay_content);
                textViewName.setText(item.replyItem.nickname);
                textViewTime.setText(item.replyItem.replay_date);
                textViewReplayContent.setVisibility(View.VISIBLE);
            } else {
                imageViewHead.setImageResource(R.drawable.icon_default);
                textViewName.setText("空");
                textViewTime.setText("空");
                textViewReplayContent.setVisibility(View.GONE);
            }


            // The comment being replied to is shown as nickname:content.
            if (item.commentItem != null) {
                textViewCommentContent.setText(item.commentItem.nickname + ":" + item.commentItem.replay_content);
                textViewCommentContent.setVisibility(View.VISIBLE);
            } else {
                textViewCommentContent.setVisibility(View.GONE);
            }

            if (item.contentItem != null) {
                textViewNovelName.setText(item.contentItem.novel_name);
                textViewContentDesc.setText(item.contentItem.desc);
                textViewNovelName.setVisibility(View.VISIBLE);
                textViewContentDesc.setVisibility(View.VISIBLE);
                // An empty desc hides its line even when a content item exists, which overrides
                // the VISIBLE set just above.
                if (TextUtils.isEmpty(item.contentItem.desc)) {
                    textViewContentDesc.setVisibility(View.GONE);
                } else {
                    textViewContentDesc.setVisibility(View.VISIBLE);
                }
            } else {
                textViewNovelName.setVisibility(View.GONE);
                textViewContentDesc.setVisibility(View.GONE);
            }


            // Both click targets carry their row's items in view tags, so one listener of each
            // kind serves every row; the tags are set again on every bind, so a recycled view
            // always points to its current item.
            View buttonReply = convertView.findViewById(R.id.buttonReply);
            buttonReply.setTag(item.replyItem);
            buttonReply.setOnClickListener(buttonReplyListener);


            View linearLayoutAuthorBook = convertView.findViewById(R.id.linearLayoutAuthorBook);
            linearLayoutAuthorBook.setTag(item.contentItem);
            linearLayoutAuthorBook.setOnClickListener(linearLayoutAuthorBookListener);
            return convertView;
        }

        /**
         * Opens the reply bar addressed to the row's replier and stores the ReplyItem for the send
         * button in initCommentView.
         */
        private View.OnClickListener buttonReplyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticationCommendResponse.NoticationCommendItem.ReplyItem replyItem = (NoticationCommendResponse.NoticationCommendItem.ReplyItem) v.getTag();
                // A notice without a reply has nobody to answer.
                if (replyItem == null) {
                    return;
                }
                editTextCommend.setHint("回复:" + replyItem.nickname);
                viewComment.setVisibility(View.VISIBLE);
                viewComment.setTag(replyItem);
            }
        };

        /**
         * Book-module notices open the book's detail page in WebActivity; every other module
         * fetches the novel's chapter list and opens the reader.
         */
        private View.OnClickListener linearLayoutAuthorBookListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final NoticationCommendResponse.NoticationCommendItem.ContentItem contentItem = (NoticationCommendResponse.NoticationCommendItem.ContentItem) v.getTag();
                // A notice without a content item has no book to open.
                if (contentItem == null) {
                    return;
                }
                if (NoticationCommendResponse.NoticationCommendItem.ContentItem.MODULE_BOOK.equalsIgnoreCase(contentItem.module)) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("url", JuntHttpUtils.DOMAIN_H5_BOOKDETAIL + contentItem.id);
                    startActivity(intent);
                } else {
                    ProgressUtils.showProgress(getFragmentManager(), "正在获取文章内容");
                    JungRequestParam jungRequestParam = new JungRequestParam();
                    // The chapter list is the novel's: a chapter notice gives its novel in novel_id.
                    jungRequestParam.addQueryStringParameter("id", NoticationCommendResponse.NoticationCommendItem.ContentItem.MODULE_NOVEL_CHAPTER.equalsIgnoreCase(contentItem.module) ? contentItem.novel_id : contentItem.id);
                    // Ascending order with one page of Integer.MAX_VALUE rows asks for all
                    // chapters at once, first chapter first, which the novel branch below relies
                    // on.
                    jungRequestParam.addQueryStringParameter("order", "asc");
                    jungRequestParam.addQueryStringParameter("page", 1 + "");
                    jungRequestParam.addQueryStringParameter("list_rows", Integer.MAX_VALUE + "");
                    ProgressUtils.showProgress(getFragmentManager(), getResources().getString(R.string.app_progrsss_value));
                    JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_CHAPTERLIST, jungRequestParam, new JungRequestCallBack() {
                        @Override
                        public void onSuccess(ResponseInfo responseInfo) {
                            super.onSuccess(responseInfo);
                            final ChapterList chapterList = new ChapterList((String) responseInfo.result);
                            chapterList.parse(chapterList.getContentData());
                            ProgressUtils.dismiss();
                            // Each chapter becomes a map with five string keys; chapter_lock is
                            // turned into a string by concatenation.
                            LinkedList<HashMap<String, String>> hashMapLinkedList = new LinkedList<>();
                            if (chapterList.isSuccess()) {
                                for (int i = 0; i < chapterList.chapterItemList.size(); i++) {
                                    ChapterListItem chapterListItem = chapterList.chapterItemList.get(i);
                                    HashMap<String, String> stringStringHashMap = new HashMap<String, String>();
                                    stringStringHashMap.put("chapter_id", chapterListItem.chapter_id);
                                    stringStringHashMap.put("chapter_lock", chapterListItem.chapter_lock + "");
                                    stringStringHashMap.put("chapter_name", chapterListItem.chapter_name);
                                    stringStringHashMap.put("chapter_number", chapterListItem.chapter_number);
                                    stringStringHashMap.put("volume_name", chapterListItem.volume_name);
                                    hashMapLinkedList.add(stringStringHashMap);
                                }
                                // The list is handed to TxtPlayManager before the empty check, so
                                // an empty result also replaces what it held.
                                TxtPlayManager.getInstance().setHashMapLinkedList(hashMapLinkedList);
                                if (hashMapLinkedList.size() == 0) {
                                    ToastHelper.makeText(getActivity(), "未获取到文章内容", Toast.LENGTH_LONG);
                                } else {
                                    BookList bookList = new BookList();
                                    // For a chapter notice the BookList id is the notice's own id
                                    // and novel_id its novel. If Integer.valueOf throws on a
                                    // non-numeric id, the message is shown in a toast and the book
                                    // still opens without an id.
                                    if (contentItem.module.equalsIgnoreCase(NoticationCommendResponse.NoticationCommendItem.ContentItem.MODULE_NOVEL_CHAPTER)) {
                                        try {
                                            bookList.setId(Integer.valueOf(contentItem.id));
                                            bookList.novel_id = contentItem.novel_id;
                                        } catch (Exception e) {
                                            ToastHelper.makeText(getContext(), e.getMessage() + "", Toast.LENGTH_SHORT);
                                        }
                                    } else {
                                        // For a novel notice the id is the first chapter's, which
                                        // ascending order makes chapter one. A parse failure is
                                        // ignored and the book opens without an id; any other
                                        // module opens with neither field set.
                                        if (contentItem.module.equalsIgnoreCase(NoticationCommendResponse.NoticationCommendItem.ContentItem.MODULE_NOVEL)) {
                                            try {
                                                bookList.setId(Integer.valueOf(hashMapLinkedList.get(0).get("chapter_id")));
                                                bookList.novel_id = contentItem.id;
                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                    // The book and chapter names are copied whatever branch ran
                                    // above.
                                    bookList.setBookname(contentItem.novel_name);
                                    bookList.setChapter_name(contentItem.chapter_name);
                                    ReadActivity.openBook(bookList, getActivity());
                                }
                            } else {
                                ToastHelper.makeText(getContext(), chapterList.getMessage() + "", Toast.LENGTH_LONG);
                                ProgressUtils.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            super.onFailure(e, s);
                            ProgressUtils.dismiss();
                            ToastHelper.makeText(getContext(), s + "", Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        };
    }
}
