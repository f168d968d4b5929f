/*
 * Stand-in for the WheelView library (not served by any registry): a scrolling picker of strings. A tapped row, or
 * the row in the middle when a scroll stops, becomes the selection.
 */
package com.wx.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

public class WheelView<T> extends ListView {

    /**
     * Only Holo exists in this stub; the WheelView library offers more skins.
     */
    public enum Skin {
        Holo
    }

    /**
     * Only the two text sizes are kept here; the library's style also carries colours.
     */
    public static class WheelViewStyle {
        public int textSize = 16;
        public int selectedTextSize = 20;
    }

    private ArrayWheelAdapter<T> adapter;
    private WheelViewStyle style = new WheelViewStyle();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && getChildCount() > 0) {
                    select(getFirstVisiblePosition() + getChildCount() / 2);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
    }

    /**
     * The skin is ignored in this stub, whereas the library draws the wheel according to it.
     */
    public void setSkin(Skin skin) {
    }

    public void setWheelData(List<T> data) {
        adapter.clear();
        adapter.addAll(data);
        select(0);
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        requestLayout();
    }

    public int getSelection() {
        return Math.max(getCheckedItemPosition(), 0);
    }

    public int getCurrentPosition() {
        return getSelection();
    }

    private void select(int position) {
        setItemChecked(position, true);
        requestLayout();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            sizeText(getChildAt(i));
        }
    }

    private void sizeText(View child) {
        if (child instanceof TextView) {
            boolean selected = getPositionForView(child) == getSelection();
            ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? style.selectedTextSize : style.textSize);
        }
    }
}
