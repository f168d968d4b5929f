/*
 * Turns a JSON comment listing into a tree of NovelCommendItem objects. The outer parse walks the
 * "list" array and hands each entry to NovelCommendItem.parse, which copies that entry's fields
 * and then recurses into its own "replyList". A reply can therefore carry further replies. Results
 * build up in mData and in each item's replayList.
 */
package com.evrabex.treader.commend;

import com.lorvara.reader.net.JungResponser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NovelCommendResponser extends JungResponser {
    /**
     * Never cleared, so calling parse twice on the same responser appends the second list after
     * the first.
     */
    public List<NovelCommendItem> mData = new ArrayList<>();

    public NovelCommendResponser(String result) {
        super(result);
    }

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        if (data != null) {
            JSONArray jsonArray = data.optJSONArray("list");
            if (jsonArray != null) {
                for (int i =0; i< jsonArray.length();i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    // Items are made with an empty result string and filled only through parse
                    // with the JSON object already in hand.
                    NovelCommendItem item = new NovelCommendItem("");
                    item.parse(obj);
                    mData.add(item);
                }
            }
        }
    }

    public static class NovelCommendItem extends JungResponser {

        public boolean isAuthor = false;
        public String replay_id;
        public String replay_content;
        public String replay_time;
        public String user_id;
        public String replay_nickname;
        public String user_head;
        public String replay_title;
        public String replay_module;
        public int replay_gold;
        public String floor;
        public String replay_date;
        public String infoUrl;
        public int replyCount;
        public String replay_uid;
        public String user_nickname;
        /**
         * parse never sets this flag, so every item starts with false.
         */
        public boolean isExpended = false;
        public String fromId;
        public String toId;
        public String fromName;
        public String toName;


        public List<NovelCommendItem> replayList = new ArrayList<>();

        public NovelCommendItem(String result) {
            super(result);
        }

        @Override
        public void parse(JSONObject data) {
            super.parse(data);
            // Missing keys come back as empty strings from optString and as 0 from optInt, so an
            // absent field never leaves a null or an error here.
            replay_id = data.optString("replay_id");
            replay_content = data.optString("replay_content");
            replay_time = data.optString("replay_time");
            user_id = data.optString("user_id");
            replay_nickname = data.optString("replay_nickname");
            user_head = data.optString("user_head");
            replay_title = data.optString("replay_title");
            replay_module = data.optString("replay_module");
            replay_gold = data.optInt("replay_gold", 0);
            floor = data.optString("floor");
            replay_date = data.optString("replay_date");
            infoUrl = data.optString("infoUrl");
            replyCount = data.optInt("replyCount", 0);
            // Only an integer value of exactly 1 marks the author; 0, 2 or a missing key all give
            // false.
            isAuthor = data.optInt("isAuthor", 0) == 1;
            replay_uid = data.optString("replay_uid");
            user_nickname = data.optString("user_nickname", "");
            fromId = data.optString("fromId");
            toId = data.optString("toId");
            fromName = data.optString("fromName");
            toName = data.optString("toName");

            // Each reply is parsed by this same method, so an entry like
            // {"replyList":[{"replyList":[...]}]} is rebuilt one level at a time into nested
            // replayList entries.
            JSONArray replyList = data.optJSONArray("replyList");

            if (replyList != null) {
                for (int i =0; i< replyList.length();i++) {
                    NovelCommendItem item = new NovelCommendItem("");
                    item.parse(replyList.optJSONObject(i));
                    replayList.add(item);
                }
            }
        }
    }

}
