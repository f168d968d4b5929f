/*
 * Reads a chapter's name and text from the nested "info" object, after the parent class has parsed
 * the same JSON.
 */
package com.lorvara.reader.bookrack.responser;

import com.lorvara.reader.bookrack.BookItem;

import org.json.JSONObject;

public class NovelRead extends BookItem {

    public String chapter_name;
    public String chapter_content;
    public NovelRead(String responseBody) {
        super(responseBody);
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json != null){
            JSONObject jsonInfo = json.optJSONObject("info");
            // Without "info" both fields stay null rather than empty.
            if ( jsonInfo != null){
                chapter_content = jsonInfo.optString("chapter_content", "");
                chapter_name = jsonInfo.optString("chapter_name", "");
            }

        }

    }
}
