/*
 * Reads the fontFamily and android:textStyle values of the fonts styleable from a view's
 * attributes and builds a Typeface from them.
 */
package com.zalvario;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.beldario.metro.app.R;

/** Resolves the typeface a view's attributes name through the fonts styleable. */
public class FontManager {
	/** The typeface of fontFamily in android:textStyle, or null where no family is named. */
	public static Typeface extractTypeface(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.fonts);
		String family = a.getString(R.styleable.fonts_fontFamily);
		int style = a.getInt(R.styleable.fonts_android_textStyle, Typeface.NORMAL);
		// The TypedArray is recycled once both values are read, since it must not be used
		// afterward.
		a.recycle();
		// textStyle defaults to NORMAL, and a family without a style still gets a plain typeface.
		return family == null ? null : Typeface.create(family, style);
	}
}
