/*
 * Shows one comment with its replies and lets the user post a reply to it or to one of the
 * replies. A replay_id, from setReplay_id or from the "replay_id" argument, drives requestData,
 * which posts to the comment-detail URL and passes the parsed CommentDetailResponse to bindData.
 * bindData swaps mData, fills the header views and notifies MyAdapter, which reads its rows from
 * mData.mListData. The title-bar "回复" action or a tap on a reply row opens the reply bar, and send
 * posts the typed text. On success, send clears the input and the chosen reply and reloads through
 * requestData, so the list shows the new reply.
 */
package com.lorvara.reader.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.Utils.Utils;
import com.lorvara.reader.WebActivity;
import com.lorvara.reader.message.model.CommentDetailResponse;
import com.lorvara.reader.message.model.NoticationCommendResponse;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;
import com.evrabex.treader.commend.NovelCommendResponser;

/**
 * 消息列表----评论
 */
public class FmNoticationDetailFragment extends BaseFragment {

    /**
     * Created with the fragment and reads mData on every call, so bindData must assign mData
     * before it calls notifyDataSetChanged.
     */
    private MyAdapter myAdapter = new MyAdapter();
    private TextView mTxtAuthor;
    private TextView mTxtContent;
    private EditText editTextCommend;
    /**
     * getCount reads mData.mListData from the first layout pass, so a response object exists here
     * before any load has finished.
     */
    private CommentDetailResponse mData = new CommentDetailResponse("");
    private ImageView imageViewHead;
    /**
     * The reply bar. Its visibility is toggled by the list touch, the title action and row taps,
     * and its tag holds the reply being answered, or null.
     */
    private View viewComment;
    /**
     * Id of the comment shown here. requestData does nothing while it is null or empty.
     */
    private String replay_id;

    /**
     * Only stores the id. The load happens later, when onViewCreated calls requestData.
     */
    public void setReplay_id(String replay_id) {
        this.replay_id = replay_id;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_commentdetail_fragment;
    }

    @Override
    public void setArguments(Bundle args) {
        // Loads the detail as soon as arguments are attached. The bundle's "replay_id" is kept in
        // the field, so a reply reloads this comment. args must not be null.
        replay_id = args.getString("replay_id");
        requestData(replay_id);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(myAdapter);
        mTxtAuthor = (TextView) view.findViewById(R.id.textViewCommontAuthor);
        mTxtContent = (TextView) view.findViewById(R.id.textViewContent);
        imageViewHead = (ImageView) view.findViewById(R.id.imageViewHead);
        viewComment = view.findViewById(R.id.relativeCommmend);
        editTextCommend = (EditText) view.findViewById(R.id.editTextCommend);
        // Hides the reply bar as soon as the list is touched. Returning false leaves the event to
        // the ListView, so scrolling and row clicks still work.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (viewComment.getVisibility() == View.VISIBLE) {
                    viewComment.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // Uses the comment id from the last bindData, not the replay_id field. If a row tap set
        // the bar's tag, send changes the target.
        viewComment.findViewById(R.id.buttonSendCommend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showKeyboard(editTextCommend);
                send(mData.comment.replay_id);
            }
        });
        // Runs on every view creation. If setArguments already started a load, a second request
        // follows, and whichever bindData runs last sets what is shown.
        requestData(replay_id);

        // Only shows the bar and leaves its tag alone. A reply picked earlier by a row tap stays
        // the target until a send succeeds.
        getTitleBar().setRight("回复", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewComment.setVisibility(View.VISIBLE);
            }
        });

        setTitle("评论详情");

    }

    /**
     * Shows a progress dialog first. Both callbacks dismiss it, so it closes whether the request
     * succeeds or fails.
     */
    private void send(String cid) {
        ProgressUtils.showProgress(getFragmentManager(), getString(R.string.app_progrsss_value));
        {
            JungRequestParam jungRequestParam = new JungRequestParam();
            jungRequestParam.addQueryStringParameter("rid", cid);
            jungRequestParam.addQueryStringParameter("content", editTextCommend.getText().toString());
            jungRequestParam.addQueryStringParameter("module", "novel_chapter");
            //如果是回复给了某个人
            if (viewComment.getTag() != null) {
                // A row tap keeps the chosen reply in the bar's tag. Its replay_id goes out as a
                // second "rid" that replaces cid.
                jungRequestParam.addQueryStringParameter("rid", ((NoticationCommendResponse.NoticationCommendItem.ReplyItem) viewComment.getTag()).replay_id);
            }
            JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_COMMEND_REPLY, jungRequestParam, new JungRequestCallBack() {

                @Override
                public void onSuccess(ResponseInfo responseInfo) {
                    super.onSuccess(responseInfo);
                    ProgressUtils.dismiss();
                    JungResponser responser = new JungResponser(responseInfo.result.toString());
                    responser.parse(responser.getRootData());
                    // Clearing the tag makes the next send go to the comment itself again.
                    // requestData(replay_id) then refetches the detail, so the new reply appears
                    // in the list.
                    if (responser.isSuccess()) {
                        editTextCommend.setText("");
                        viewComment.setTag(null);

                        requestData(replay_id);


                    } else {
                        // The "" + prefix turns a null message into the text "null" rather than
                        // passing null to the toast.
                        ToastHelper.makeText(getActivity(), "" + responser.getMessage(), Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    super.onFailure(e, s);
                    ProgressUtils.dismiss();
                    ToastHelper.makeText(getActivity(), "" + s, Toast.LENGTH_SHORT);
                }
            });

        }
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so a fragment without an id sends no
     * request.
     */
    private void requestData(String id) {
        if (TextUtils.isEmpty(id))
            return;
        JungRequestParam param = new JungRequestParam();
        param.addQueryStringParameter("replay_id", id);
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_COMMEND_DETAIL, param, new JungRequestCallBack() {

            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                // Dismisses any progress dialog on both paths, whether or not this request showed
                // one.
                ProgressUtils.dismiss();
                CommentDetailResponse responser = new CommentDetailResponse(responseInfo.result.toString());
                // The result is parsed only after isSuccess, and it reaches bindData only when the
                // server reports success.
                if (responser.isSuccess()) {
                    responser.parse(responser.getContentData());
                    bindData(responser);
                } else {
                    ToastHelper.makeText(getContext(), "" + responser.getMessage(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                ProgressUtils.dismiss();
                ToastHelper.makeText(getContext(), "" + s, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Returns when the fragment has no context. This happens when a response arrives before attach
     * or after detach, and Glide.with and the intents need a context.
     */
    private void bindData(final CommentDetailResponse commentDetailResponse) {
        if(getContext() == null)
            return;
        mData = commentDetailResponse;
        myAdapter.notifyDataSetChanged();
        mTxtContent.setText(commentDetailResponse.comment.replay_content);
        mTxtAuthor.setText(commentDetailResponse.comment.replay_nickname);
        // The hint names the comment's author. A row tap overwrites it with that reply's nickname.
        editTextCommend.setHint("回复:" + commentDetailResponse.comment.replay_nickname);
        // Loads the avatar rounded by GlideRoundTransform, with icon_default shown until the image
        // arrives.
        Glide.with(getContext()).load(commentDetailResponse.comment.user_head).transform(new GlideRoundTransform(getContext())).placeholder(R.drawable.icon_default).into(imageViewHead);
        imageViewHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebActivity.class);
                // String.format puts replay_uid into the format specifier of DOMAIN_H5_USERHOME,
                // so each comment's author opens their own home page.
                intent.putExtra("url", String.format(JuntHttpUtils.DOMAIN_H5_USERHOME, commentDetailResponse.comment.replay_uid));
                startActivity(intent);
            }
        });
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.mListData.size();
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
            // Recycles convertView when the ListView offers one. Every field is set again below,
            // so a reused row carries no stale text.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_commentdetail_listview, null);
            }

            TextView textViewContent = (TextView) convertView.findViewById(R.id.textViewContent);
            TextView textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
            TextView textViewReplayAuthorName = (TextView) convertView.findViewById(R.id.textViewReplayAuthorName);
            TextView textViewReplayNickName = (TextView) convertView.findViewById(R.id.textViewReplayNickName);
            TextView view = (TextView) convertView.findViewById(R.id.textViewFeedback);

            final NoticationCommendResponse.NoticationCommendItem.ReplyItem item = mData.mListData.get(position);
            // The recipient's name is shown with a trailing ": " and the sender's name on its own,
            // so a row reads as sender, recipient, then content.
            textViewReplayNickName.setText(item.toName+": ");
            textViewReplayAuthorName.setText(item.fromName);
            textViewContent.setText(item.replay_content);
            textViewTime.setText(item.replay_date);

            // Each name view keeps the whole item as its default tag, isAuthor under tag_first and
            // a user id under tag_second. The sender view gets fromId and the recipient view gets
            // toId, so onClickListener opens the profile of whichever name was tapped.
            textViewReplayAuthorName.setTag(item);
            textViewReplayNickName.setTag(item);
            textViewReplayAuthorName.setTag(R.id.tag_first, item.isAuthor());
            textViewReplayNickName.setTag(R.id.tag_first, item.isAuthor());
            textViewReplayAuthorName.setTag(R.id.tag_second, item.fromId);
            textViewReplayNickName.setTag(R.id.tag_second, item.toId);


            textViewReplayAuthorName.setOnClickListener(onClickListener);
            textViewReplayNickName.setOnClickListener(onClickListener);
            // The row's own tag is the item, so onClickListenerReplay can read it back without the
            // position.
            convertView.setTag(item);
            convertView.setOnClickListener(onClickListenerReplay);

            return convertView;
        }

        /**
         * Tapping a row makes its reply the target: the hint shows its nickname, the item goes
         * onto the bar's tag for send to read, and the bar opens.
         */
        private View.OnClickListener onClickListenerReplay = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticationCommendResponse.NoticationCommendItem.ReplyItem item = (NoticationCommendResponse.NoticationCommendItem.ReplyItem) v.getTag();
                editTextCommend.setHint("回复:" + item.replay_nickname);
                viewComment.setTag(v.getTag());
                viewComment.setVisibility(View.VISIBLE);
            }

        };

        /**
         * Picks the profile page from the tags set in getView. For example, if item.isAuthor() is
         * true, tapping the recipient name formats DOMAIN_H5_AUTHORHOME with toId. Otherwise
         * DOMAIN_H5_USERHOME is used with the same id.
         */
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unboxes the Boolean stored under tag_first. getView sets this tag on both name
                // views for every row before their listener is attached.
                boolean isAuthor = (boolean) v.getTag(R.id.tag_first);
                String uid = (String) v.getTag(R.id.tag_second);
                Intent intent = new Intent(getContext(), WebActivity.class);
                String url;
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setBack(null);
    }


}
