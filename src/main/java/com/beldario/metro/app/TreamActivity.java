/*
 * Inflates the terms layout and finishes the activity when btn_back is clicked, returning to the
 * screen that started it.
 */
package com.beldario.metro.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/** The terms screen; the back button closes it. */
public class TreamActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.termactivity);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
