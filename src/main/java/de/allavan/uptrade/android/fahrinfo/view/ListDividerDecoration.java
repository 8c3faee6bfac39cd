/*
 * Reserves space below each list row except the adapter's last, and draws the divider drawable
 * into that space across the list's width inside its side padding. getItemOffsets and onDraw apply
 * the same rule to every row, so the drawn dividers fill exactly the reserved gaps. A null
 * drawable reserves nothing and draws nothing.
 */
package de.allavan.uptrade.android.fahrinfo.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the divider drawable below every row of a list except the last.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public ListDividerDecoration(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Rows being removed have NO_POSITION and get no gap. With 5 items, positions 0 to 3 get
        // the drawable's height below them.
        if (divider != null && position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the row's bottom margin, so it sits in the gap that
            // getItemOffsets added.
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
