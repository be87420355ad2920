/*
 * A plain View with only the inflation constructor; it adds no drawing or state.
 */
package com.zalvario;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A view for the news ticker line. */
public class TickerView extends View {
	public TickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
