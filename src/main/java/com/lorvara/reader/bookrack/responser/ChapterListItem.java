/*
 * Holds one chapter entry read from a JSON object: parse copies each key into a public field, and
 * isPay and isLocked turn the integer flags into booleans.
 */
package com.lorvara.reader.bookrack.responser;

import com.lorvara.reader.net.JungResponser;

import org.json.JSONObject;

public class ChapterListItem extends JungResponser {

    public String chapter_id;//	章节id
    public String mark_id;
    public String mark_percentage;//	章节阅读进度（百分比）
    public String chapter_name;
    public int mark_position;//	章节阅读进度（进度）
    public String chapter_number;//	章节数
    public int chapter_lock;//	章节是否加锁   1 为加锁
    public String volume_name; //	卷名
    public String chapter_public_date;//	章节发布时间
    public int chapter_ispay; //	章节是否需要支付

    public ChapterListItem(String responseBody) {
        super(responseBody);
    }

    @Override
    public void parse(JSONObject json) {
        // json must not be null, since every key below is read from it directly.
        super.parse(json);
        chapter_id = json.optString("chapter_id");
        mark_id = json.optString("mark_id", "");
        mark_percentage = json.optString("mark_percentage");
        chapter_name = json.optString("chapter_name", "");
        // Absent or non-numeric keys read with optInt give 0; absent keys read with optString and
        // no default give an empty string.
        mark_position = json.optInt("mark_position");
        chapter_number = json.optString("chapter_number", "");
        chapter_lock = json.optInt("chapter_lock", 0);
        volume_name = json.optString("volume_name", "");
        chapter_public_date = json.optString("chapter_public_date");
        chapter_ispay = json.optInt("chapter_ispay");
    }

    public boolean isPay() {
        // Only the value 1 counts; 0 or 2 both give false.
        return chapter_ispay == 1;
    }

    public boolean isLocked() {
        return chapter_lock == 1;
    }
}
