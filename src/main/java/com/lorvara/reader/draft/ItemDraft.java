/*
 * Response type with no fields of its own; parse only calls JungResponser's parse.
 */
package com.lorvara.reader.draft;

import com.lorvara.reader.net.JungResponser;

import org.json.JSONObject;

public class ItemDraft extends JungResponser {

    public ItemDraft(String responseBody) {
        super(responseBody);
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
    }
}
