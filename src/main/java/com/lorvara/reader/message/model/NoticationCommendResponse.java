/*
 * Parses the comment-notification list. Each element of "list" becomes a NoticationCommendItem,
 * which in turn builds optional reply, comment and content sub-objects from nested JSON objects.
 * Every class here extends JungResponser and calls super.parse before reading its own keys. The
 * nested item types are also used by CommentDetailResponse. Missing string keys read through
 * optString become empty strings, and missing numeric keys become 0.
 */
package com.lorvara.reader.message.model;

import com.lorvara.reader.net.JungResponser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述 : 评论通知
 */

public class NoticationCommendResponse extends JungResponser {
    /**
     * Filled in array order by parse. It is never cleared there, so a second parse appends to the
     * earlier entries.
     */
    public List<NoticationCommendItem> list = new ArrayList<>();

    public NoticationCommendResponse(String result) {
        super(result);
    }

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        // With null data only the superclass parse runs, and the list keeps whatever it held
        // before.
        if (data != null) {
            JSONArray jsonArray = data.optJSONArray("list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    NoticationCommendItem noticationCommendItem = new NoticationCommendItem("");
                    noticationCommendItem.parse(jsonArray.optJSONObject(i));
                    list.add(noticationCommendItem);
                }
            }
        }
    }

    /**
     * One notification entry. It holds an int replay_id and three sub-objects, each left null when
     * its key is absent or is not a JSON object.
     */
    public static class NoticationCommendItem extends JungResponser {
        public NoticationCommendItem(String result) {
            super(result);
        }

        @Override
        public void parse(JSONObject data) {
            super.parse(data);
            // optInt yields 0 when "replay_id" is missing or not numeric.
            replay_id = data.optInt("replay_id");

            JSONObject reply = data.optJSONObject("reply");
            // Each sub-item is rebuilt on every parse, so a repeated parse replaces the sub-items
            // instead of merging into the old fields. An entry without the object leaves it null.
            replyItem = reply == null ? null : new ReplyItem("");
            if (replyItem != null) {
                replyItem.parse(reply);
            }

            JSONObject comment = data.optJSONObject("comment");
            commentItem = comment == null ? null : new CommentItem("");
            if (commentItem != null) {
                commentItem.parse(comment);
            }

            JSONObject content = data.optJSONObject("content");
            contentItem = content == null ? null : new ContentItem("");
            if (contentItem != null) {
                contentItem.parse(content);
            }
        }

        /**
         * This is an int, while CommentItem.replay_id and ReplyItem.replay_id are strings read
         * with optString.
         */
        public int replay_id;
        public ReplyItem replyItem;
        public CommentItem commentItem;
        public ContentItem contentItem;

        /**
         * The content a notification refers to, such as a book, a novel or a novel chapter. Every
         * field is a string read with optString, so a missing key gives an empty string rather
         * than null.
         */
        public static class ContentItem extends JungResponser {

            public static String MODULE_BOOK = "book";
            public static String MODULE_NOVEL = "novel";
            public static String MODULE_NOVEL_CHAPTER = "novel_chapter";
            public String novel_name;
            public String chapter_name;
            public String desc;
            public String novel_id;
            public String chapter_id;
            public String id;
            public String module;

            public ContentItem(String result) {
                super(result);
            }

            @Override
            public void parse(JSONObject data) {
                super.parse(data);
                // The novel name comes from the JSON key "name", not "novel_name", so the field
                // name and the key differ here.
                novel_name = data.optString("name");
                chapter_name = data.optString("chapter_name");
                desc = data.optString("desc");
                novel_id = data.optString("novel_id");
                chapter_id = data.optString("chapter_id");
                id = data.optString("id");
                module = data.optString("module");

            }
        }

        /**
         * The comment text together with its author's nickname, avatar and id fields.
         */
        public static class CommentItem extends JungResponser {
            public String nickname;
            public String replay_title;
            public String replay_content;
            public String replay_id;
            public String replay_nickname;
            public String user_head;
            public String replay_uid;

            public CommentItem(String result) {
                super(result);
            }

            @Override
            public void parse(JSONObject data) {
                super.parse(data);
                nickname = data.optString("nickname");
                // The explicit empty default gives the same result as the one-argument optString
                // used for the other keys: a missing key yields an empty string.
                replay_title = data.optString("replay_title", "");
                replay_content = data.optString("replay_content", "");
                replay_id = data.optString("replay_id");
                replay_nickname = data.optString("replay_nickname");
                user_head = data.optString("user_head");
                replay_uid = data.optString("replay_uid");

            }
        }

        /**
         * A single reply. It carries two sets of identity data: the replay_* fields and a from/to
         * pair of sender and receiver ids and names, each read from its own key.
         */
        public static class ReplyItem extends JungResponser {
            public int rid;
            public String nickname;
            public String user_head;
            public long replay_time;
            public String replay_date;
            public String replay_to;
            public String replay_title;
            public String replay_module;
            public String replay_content;
            public String author_name;
            public String author_id;
            public String replay_nickname;
            public String replay_id;
            public String fromId;
            public String toId;
            public String fromName;
            public String toName;

            public ReplyItem(String result) {
                super(result);
            }

            @Override
            public void parse(JSONObject data) {
                super.parse(data);
                // rid uses optInt and replay_time uses optLong, so either one is 0 when its key is
                // missing or not numeric.
                rid = data.optInt("rid");
                nickname = data.optString("nickname");
                user_head = data.optString("user_head");
                replay_time = data.optLong("replay_time");
                replay_date = data.optString("replay_date");
                replay_to = data.optString("replay_to");
                replay_title = data.optString("replay_title");
                replay_module = data.optString("replay_module");
                replay_content = data.optString("replay_content", "");
                author_name = data.optString("author_name", "");
                author_id = data.optString("author_id");
                replay_nickname = data.optString("replay_nickname");
                replay_id = data.optString("replay_id");
                fromId = data.optString("fromId");
                toId = data.optString("toId");
                fromName = data.optString("fromName");
                toName = data.optString("toName");
            }

            /**
             * True only when author_id is exactly the string "1". Values such as "01", " 1" or an
             * empty string give false, so the field is used here as a flag rather than compared as
             * a number.
             */
            public boolean isAuthor() {
                return "1".equals(author_id);
            }
        }
    }
}
