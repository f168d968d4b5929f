/*
 * Extends the book list parse with an optional author record read from the content data's "author"
 * object.
 */
package com.lorvara.reader.mainfragment.bookrack;

import com.lorvara.reader.author.AuthResponser;
import com.lorvara.reader.bookrack.BookList;

import org.json.JSONObject;

public class BookListSearch extends BookList {


    public AuthResponser authResponser;


    public BookListSearch(String content) {
        super(content);
    }

    @Override
    public void parse(JSONObject contentJson) {
        super.parse(contentJson);
        JSONObject jsonObjectAuthor = getContentData().optJSONObject("author");
        // authResponser stays null unless the author object exists and carries an author_id, so
        // callers must check it.
        if (jsonObjectAuthor != null && jsonObjectAuthor.has("author_id")) {
            authResponser = new AuthResponser("");
            authResponser.parse(jsonObjectAuthor);
        }

    }
}
