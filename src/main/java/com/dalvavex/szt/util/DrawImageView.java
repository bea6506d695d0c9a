/*
 * ImageView that strokes an optional green rectangle over its normal content; setting a rectangle
 * requests a redraw, and null draws nothing.
 */
package com.dalvavex.szt.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 在取景画面上绘制绿色目标框
 */
public class DrawImageView extends ImageView {

	private final Paint mPaint = new Paint();
	private Rect mCenterRect = null;

	public DrawImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.GREEN);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4f);
	}

	public void setCenterRect(Rect r) {
		this.mCenterRect = r;
		// postInvalidate lets setCenterRect be called from a thread other than the UI thread.
		postInvalidate();
	}

	public Rect getCenterRect() {
		return mCenterRect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCenterRect != null) {
			canvas.drawRect(mCenterRect, mPaint);
		}
	}
}
