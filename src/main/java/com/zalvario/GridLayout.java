package com.zalvario;

import android.content.Context;

/** The platform's GridLayout, under the name the app's pages use. */
public class GridLayout extends android.widget.GridLayout {
	public GridLayout(Context context) {
		super(context);
	}
}
