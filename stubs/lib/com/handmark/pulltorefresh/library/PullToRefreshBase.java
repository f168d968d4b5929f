/*
 * Stand-in for the pull-to-refresh library (not served by any registry): hosts a refreshable view; an upward pull
 * when the view is already at its end calls onPullUpToRefresh once, until onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> onRefreshListener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshableView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    pulled(event.getY() - downY);
                }
                return false;
            }
        });
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    /**
     * Any release after a drag toward an end starts a refresh here, however short, and no loading
     * header appears; the library starts one only once the pull passes its header's height.
     */
    private void pulled(float distance) {
        if (refreshing || onRefreshListener == null) {
            return;
        }
        boolean fromEnd = mode == Mode.PULL_FROM_END || mode == Mode.BOTH;
        boolean fromStart = mode == Mode.PULL_FROM_START || mode == Mode.BOTH;
        if (distance < 0 && fromEnd && !refreshableView.canScrollVertically(1)) {
            refreshing = true;
            onRefreshListener.onPullUpToRefresh(this);
        } else if (distance > 0 && fromStart && !refreshableView.canScrollVertically(-1)) {
            refreshing = true;
            onRefreshListener.onPullDownToRefresh(this);
        }
    }
}
