/*
 * Parses a comment-detail payload into one comment and the replies under it, reusing the item
 * types nested in NoticationCommendResponse. parse lets the superclass handle the data first, then
 * fills the existing comment object and appends one ReplyItem per entry of "replyList". parse does
 * not clear mListData, so calling it twice appends the replies again.
 */
package com.lorvara.reader.message.model;

import com.lorvara.reader.net.JungResponser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentDetailResponse extends JungResponser {

    public NoticationCommendResponse.NoticationCommendItem.CommentItem comment = new NoticationCommendResponse.NoticationCommendItem.CommentItem("");

    public List<NoticationCommendResponse.NoticationCommendItem.ReplyItem> mListData = new ArrayList<>();
    public CommentDetailResponse(String result) {
        super(result);
    }

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        if (data != null) {
            comment.parse(data.optJSONObject("comment"));
            JSONArray jsonArray = data.optJSONArray("replyList");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    NoticationCommendResponse.NoticationCommendItem.ReplyItem replyItem = new NoticationCommendResponse.NoticationCommendItem.ReplyItem("");
                    replyItem.parse(jsonArray.optJSONObject(i));
                    mListData.add(replyItem);
                }
            }
        }
    }
}
