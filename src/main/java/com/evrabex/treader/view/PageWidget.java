/*
 * Turns touches into page-turn requests for a TouchListener, and animates the turn by having the
 * PageFactory singleton paint the leaving and current pages at offsets that follow the finger. The
 * turn is requested as soon as a drag passes the touch slop, so the factory already holds the new
 * page while the finger moves; releasing back toward the start asks the listener to cancel.
 */
package com.evrabex.treader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.evrabex.treader.util.PageFactory;

/**
 * 显示 PageFactory 排好的页。点左侧三分之一翻上一页、右侧翻下一页、中间呼出菜单；
 * 左右拖动翻页，拖回起点一侧松手则取消。翻页方式 0 为覆盖（当前页被拖走），2 为平移（两页一起移动）。
 */
public class PageWidget extends View {
    private final int mTouchSlop;
    private int mPageMode;
    private TouchListener mTouchListener;
    private float mDownX;
    private float mTouchX;
    private boolean mMoving;
    private boolean mTurning;
    private boolean mNext;

    public PageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageMode(int pageMode) {
        mPageMode = pageMode;
    }

    public void setTouchListener(TouchListener touchListener) {
        mTouchListener = touchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchListener == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mTouchX = x;
                mMoving = false;
                mTurning = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Direction is fixed once per gesture, when the drag crosses the slop: a leftward
                // drag requests the next page, and mTurning records whether the listener accepted
                // it.
                if (!mMoving && Math.abs(x - mDownX) > mTouchSlop) {
                    mMoving = true;
                    mNext = x < mDownX;
                    mTurning = mNext ? mTouchListener.nextPage() : mTouchListener.prePage();
                }
                mTouchX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Tap zones use integer thirds: on a 1080-px view, x below 360 goes back, x above
                // 720 goes forward, and the rest opens the menu.
                if (!mMoving && event.getAction() == MotionEvent.ACTION_UP) {
                    if (x < getWidth() / 3) {
                        mTouchListener.prePage();
                    } else if (x > getWidth() * 2 / 3) {
                        mTouchListener.nextPage();
                    } else {
                        mTouchListener.center();
                    }
                } else if (mTurning && (event.getAction() == MotionEvent.ACTION_CANCEL || (mNext ? x >= mDownX : x <= mDownX))) {
                    mTouchListener.cancel();
                }
                mTurning = false;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mTurning) {
            PageFactory.getInstance().drawPage(canvas, false);
            return;
        }
        float dx = mTouchX - mDownX;
        boolean slide = mPageMode == 2;
        if (mNext) {
            // The page drawn second lies on top. Dragging 300 px left on a 1080-px view puts the
            // leaving page at -300 and the new page at 0, or at 780 when sliding.
            drawPage(canvas, false, slide ? getWidth() + dx : 0);
            drawPage(canvas, true, dx);
        } else {
            drawPage(canvas, true, slide ? dx : 0);
            drawPage(canvas, false, dx - getWidth());
        }
    }

    private void drawPage(Canvas canvas, boolean leaving, float offset) {
        canvas.save();
        canvas.translate(offset, 0);
        // drawColor fills the whole clip, so without this clip each page's background would paint
        // over the other page.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        PageFactory.getInstance().drawPage(canvas, leaving);
        canvas.restore();
    }

    public interface TouchListener {
        void center();

        Boolean prePage();

        Boolean nextPage();

        void cancel();
    }
}
