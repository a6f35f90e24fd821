package com.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring whose arc grows by one of 51 steps with each step() and empties on reset(). */
public class CirCleView extends View {
	private static final int STEPS = 51;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress = 0;

	public CirCleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	public void step() {
		progress++;
		invalidate();
	}

	public void reset() {
		progress = 0;
		invalidate();
	}

	/** Takes no room of its own: it fills what its parent gives it, around the header. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
		oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
		paint.setColor(0x33FFFFFF);
		canvas.drawOval(oval, paint);
		paint.setColor(0xFFFFFFFF);
		canvas.drawArc(oval, -90, 360f * Math.min(progress, STEPS) / STEPS, false, paint);
	}
}
