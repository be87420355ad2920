/*
 * A FrameLayout that adds nothing beyond its constructor taking only a context.
 */
package com.beldario.metro.app;

import android.content.Context;
import android.widget.FrameLayout;

/** A frame around a pager page; its first child is the page itself. */
public class OutlineContainer extends FrameLayout {
	public OutlineContainer(Context context) {
		super(context);
	}
}
