/*
 * Lays children out on a fixed grid. onMeasure splits the padded size into equal cells and sizes
 * each child exactly to its span, and onLayout places each child at its cell origin. The grid
 * counts come from setGridSize, which asks for a new layout.
 */
package com.gn8.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** A grid of mCountX by mCountY cells; each child covers the cells its LayoutParams name. */
public class CellLayout extends ViewGroup {

    int mCountX = 1;
    int mCountY = 1;
    private int mCellWidth;
    private int mCellHeight;

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGridSize(int x, int y) {
        mCountX = x;
        mCountY = y;
        requestLayout();
    }

    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params,
            boolean markCells) {
        // The id is set before the view is added. The index sets the child order that the cell
        // lookup searches.
        child.setId(childId);
        addView(child, index, params);
        return true;
    }

    /** The child covering the cell, or null. */
    public View getChildAt(int x, int y) {
        // Children are searched in child order, so where spans overlap, the child at the lower
        // index wins.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (x >= lp.cellX && x < lp.cellX + lp.cellHSpan && y >= lp.cellY && y < lp.cellY + lp.cellVSpan) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Integer division with counts floored at 1. A 1080 px width with 20 px padding on each
        // side and 5 columns gives 208 px cells, and any remainder is left unused.
        mCellWidth = (width - getPaddingLeft() - getPaddingRight()) / Math.max(1, mCountX);
        mCellHeight = (height - getPaddingTop() - getPaddingBottom()) / Math.max(1, mCountY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // EXACTLY forces a span-sized child, such as 416 px for a two-column span of 208 px
            // cells, whatever the child asks for.
            child.measure(MeasureSpec.makeMeasureSpec(mCellWidth * lp.cellHSpan, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mCellHeight * lp.cellVSpan, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.cellX * mCellWidth;
            int top = getPaddingTop() + lp.cellY * mCellHeight;
            // Uses the measured size, so onMeasure must have run with the current counts first.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {

        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;
        /** Whether a drag may move this item to make room. */
        public boolean canReorder = true;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            // MATCH_PARENT is a placeholder: onMeasure sizes children from their spans, not from
            // these values.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }
    }
}
