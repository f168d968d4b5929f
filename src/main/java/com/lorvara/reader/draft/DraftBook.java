/*
 * Parses one draft entry: seven string fields from the top level, plus the nested "draft_option"
 * object into a DraftOption.
 */
package com.lorvara.reader.draft;

import com.lorvara.reader.bookrack.BookItem;
import com.lorvara.reader.net.JungResponser;

import org.json.JSONObject;

public class DraftBook extends BookItem {

    public String draft_updatetime;
    public String draft_updatedate;
    public String draft_id;
    public String draft_title;
    /**
     * Reads four option keys as strings; an absent key gives an empty string.
     */
    public static class DraftOption extends JungResponser{

        public String order;
        public String lock;
        public String postscript;
        public String vid;

        public DraftOption(String responseBody) {
            super(responseBody);
        }

        @Override
        public void parse(JSONObject json) {
            super.parse(json);
            order = json.optString("order");
            lock = json.optString("lock");
            postscript = json.optString("postscript");
            vid = json.optString("vid");
        }
    }

    /**
     * Starts as an empty option so draftOption is not null even when a response has no
     * "draft_option"; its fields stay null until parsed.
     */
    public DraftOption draftOption = new DraftOption("");

    public String draft_content;
    public String draft_number;
    public String novel_name;


    public DraftBook(String responseBody) {
        super(responseBody);
    }

    @Override
    public void parse(JSONObject json) {
        // json must not be null, since the keys below are read from it directly.
        super.parse(json);
        draft_updatetime = json.optString("draft_updatetime");
        draft_updatedate = json.optString("draft_updatedate");
        draft_id = json.optString("draft_id");
        draft_title = json.optString("draft_title");
        draft_content = json.optString("draft_content");
        draft_number = json.optString("draft_number");
        novel_name = json.optString("novel_name");
        JSONObject jsonOption = json.optJSONObject("draft_option");
        // A fresh instance is built only when "draft_option" is an object; otherwise the current
        // one is kept.
        if (jsonOption != null){
            draftOption = new DraftOption("");
            draftOption.parse(jsonOption);
        }
    }
}
