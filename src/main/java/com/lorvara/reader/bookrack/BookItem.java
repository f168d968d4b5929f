/*
 * Holds one book entry from a server response as public fields that parse fills from JSON keys of
 * the same names. Most fields keep the server's value as text. The word count is read as an int,
 * the update time as a long, and the read flag as an int that isRead turns into a boolean. Missing
 * string keys become empty strings.
 */
package com.lorvara.reader.bookrack;

import com.lorvara.reader.net.JungResponser;

import org.json.JSONObject;

public class BookItem extends JungResponser {

    public String novel_id;//	漫画ID
    public String novel_name;//	漫画名
    public String novel_cover;//	漫画封面图
    public String novel_author;//	作者
    public String novel_info;//	漫画综述,手机用简述
    public String novel_desc;//	漫画简述
    /**
     * Kept as the raw text of the status code; getNovelProcessName returns novel_process_text
     * rather than mapping this value.
     */
    public String novel_process;	//状态(1：连载中   2：已完结)
    public String novel_process_text;//状态文本
    public String novel_lock;	//漫画锁定
    public String type_id;	//分类ID
    public String type_name;//	分类名称
    /**
     * The two secondary category names are read with the plain optString form, unlike type_name,
     * which passes an explicit fallback.
     */
    public String type_name_1;
    public String type_name_2;
    public String author_id;//	作者ID
    public String novel_pinyin;	//漫画名拼音,后缀用于二级分类
    public String novel_status;	//漫画状态
    public String novel_copyright;	//版权
    public String novel_sign_id;//	是否签约
    public String novel_sell;	//买卖作品
    public String novel_comment;//	限制评论
    public String novel_tags;//关键字
    public String novel_chapter;//	总章节数
    public String chapter_name;//	最新章节名（最近更新章节名）
    /**
     * Kept as an int; a missing or non-numeric value reads as 0.
     */
    public int novel_wordnumber;//	作品字数(已乘双)
    /**
     * Read with optLong, so a missing or non-numeric value gives 0.
     */
    public long novel_uptime;//	最新更新时间(章节更新时间)
    public String novel_clicktime;//	最新点击时间
    public String novel_score;//	评分
    public String novel_ding;//	顶
    public String novel_cai;//	踩
    public String novel_replay;//	回复.留评
    public String novel_startcid;//	起始章节ID
    public String novel_weekcoll;//	本周收藏
    public String isActivity;//	是否有活动
    public String gold;//稿费
    public String popularity;//人气值排名
    public String tagList;
    public String novel_trec;// 作品总推荐票数
    public String novel_prime;//常规推荐票箱数

    public String novel_rec;
    public String novel_colltime;
    public String novel_yearmonth;
    public String novel_monthmonth;
    public String novel_weekmonth;
    public String novel_todaymonth;
    public String novel_monthtime;
    public String novel_tag_ids;
    public String novel_tag_txt;
    public String novel_finish_time;
    public String novel_startcname;
    public String novel_newcid;
    public String novel_newcname;
    public String novel_createtime;
    public String novel_todayclick;
    public String novel_weekclick;
    public String novel_monthclick;
    public String novel_yearclick;
    public String novel_allclick;
    public String novel_todaycoll;
    public String novel_todayrec;
    public String novel_weekrec;//周推荐票
    public String novel_monthrec;//月推荐票
    public String novel_yearrec;
    public String novel_allrec;
    public String novel_rectime;
    public String novel_allmonth;
    public String novel_monthcoll;
    public String novel_yearcoll;
    public String novel_allcoll;
    public String novel_update;//	最新更新内容
    public String chapter_id;//	最新更新的章节ID
    public String novel_KTnumber;
    /**
     * hid, chapter_id and novel_update are read with optString and no explicit fallback; in
     * org.json that form also yields an empty string when the key is absent.
     */
    public String hid;
    /**
     * Read flag; a value of 1 marks the book as read.
     */
    public int read;



    /**
     * 是否已读
     */
    public boolean isRead() {
        // Any value other than 1, including 0 and 2, counts as unread.
        return read == 1;
    }

    /**
     * Returns the server-supplied status text unchanged; it is an empty string if parse found no
     * novel_process_text, and null if parse has not run.
     */
    public String getNovelProcessName() {
        return novel_process_text;
    }

    public BookItem(String result) {
        super(result);
        // The cover starts as an empty string, so code that reads it before parse gets "" rather
        // than null; every other object field stays null until parse.
        novel_cover = "";
    }

    @Override
    public void parse(JSONObject data) {
        // The base class parses first, and then every field is overwritten from data, which must
        // be non-null because the opt calls are made on it directly.
        super.parse(data);
        // An explicit "" fallback and the plain optString form behave the same for missing keys;
        // both leave an empty string.
        novel_id = data.optString("novel_id", "");
        novel_name = data.optString("novel_name", "");
        novel_cover = data.optString("novel_cover", "");
        novel_author = data.optString("novel_author", "");
        novel_info = data.optString("novel_info", "");//	漫画综述,手机用简述
        novel_desc = data.optString("novel_desc", "");//	漫画简述
        novel_process = data.optString("novel_process", "");	//状态(1：连载中   2：已完结)
        novel_process_text = data.optString("novel_process_text");//状态文本
        novel_lock = data.optString("novel_lock", "");
        type_id = data.optString("type_id", "");
        type_name = data.optString("type_name", "");
        type_name_1 = data.optString("type_name_1");
        type_name_2 = data.optString("type_name_2");
        author_id = data.optString("author_id", "");
        novel_pinyin = data.optString("novel_pinyin", "");
        novel_status = data.optString("novel_status", "");
        novel_copyright = data.optString("novel_copyright", "");
        novel_sign_id = data.optString("novel_sign_id", "");
        novel_sell = data.optString("novel_sell", "");
        novel_comment = data.optString("novel_comment", "");
        novel_tags = data.optString("novel_tags", "");
        novel_chapter = data.optString("novel_chapter", "");
        chapter_name = data.optString("chapter_name", "");
        // The opt getters coerce numeric strings, so "1200" becomes 1200, and they fall back to
        // the default for anything that cannot be read as a number.
        novel_wordnumber = data.optInt("novel_wordnumber", 0);
        novel_KTnumber = data.optString("novel_KTnumber");
        novel_uptime = data.optLong("novel_uptime");
        novel_clicktime = data.optString("novel_clicktime", "");
        novel_score = data.optString("novel_score", "");
        novel_ding = data.optString("novel_ding", "");
        novel_cai = data.optString("novel_cai", "");
        novel_replay = data.optString("novel_replay", "");
        novel_startcid = data.optString("novel_startcid", "");
        novel_weekcoll = data.optString("novel_weekcoll", "");
        isActivity = data.optString("isActivity", "");
        gold = data.optString("gold", "");
        popularity = data.optString("popularity", "");
        tagList = data.optString("tagList", "");
        novel_trec = data.optString("novel_trec", "");// 作品总推荐票数
        novel_prime = data.optString("novel_prime", "");
        novel_rec = data.optString("novel_rec", "");
        novel_colltime = data.optString("novel_colltime", "");
        novel_yearmonth = data.optString("novel_yearmonth", "");
        novel_monthmonth = data.optString("novel_monthmonth", "");
        novel_weekmonth = data.optString("novel_weekmonth", "");
        novel_todaymonth = data.optString("novel_todaymonth", "");
        novel_monthtime  = data.optString("novel_monthtime", "");
        novel_tag_ids  = data.optString("novel_tag_ids", "");
        novel_tag_txt  = data.optString("novel_tag_txt", "");
        novel_finish_time  = data.optString("novel_finish_time", "");
        novel_startcname  = data.optString("novel_startcname", "");
        novel_newcid  = data.optString("novel_newcid", "");
        novel_newcname  = data.optString("novel_newcname", "");
        novel_createtime  = data.optString("novel_createtime", "");
        novel_todayclick  = data.optString("novel_todayclick", "");
        novel_weekclick  = data.optString("novel_weekclick", "");
        novel_monthclick  = data.optString("novel_monthclick", "");
        novel_yearclick  = data.optString("novel_yearclick", "");
        novel_allclick  = data.optString("novel_allclick", "");
        novel_todaycoll  = data.optString("novel_todaycoll", "");
        novel_todayrec  = data.optString("novel_todayrec", "");
        //周推荐
        novel_weekrec  = data.optString("novel_weekrec", "");
        //月推荐
        novel_monthrec  = data.optString("novel_monthrec", "");
        novel_yearrec  = data.optString("novel_yearrec", "");
        novel_allrec  = data.optString("novel_allrec", "");
        novel_rectime  = data.optString("novel_rectime", "");
        novel_allmonth  = data.optString("novel_allmonth", "");
        novel_monthcoll  = data.optString("novel_monthcoll", "");
        novel_yearcoll  = data.optString("novel_yearcoll", "");
        novel_allcoll  = data.optString("novel_allcoll", "");

        novel_update = data.optString("novel_update");
        chapter_id = data.optString("chapter_id");
        hid = data.optString("hid");
        //是否阅读
        read = data.optInt("read",1);
    }
}
