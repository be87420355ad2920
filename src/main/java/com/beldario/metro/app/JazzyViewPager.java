/*
 * Keeps a map from page position to the object registered for it, and finds that page's child by
 * asking the adapter's isViewFromObject about each child. During a scroll with the Stack effect,
 * it scales and moves the page to the right so it stays fixed beneath the page sliding away.
 */
package com.beldario.metro.app;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * ViewPager that remembers the object shown at each position and, with the Stack effect, keeps
 * the next page in place under the one sliding away, growing it to full size as it is uncovered.
 */
public class JazzyViewPager extends ViewPager {
	public enum TransitionEffect {
		Stack
	}

	private static final float SCALE_MIN = 0.5f;
	private TransitionEffect mEffect;
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	/** The child view that holds the object stored for that position, or null. */
	public View findViewFromObject(int position) {
		Object obj = mObjs.get(position);
		if (obj == null || getAdapter() == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (getAdapter().isViewFromObject(child, obj)) {
				return child;
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		// The page after position is the one being uncovered; without a registered object, or
		// without the Stack effect, it is left untouched.
		View right = findViewFromObject(position + 1);
		if (mEffect == TransitionEffect.Stack && right != null) {
			// Offset runs from 0 to 1 across the swipe, so scale grows from 0.5 to 1; half way it
			// is 0.5 + 0.5 * 0.5 = 0.75.
			float scale = SCALE_MIN + (1 - SCALE_MIN) * offset;
			right.setScaleX(scale);
			right.setScaleY(scale);
			// The right page sits width plus margin minus offsetPixels from the left edge, so this
			// translation exactly cancels the scroll and pins it there.
			right.setTranslationX(offsetPixels - getWidth() - getPageMargin());
		}
		// super runs after the transform, so page change listeners see the page already placed.
		super.onPageScrolled(position, offset, offsetPixels);
	}
}
