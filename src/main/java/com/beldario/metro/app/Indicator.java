/*
 * Draws one gray dot per adapter page, centered in the view, and a white dot placed from the
 * scroll value passed to onPageScrolled. Nothing is drawn until a pager with an adapter and a
 * nonzero width is set.
 */
package com.beldario.metro.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One mark per page of the pager; the filled mark follows the pager's scroll position.
 */
public class Indicator extends View {
	private static final int RADIUS = 6;
	private ViewPager mPager;
	int mScrollX;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Indicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewFlow(ViewPager pager) {
		mPager = pager;
		invalidate();
	}

	public void onPageScrolled(int scrollX) {
		mScrollX = scrollX;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mPager == null || mPager.getAdapter() == null ? 0 : mPager.getAdapter().getCount();
		if (count == 0 || mPager.getWidth() == 0) {
			return;
		}
		float step = RADIUS * 4;
		// Dots are 24 apart and the row is centered: in a view 200 wide with 5 pages, left is (200
		// - 96) / 2 = 52, giving 52, 76, 100, 124 and 148.
		float left = (getWidth() - step * (count - 1)) / 2;
		float y = getHeight() / 2f;
		mPaint.setColor(Color.GRAY);
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, y, RADIUS, mPaint);
		}
		mPaint.setColor(Color.WHITE);
		// Scroll over pager width counts pages passed, so a scroll of 1.5 widths sets the white
		// dot 36 right of the first.
		canvas.drawCircle(left + step * mScrollX / mPager.getWidth(), y, RADIUS, mPaint);
	}
}
