/*
 * Decides per gesture whether the refresh layout may intercept: once a move goes past the touch
 * slop and is more sideways than vertical, the gesture is marked horizontal and every further move
 * is left to the children until the next down.
 */
package com.yc.pedometer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/*横向滑动交给子控件(如 ViewPager)，只有竖向下拉才触发刷新*/
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int mTouchSlop;
    private float startX;
    private float startY;
    private boolean isHorizontalDrag;

    public VpSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                // Each new gesture starts undecided.
                isHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalDrag) {
                    return false;
                }
                float distanceX = Math.abs(ev.getX() - startX);
                // Both tests must hold: with a slop of 16, dx 30 and dy 10 marks the gesture
                // horizontal, while dx 12 does not yet.
                if (distanceX > mTouchSlop && distanceX > Math.abs(ev.getY() - startY)) {
                    isHorizontalDrag = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared at gesture end as well, so nothing carries over if the next DOWN does
                // not arrive here.
                isHorizontalDrag = false;
                break;
        }
        // Undecided and vertical moves fall through to SwipeRefreshLayout's own pull-to-refresh
        // check.
        return super.onInterceptTouchEvent(ev);
    }
}
