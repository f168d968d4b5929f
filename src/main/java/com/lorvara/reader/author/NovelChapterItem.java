/*
 * Holds one chapter's fields, read from a JSON object by parse. Each field uses an opt getter, so
 * a missing key gives 0 or an empty string instead of throwing. The detail list uses chapter_id to
 * match the selection, chapter_lock to mark locked rows and chapter_public_time to mark pending
 * rows.
 */
package com.lorvara.reader.author;

import com.lorvara.reader.net.JungResponser;

import org.json.JSONObject;

/**
 * 小说的章节列表
 * */
public class NovelChapterItem extends JungResponser{
    public int  chapter_id;//章节id
    public String chapter_name;//章节名称
    public int  chapter_number;//章节顺序
    /**
     * The detail list treats only the value 1 as locked, and a successful lock request sets it to
     * 1.
     */
    public int  chapter_lock;//是否锁定
    public int  chapter_ispay;//是否收费
    /**
     * Compared with System.currentTimeMillis, so it is read as epoch milliseconds; a later value
     * marks the chapter as pending.
     */
    public long chapter_public_time;//发布时间

    public String volume_name;
    public String chapter_public_date;

    public String novel_name;
    public String content; //内容
    public String chapter_postscript;//章节后文
    public String chapter_vid;
    public String chapter_order;
    public NovelChapterItem(String result) {
        super(result);
    }

    @Override
    public void parse(JSONObject contentData) {
        // Lets the base class parse the same object first. contentData must not be null, because
        // each line below calls methods on it.
        super.parse(contentData);
        chapter_id = contentData.optInt("chapter_id");
        chapter_name = contentData.optString("chapter_name");
        chapter_number = contentData.optInt("chapter_number");
        chapter_lock = contentData.optInt("chapter_lock");
        chapter_ispay = contentData.optInt("chapter_ispay");
        chapter_public_time = contentData.optLong("chapter_public_time");
        volume_name = contentData.optString("volume_name");
        chapter_public_date = contentData.optString("chapter_public_date");
        novel_name = contentData.optString("novel_name");
        content = contentData.optString("content");
        chapter_postscript = contentData.optString("chapter_postscript");
        chapter_vid = contentData.optString("chapter_vid");
        chapter_order = contentData.optString("chapter_order");

    }
}
