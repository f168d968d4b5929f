/*
 * Parses an author's home page response into the author's profile, two summary strings and the
 * author's novels: the nested authorInfo object goes to the embedded AuthResponser, and each
 * novelList element becomes a BookItem. FmAuthorHomeFragment builds one from the response text and
 * calls parse with its content data.
 */
package com.lorvara.reader.author;

import com.lorvara.reader.bookrack.BookItem;
import com.lorvara.reader.net.JungResponser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorHomeResponser extends JungResponser {
    public AuthorHomeResponser(String source) {
        super(source);
    }

    @Override
    public void parse(JSONObject contentData) {
        super.parse(contentData);
        if (contentData != null) {
            JSONObject jsonObjectAuthorInfo = contentData.optJSONObject("authorInfo");
            authorInfo.parse(jsonObjectAuthorInfo);

            allTWSum = contentData.optString("allTWSum");
            fansCount = contentData.optString("fansCount");
            JSONArray jsonArrayNovelList = contentData.optJSONArray("novelList");
            if (jsonArrayNovelList != null) {
                for (int loop=0;loop<jsonArrayNovelList.length();loop++){
                    BookItem bookItem=new BookItem("");
                    bookItem.parse(jsonArrayNovelList.optJSONObject(loop));
                    novelList.add(bookItem);
                }

            }
        }
    }

    public AuthResponser authorInfo = new AuthResponser("");
    public String allTWSum;//累计写字数单位是万
    public String fansCount;//粉丝数
    /**
     * Each parse call appends to this list without clearing it, so parsing twice on the same
     * object lists every novel twice.
     */
    public List<BookItem> novelList = new ArrayList<>();

}
