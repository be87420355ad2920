/*
 * Single-line marquee text view that always reports itself focused, so the marquee scrolls without
 * real focus. Focus-loss callbacks are not passed to the superclass. A typeface from FontManager
 * is applied when the attributes yield one.
 */
package com.zalvario;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyScrollingTextView extends TextView {

	public MyScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		initCustomFonts(context, attrs);

	}

	public MyScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		initCustomFonts(context, attrs);

	}

	public MyScrollingTextView(Context context) {
		super(context);
		init();
		initCustomFonts(context, null);

	}

	private void init() {
		this.setSingleLine(true);
		this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		// Only focus gains reach TextView, so losing focus never stops the marquee.
		if (focused)
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	public void onWindowFocusChanged(boolean focused) {
		if (focused)
			super.onWindowFocusChanged(focused);
	}

	@Override
	public boolean isFocused() {
		// Forced true because TextView runs its marquee only while the view reports focus or
		// selection.
		return true;
	}

	/** Applies the custom typeface resolved from the attributes, if any */
	private void initCustomFonts(Context context, AttributeSet attrs) {
		// Skipped in the layout editor preview, so FontManager is never consulted there.
		if (isInEditMode()) {
			return;
		}
		Typeface typeface = FontManager.extractTypeface(context, attrs);
		if (typeface != null) {
			setTypeface(typeface);
		}
	}
}
