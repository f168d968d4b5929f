/*
 * Holds one chapter's text in a singleton, splits it into pages sized to the display and font, and
 * paints the current or leaving page plus a status line on a canvas from PageWidget. A page turn
 * only moves mCurrent, while mCancel keeps the page shown before it, so both can be drawn during a
 * drag and cancelPage can go back. Font and spacing changes go through relayout, and each state
 * change ends in changed() or invalidate(), which report progress and post a redraw.
 */
package com.evrabex.treader.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.evrabex.treader.Config;
import com.evrabex.treader.R;
import com.evrabex.treader.db.BookList;
import com.evrabex.treader.view.PageWidget;
import com.lorvara.reader.Application;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 把一章的文本文件排成页，画给 PageWidget，并负责翻页、跳转和进度。
 * 字宽按中文全角 = 字号、其余半角计算，所以同一字号在每台设备上分页一致。
 */
public class PageFactory {
    /**
     * Indexed by background type, so getColorByType accepts 0 to 4 and throws
     * ArrayIndexOutOfBoundsException for any other value.
     */
    private static final int[] BG_COLORS = {R.color.read_bg_0, R.color.read_bg_1, R.color.read_bg_2,
            R.color.read_bg_3, R.color.read_bg_4};

    private static PageFactory pageFactory;

    private final Context mContext;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStatusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mMarginWidth;
    private final float mMarginTop;
    private final float mStatusHeight;
    private float mFontSize;
    private float mLineSpace;
    private int mBgType;
    private boolean mNight;
    private int mBgColor;
    private int mBattery = 100;
    private int mWidth;
    private int mHeight;
    /**
     * 一行能排下的全角字数
     */
    public int lineCharCount;

    private PageWidget mPageWidget;
    private OnPageChangeListener mPageChangeListener;
    private PageEvent mPageEvent;
    private String mText = "";
    private List<Page> mPages = new ArrayList<>();
    /**
     * -1 means no chapter is open; openBook and relayout always set a valid page, because
     * layoutPages never yields an empty list.
     */
    private int mCurrent = -1;
    /**
     * Page shown before the latest turn; it is drawn as the leaving page and restored by
     * cancelPage, and opening, jumping and relayout set it equal to mCurrent.
     */
    private int mCancel = -1;
    /**
     * 排版变化前所读到的字，字号、行距连续改变时一直停在包含它的页
     */
    private long mPlace;
    private boolean mIsFirstPage;
    private boolean mIsLastPage;

    private PageFactory() {
        mContext = Application.getContext();
        float density = mContext.getResources().getDisplayMetrics().density;
        Config config = Config.getInstance();
        mMarginWidth = 15 * density;
        mMarginTop = 20 * density;
        mStatusHeight = 30 * density;
        mLineSpace = 10 * density;
        mFontSize = config.getFontSize();
        mPaint.setTextSize(mFontSize);
        mStatusPaint.setTextSize(12 * density);
        mBgType = config.getBookBgType();
        initBg(config.getDayOrNight());
    }

    public static synchronized PageFactory getInstance() {
        if (pageFactory == null) {
            pageFactory = new PageFactory();
        }
        return pageFactory;
    }

    public int getColorByType(int bgType) {
        return mContext.getResources().getColor(BG_COLORS[bgType]);
    }

    public void setPageWidget(PageWidget pageWidget) {
        mPageWidget = pageWidget;
    }

    /**
     * 按背景类型和日夜间设置页面与文字颜色
     */
    public void initBg(boolean isNight) {
        mNight = isNight;
        // At night the background type is ignored but kept in mBgType, so switching back to day
        // restores it.
        mBgColor = isNight ? mContext.getResources().getColor(R.color.read_bg_night) : getColorByType(mBgType);
        mPaint.setColor(mContext.getResources().getColor(isNight ? R.color.read_text_night : R.color.read_text));
        mStatusPaint.setColor(mPaint.getColor());
        invalidate();
    }

    public void setDayOrNight(boolean isNight) {
        initBg(isNight);
    }

    public void changeBookBg(int type) {
        mBgType = type;
        initBg(mNight);
    }

    /**
     * 打开章节文件，停在包含 getBegin() 这个字的那一页，超出末尾时停在最后一页
     */
    public void openBook(BookList bookList) {
        StringBuilder text = new StringBuilder();
        try (Reader in = new InputStreamReader(new FileInputStream(bookList.getBookpath()), "UTF-8")) {
            char[] buffer = new char[4096];
            // Reads in 4096-char chunks until read returns -1; on IOException the text read so
            // far, possibly empty, is still laid out.
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.append(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        mText = text.toString();
        layoutPages();
        mCurrent = mCancel = indexOf(bookList.getBegin());
        changed();
    }

    public long getBookLen() {
        return mText.length();
    }

    public Page getCurrentPage() {
        return mCurrent < 0 ? null : mPages.get(mCurrent);
    }

    public int getLineCharCount() {
        return lineCharCount;
    }

    public float getFontSize() {
        return mFontSize;
    }

    public void changeFontSize(int fontSize) {
        mFontSize = fontSize;
        mPaint.setTextSize(fontSize);
        relayout();
    }

    public float getLineSpace() {
        return mLineSpace;
    }

    public void changeLineSpace(int lineSpace) {
        mLineSpace = Math.max(0, lineSpace);
        relayout();
    }

    /**
     * 跳到全章 progress (0-1) 处所在的页
     */
    public void changeProgress(float progress) {
        if (!mPages.isEmpty()) {
            // Example: progress 0.5 on a 1000-char chapter looks up char 500.
            mCurrent = mCancel = indexOf((long) (progress * mText.length()));
            changed();
        }
    }

    /**
     * 翻到上一页；已是第一页时交给 OnPageChangeListener.hasFirstPage
     */
    public void prePage() {
        mIsFirstPage = mCurrent <= 0;
        if (mIsFirstPage) {
            if (mPageChangeListener != null) {
                mPageChangeListener.hasFirstPage();
            }
            return;
        }
        mCancel = mCurrent--;
        changed();
    }

    /**
     * 翻到下一页；已是最后一页时交给 OnPageChangeListener.hasLastPage
     */
    public void nextPage() {
        // With no pages, mCurrent is -1 and size - 1 is -1, so this counts as the last page and
        // nothing moves.
        mIsLastPage = mCurrent >= mPages.size() - 1;
        if (mIsLastPage) {
            if (mPageChangeListener != null) {
                mPageChangeListener.hasLastPage();
            }
            return;
        }
        mCancel = mCurrent++;
        changed();
    }

    public boolean isfirstPage() {
        return mIsFirstPage;
    }

    public boolean islastPage() {
        return mIsLastPage;
    }

    /**
     * 取消刚开始的翻页，回到翻页前的那一页
     */
    public void cancelPage() {
        mCurrent = mCancel;
        changed();
    }

    public void updateBattery(int level) {
        mBattery = level;
        invalidate();
    }

    public void updateTime() {
        invalidate();
    }

    /**
     * Drops the chapter, pages and callbacks; font, spacing, colours and mPlace stay in the
     * singleton.
     */
    public void clear() {
        mPageWidget = null;
        mPageChangeListener = null;
        mPageEvent = null;
        mText = "";
        mPages = new ArrayList<>();
        mCurrent = mCancel = -1;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    public void setPageEvent(PageEvent pageEvent) {
        mPageEvent = pageEvent;
    }

    /**
     * 画当前页，leaving 为 true 时画翻页前的那一页（翻页动画中）
     */
    public void drawPage(Canvas canvas, boolean leaving) {
        canvas.drawColor(mBgColor);
        int index = leaving ? mCancel : mCurrent;
        if (index < 0) {
            return;
        }
        Page page = mPages.get(index);
        float y = mMarginTop;
        // Each line's baseline sits one font size below the running y, and the line space is added
        // after it; with top 60, font 60 and space 30, the baselines are 120, 210 and 300.
        for (String line : page.getLines()) {
            y += mFontSize;
            canvas.drawText(line, mMarginWidth, y, mPaint);
            y += mLineSpace;
        }
        // The status baseline is a third of the status strip above the bottom edge, using the
        // height from the last layout.
        float statusY = mHeight - mStatusHeight / 3;
        String time = new SimpleDateFormat("HH:mm").format(new Date());
        mStatusPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(time + "  电量 " + mBattery + "%", mMarginWidth, statusY, mStatusPaint);
        mStatusPaint.setTextAlign(Paint.Align.RIGHT);
        // Progress is where this page starts, so a page beginning at char 250 of 1000 shows
        // 25.00%.
        canvas.drawText(new DecimalFormat("0.00").format(progressOf(page) * 100) + "%", mWidth - mMarginWidth, statusY, mStatusPaint);
    }

    private void relayout() {
        // The anchor char is kept while it still lies on the current page, so repeated font or
        // spacing changes return to the same text instead of drifting to each new page start. Once
        // the reader has turned away, the anchor moves to the current page's first char.
        if (mCurrent < 0 || indexOf(mPlace) != mCurrent) {
            mPlace = mCurrent < 0 ? 0 : mPages.get(mCurrent).begin;
        }
        layoutPages();
        mCurrent = mCancel = indexOf(mPlace);
        changed();
    }

    /**
     * 按段落（换行）把文本断成行，再按页高把行分成页
     */
    private void layoutPages() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
        float width = mWidth - 2 * mMarginWidth;
        // Adding mLineSpace pays for the last line having no gap after it; height 1920, top 60,
        // status 90, space 30 and font 60 give 1800 / 90 = 20 lines.
        int linesPerPage = Math.max(1, (int) ((mHeight - mMarginTop - mStatusHeight + mLineSpace) / (mFontSize + mLineSpace)));
        lineCharCount = Math.max(1, (int) (width / mFontSize));
        List<Page> pages = new ArrayList<>();
        Page page = null;
        int length = mText.length();
        // The pages.isEmpty() test forces one pass on empty text, which yields a single page
        // holding one empty line.
        for (int start = 0; start < length || pages.isEmpty(); ) {
            int end = mText.indexOf('\n', start);
            if (end < 0) {
                end = length;
            }
            int lineStart = start;
            do {
                int i = lineStart;
                // Greedy fill: a char is taken only while the running width stays within the line;
                // with width 990 and font 60, 16 full-width chars (960) fit and the 17th (1020)
                // breaks.
                for (float w = 0; i < end && (w += charWidth(mText.charAt(i))) <= width; ) {
                    i++;
                }
                // Forces at least one char per line, so the loop always advances; an empty
                // paragraph leaves i at end and adds a blank line.
                i = Math.max(i, Math.min(lineStart + 1, end));
                if (page == null || page.lines.size() == linesPerPage) {
                    // A page's begin is the offset in mText of its first line, with newlines
                    // counted, and both indexOf and progress rely on it.
                    page = new Page(lineStart);
                    pages.add(page);
                }
                page.lines.add(mText.substring(lineStart, i));
                lineStart = i;
            } while (lineStart < end);
            // Skips the newline; a text that ends in one stops here without adding an empty line.
            start = end + 1;
        }
        mPages = pages;
    }

    private float charWidth(char c) {
        // Code points below 0x2E80 count as half the font size and all others as the full size;
        // glyphs are never measured with the Paint.
        return c < 0x2E80 ? mFontSize / 2 : mFontSize;
    }

    /**
     * 包含第 begin 个字的页，超出末尾时为最后一页
     */
    private int indexOf(long begin) {
        // Walks back to the last page whose begin is at or before the offset: pages at 0, 300 and
        // 600 map 450 to index 1. Offsets past the end give the last page, and an empty list gives
        // -1.
        int index = mPages.size() - 1;
        while (index > 0 && mPages.get(index).begin > begin) {
            index--;
        }
        return index;
    }

    private float progressOf(Page page) {
        return mText.isEmpty() ? 0 : (float) page.begin / mText.length();
    }

    private void changed() {
        if (mPageEvent != null && mCurrent >= 0) {
            mPageEvent.changeProgress(progressOf(mPages.get(mCurrent)));
        }
        invalidate();
    }

    private void invalidate() {
        if (mPageWidget != null) {
            mPageWidget.postInvalidate();
        }
    }

    /**
     * 排好的一页
     */
    public static class Page {
        private final long begin;
        private final List<String> lines = new ArrayList<>();

        Page(long begin) {
            this.begin = begin;
        }

        /**
         * @return 本页第一个字在全章中的位置
         */
        public long getBegin() {
            return begin;
        }

        public List<String> getLines() {
            return lines;
        }
    }

    public interface OnPageChangeListener {
        /**
         * 已翻过本章最后一页；返回 true 表示没有下一章
         */
        boolean hasLastPage();

        /**
         * 已翻到本章第一页之前；返回 true 表示没有上一章
         */
        boolean hasFirstPage();

        void onChangedSuccess();

        void onChangedFail();

        float getPercentage();
    }

    public interface PageEvent {
        void changeProgress(float progress);
    }
}
