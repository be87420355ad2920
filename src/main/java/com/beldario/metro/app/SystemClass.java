/*
 * Application subclass whose toastSetText shows a long toast, centred vertically, built from the
 * toastlayout view with white text. Callers reach it by casting the application context, so the
 * manifest must name this class as the application.
 */
package com.beldario.metro.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class SystemClass extends Application{
	@Override
    public void onCreate() {
        super.onCreate();
    }
	public void toastSetText(String string) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toastlayout, null);
		TextView txt1 = (TextView) layout.findViewById(R.id.textView1);
		txt1.setText(string);
		txt1.setTextColor(Color.WHITE);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
}
