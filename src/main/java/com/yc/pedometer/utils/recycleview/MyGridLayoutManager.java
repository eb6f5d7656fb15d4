/*
 * A grid layout manager that reports it cannot scroll vertically, which leaves vertical scroll
 * gestures to the enclosing scroll view.
 */
package com.yc.pedometer.utils.recycleview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/*放在 NestedScrollView 里的表格，自身不滚动*/
public class MyGridLayoutManager extends GridLayoutManager {

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
