/*
 * Holds the basic profile of one author, read from a JSON object: parse first hands the object to
 * JungResponser.parse, then, when it is not null, copies each author key into the matching public
 * field. Missing keys fall back to the org.json defaults, 0 for numbers and an empty string for
 * text, so an absent field looks the same as a zero or empty one.
 */
package com.lorvara.reader.author;

import com.lorvara.reader.net.JungResponser;

import org.json.JSONObject;

/**
 * 作者的基础信息；
 */
public class AuthResponser extends JungResponser {


    public AuthResponser(String source) {
        super(source);
    }
    @Override
    public void parse(JSONObject contentData) {
        super.parse(contentData);

        // A null object leaves every field at its previous value, which is what happens when
        // AuthorHomeResponser passes along a missing authorInfo.
        if (contentData != null) {

            author_id=contentData.optInt("author_id");
            user_id=contentData.optInt("user_id");
            author_status=contentData.optInt("author_status");
            author_nickname = contentData.optString("author_nickname");
            author_info = contentData.optString("author_info");
            author_notice = contentData.optString("author_notice");
            author_time = contentData.optLong("author_time");
            author_toptime = contentData.optLong("author_toptime");
            copyright = contentData.optInt("copyright");
            sign_id = contentData.optInt("sign_id");
            sign_time = contentData.optInt("sign_time");
            user_head = contentData.optString("user_head");

        }

    }
    public int author_id;
    public int user_id;
    public int author_status;
    public  String author_nickname;//作者笔名
    public String author_info;// 作者信息
    public String  author_notice;//作家公告
    public long author_time;// 申请签约时间
    public long author_toptime;//头条申请时间
    public int copyright;// 作家版权声明状态[0:尚未申请 1:已申请 2:已颁发]
    public  int sign_id;//签约状态[0:未签约 1:已签约]
    public  int sign_time;//签约申请时间
    public  String user_head;// String 用户头像

}
