/*
 * Horizontal tab strip that paints a rounded underline beneath the selected tab and moves it along
 * with a ViewPager. addTab appends tab views and setSelectedTab recolours their titles.
 * attachPager registers the strip as a page listener and turns on drawing of the indicator. The
 * indicator's vertical bounds are set in onMeasure, while its horizontal bounds follow page
 * scrolling and snap to the selected tab when scrolling goes idle.
 */
package com.welrovan.theme.store;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import launcher.launcher.note.R;

public class ThemeTab extends LinearLayout implements ViewPager.OnPageChangeListener {

    private Context context;

    /**
     * True when running under the package "com.winner.launcher", which switches the selected
     * colour to that app's primary colour.
     */
    boolean isWinnerApp;

    private Paint indicatorPaint;

    private RectF indicatorRect;

    private int measuredWidth;

    private int measuredHeight;

    /**
     * Taken from the most recently added tab's text view and applied to every tab, so the
     * indicator spans the text area without its padding.
     */
    private int paddingLeft;

    private int paddingRight;

    private boolean hasPager = false;

    private int selectedColor = Color.BLACK;

    private int textColor = Color.BLACK;

    private int unselectedColor = Color.GRAY;

    /**
     * In raw pixels, not scaled by screen density.
     */
    private int indicatorHeight = 6;

    private int cornerRadius = 3;

    /**
     * Set by onPageSelected; this is the position the indicator snaps to when scrolling stops.
     */
    private int currentPosition = 0;

    public ThemeTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(HORIZONTAL);
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        // LinearLayout skips onDraw by default; without this call the indicator would never be
        // painted.
        setWillNotDraw(false);
        int selectedColor = getResources().getColor(R.color.theme_text_color);
        isWinnerApp = "com.winner.launcher".equals(getContext().getPackageName());
        if(isWinnerApp){
            selectedColor = getResources().getColor(R.color.winner_theme_primary_color);
        }
        int unselectedColor = getResources().getColor(R.color.theme_text_unselected_color);
        this.selectedColor = selectedColor;
        this.textColor = selectedColor;
        this.unselectedColor = unselectedColor;
        this.indicatorRect = new RectF();
        this.indicatorPaint = new Paint();
        this.indicatorPaint.setColor(this.selectedColor);
    }

    private void updateIndicator(View currentTab) {
        if (currentTab == null) {
            return;
        }
        // Sets the horizontal bounds only; top and bottom come from onMeasure.
        indicatorRect.left = currentTab.getLeft() + paddingLeft;
        indicatorRect.right = currentTab.getRight() - paddingRight;
        invalidate();
    }

    public void addTab(int position, String title, RippleView.RippleClickListener l) {
        ThemeTabItem tabItem = new ThemeTabItem(context, position, title);
        RippleView rv = tabItem.findViewById(R.id.theme_tab_rv);
        TextView tab = tabItem.findViewById(R.id.textview);
        paddingLeft =  tab.getPaddingLeft();
        paddingRight = tab.getPaddingRight();
        rv.setRippleClickListener(l);
        addView(tabItem, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Recomputed after each addition, but a child that has not been laid out yet still reports
        // zero bounds; the idle-scroll update sets them again later.
        updateIndicator(getChildAt(currentPosition));
    }

    /**
     * Only text colours change here; the indicator position is driven by pager callbacks, so child
     * order must match page order.
     */
    public void setSelectedTab(int currentPage) {
        for (int i = 0; i < getChildCount(); i++) {
            View tabItem = getChildAt(i);
            TextView tab = tabItem.findViewById(R.id.textview);
            if (tab != null) {
                int color = unselectedColor;
                if (i == currentPage) {
                    color = textColor;
                }
                tab.setTextColor(color);
            }
        }
    }

    /**
     * Attach a {@link ViewPager} to this view so the indicator follows its page changes.
     *
     * @param pager {@link ViewPager} to be attached.
     */
    public void attachPager(@NonNull ViewPager pager) {
        pager.addOnPageChangeListener(this);
        // From this point onDraw paints the indicator.
        hasPager = true;
        updateIndicator(getChildAt(currentPosition));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasPager) {
            canvas.drawRoundRect(indicatorRect, cornerRadius, cornerRadius, indicatorPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();

        // Skipped on a zero-size pass so the rect keeps its last valid vertical bounds. Example: a
        // height of 48 with bottom padding 0 gives bottom 48 and top 42.
        if(measuredWidth > 0 && measuredHeight > 0) {
            indicatorRect.bottom = measuredHeight - getPaddingBottom();
            indicatorRect.top = indicatorRect.bottom - indicatorHeight;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        View currentTab = getChildAt(position);
        View nextTab = getChildAt(position + 1);

        if (nextTab != null) {
            float diffLeft = nextTab.getLeft() - currentTab.getLeft();
            float diffRight = nextTab.getRight() - currentTab.getRight();
            float indicatorLeft = currentTab.getLeft() + paddingLeft + diffLeft * positionOffset;
            float indicatorRight = currentTab.getRight() - paddingRight + diffRight * positionOffset;
            indicatorRect.left = indicatorLeft;
            indicatorRect.right = indicatorRight;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            // Snaps to the selected tab once scrolling settles, so the indicator ends exactly on
            // that tab's bounds.
            case ViewPager.SCROLL_STATE_IDLE:
                updateIndicator(getChildAt(currentPosition));
                break;
        }
    }
    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
    }
}
