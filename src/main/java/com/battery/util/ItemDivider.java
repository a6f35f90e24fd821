/*
 * Draws a one-pixel rule beneath every visible row. getItemOffsets reserves one pixel under each
 * item, and onDraw fills that strip across the list's width inside its left and right padding.
 */
package com.battery.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A one-pixel line of the given colour under each list row. */
public class ItemDivider extends RecyclerView.ItemDecoration {
	private final Paint paint = new Paint();

	public ItemDivider(int color) {
		paint.setColor(color);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Only the bottom offset is set, so rows keep their sides and top flush.
		outRect.set(0, 0, 0, 1);
	}

	@Override
	public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			int bottom = parent.getChildAt(i).getBottom();
			canvas.drawRect(parent.getPaddingLeft(), bottom, parent.getWidth() - parent.getPaddingRight(), bottom + 1, paint);
		}
	}
}
