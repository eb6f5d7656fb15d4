/*
 * Gives every RecyclerView item the same pixel offset on all four sides. With margin 8, each item
 * gets 8 on the left, top, right and bottom, so two neighbouring items end up 16 apart.
 */
package com.yc.pedometer.utils.recycleview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/*每个子项四周留出相同的间距*/
public class MarginDecoration extends RecyclerView.ItemDecoration {
    private int margin;

    public MarginDecoration(int margin) {
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(margin, margin, margin, margin);
    }
}
