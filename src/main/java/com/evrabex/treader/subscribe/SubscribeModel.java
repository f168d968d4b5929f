/*
 * Holds one subscription option read from JSON: a title, a description, a type string and four
 * integer amounts.
 */
package com.evrabex.treader.subscribe;

import com.lorvara.reader.net.JungResponser;

import org.json.JSONObject;

public class SubscribeModel extends JungResponser {


    /**
     * Values that type can be compared against; parse stores type as received and does not check
     * it against them.
     */
    public static final String TYPE_BATCH = "batch";
    public static final String TYPE_SINGLE = "single";

    public String title;
    public String desc;
    public String type;
    public int number;
    public int kPrice;
    public int chapterCount;
    public int fee;


    public SubscribeModel(String result) {
        super(result);
    }

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        this.title = data.optString("title");
        this.desc = data.optString("desc");
        this.type = data.optString("type");
        // optInt gives 0 for a missing or non-numeric key, so absent amounts read as zero.
        this.number = data.optInt("number");
        this.kPrice = data.optInt("kPrice");
        this.chapterCount = data.optInt("chapterCount");
        this.fee = data.optInt("fee");
    }
}
