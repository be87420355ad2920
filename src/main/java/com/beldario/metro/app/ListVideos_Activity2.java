/*
 * Shows a list of playlist entries fetched as JSON over HTTP and opens a player screen for a
 * tapped entry. onCreate wires the views and, when Wi-Fi or mobile data reports connected, calls
 * getJsonData; otherwise it shows a toast through the application object. The response handler
 * flattens each feed entry into a small JSON string stored in item, which is the only data the
 * adapter reads, and then refreshes the list. The request callbacks switch between the loading
 * layout, the list and the reload button, and the reload button repeats the same request.
 */
package com.beldario.metro.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.beldario.metro.app.utils.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListVideos_Activity2 extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Each element is one entry serialized as a JSON string with the keys tittle, url, thumb,
	 * rating, video_id and time; the adapter parses it again for every row and the player receives
	 * it unchanged.
	 */
	private ArrayList<String> item;
	private ListView lvl_list;
	private RelativeLayout layout;
	private Button btn_reload;
	private String Tag = "ListVideos_Activity";

	/**
	 * Shared by all rows, so every thumbnail goes through this one loader instance.
	 */
	public ImageLoader imageLoader;
	private String data = null;

	private ConnectivityManager cman;

	public ListVideos_Activity2() {
		imageLoader = new ImageLoader(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listofvideo);

		cman = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		data = getIntent().getStringExtra("data");

		ImageView imageView = (ImageView) findViewById(R.id.img_promo);
		item = new ArrayList<String>();

		Button btn_home = (Button) findViewById(R.id.btn_home);
		btn_home.setOnClickListener(this);

		TextView txt_desc = (TextView) findViewById(R.id.txt_desc);

		btn_reload = (Button) findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(this);
		btn_reload.setVisibility(View.GONE);

		lvl_list = (ListView) findViewById(R.id.listView1);
		lvl_list.setAdapter(new GalleryImageAdapter());
		lvl_list.setOnItemClickListener(this);

		layout = (RelativeLayout) findViewById(R.id.loading1);

		// Without a connection no request is made and the reload button stays hidden, so this
		// screen offers no retry until it is created again.
		if (isOnLine()) {
			getJsonData();
		} else {
			((SystemClass) getApplicationContext())
					.toastSetText("  NO Internet Connection...    ");
		}

	}

	/**
	 * Returns true only when Util.getState reports CONNECTED for Wi-Fi or mobile; a network that
	 * is still CONNECTING counts as offline.
	 */
	public boolean isOnLine() {
		boolean isNetwork = false;
		Log.e("tag", "online");
		if (Util.getState(cman, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED
				|| Util.getState(cman, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED) {
			isNetwork = true;
		} else {
			if (Util.getState(cman, ConnectivityManager.TYPE_WIFI) != NetworkInfo.State.CONNECTING
					&& Util.getState(cman, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING) {
			}
		}
		return isNetwork;
	}

	/**
	 * Row adapter over item: the count follows item.size(), and each row reparses its JSON string
	 * in getView.
	 */
	public class GalleryImageAdapter extends BaseAdapter {

		private class ViewHolder {
			public ImageView imgobj;
			private TextView txt_title, txt_hours;
			private RatingBar rbar;

		}

		@Override
		public int getCount() {
			return item.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			ViewHolder holder;
			// New rows inflate galleryframe and cache their child views in a ViewHolder tag;
			// recycled rows reuse that tag, so findViewById runs once per row view.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.galleryframe,
						parent, false);

				holder = new ViewHolder();
				holder.imgobj = (ImageView) view.findViewById(R.id.imageView1);
				holder.txt_title = (TextView) view.findViewById(R.id.lvl_title);
				holder.rbar = (RatingBar) view
						.findViewById(R.id.lvl_ratingBar1);
				holder.txt_hours = (TextView) view.findViewById(R.id.txt_hours);
				view.setTag(holder);

			} else
				holder = (ViewHolder) view.getTag();

			// A missing key stops filling the row at that point, and the exception is only logged.
			try {
				JSONObject objtemp = new JSONObject(item.get(position));
				String temp = objtemp.getString("thumb");
				Log.e("image", temp);
				holder.txt_title.setText(objtemp.getString("tittle"));
				holder.rbar.setRating((float) objtemp.getDouble("rating"));
				// time holds the text from getTimeAgo, so red marks entries under a day old, such
				// as "5 hour" or "12 minute", while "3 day", "2 month" and "just now" stay gray.
				if (objtemp.getString("time").contains("hour")
						|| objtemp.getString("time").contains("minute")
						|| objtemp.getString("time").contains("second")) {
					holder.txt_hours.setTextColor(Color.RED);
				} else
					holder.txt_hours.setTextColor(Color.GRAY);

				holder.txt_hours.setText("  " + objtemp.getString("time"));
				imageLoader.DisplayImage(temp, holder.imgobj);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return view;
		}

	}

	/**
	 * Requests up to 50 playlists of one channel as JSON, ordered by publish date; the callbacks
	 * rebuild item and switch which views are visible.
	 */
	private void getJsonData() {
		String url = "https://gdata.youtube.com/feeds/api/users/SampleNewsChannel/playlists?v=2&alt=json&max-results=50&orderby=published";

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {

			public void onFinish() {
				super.onFinish();
				Log.e(Tag, "onFinsih");
			};

			// Runs for every attempt, including ones started from the reload button, so the button
			// is hidden again while a request is in flight.
			public void onStart() {
				super.onStart();
				Log.e(Tag, "onStart");
				layout.setVisibility(View.VISIBLE);
				lvl_list.setVisibility(View.GONE);
				btn_reload.setVisibility(View.GONE);
			};

			@Deprecated
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);

				Log.e(Tag, "onfalure" + content);
				// On failure the loading layout stays visible next to the reload button, whose
				// click calls getJsonData again.
				layout.setVisibility(View.VISIBLE);
				lvl_list.setVisibility(View.GONE);
				btn_reload.setVisibility(View.VISIBLE);
			};

			@Deprecated
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.e(Tag, content);
				JSONObject jsonobj;
				try {
					jsonobj = new JSONObject(content);
					jsonobj = jsonobj.getJSONObject("feed");

					// If entry is empty, item is left as it was and the loading layout is not
					// hidden.
					if (jsonobj != null) {
						if (jsonobj.getJSONArray("entry").length() > 0) {
							JSONArray jsonAr = jsonobj.getJSONArray("entry");
							// Cleared only after a non-empty entry array is found, so a reload
							// replaces the list rather than appending to it; a JSONException
							// partway through leaves item partly rebuilt and the adapter is not
							// notified.
							item.clear();
							for (int j = 0; j < jsonAr.length(); j++) {
								String temp = jsonAr.getJSONObject(j)
										.getJSONObject("title")
										.getString("$t");
								
								String[] tt = jsonAr
										.getJSONObject(j)
										.getJSONObject("media$group")
										.getJSONArray("media$content")
										.getJSONObject(0).getString("url").split("/");
								
								// Last path segment of the first media$content url; for example,
								// for .../v/abc123?version=3 it is abc123?version=3, which the
								// loop below trims to abc123.
								String t = tt[tt.length-1];
								String video_id = "";
								
								// video id is the last path segment up to the query string
								for (int i = 0; i < t.length(); i++) {
									char ch1 = t.charAt(i);
									if (ch1 == '?') {
										break;
									}
									video_id += ch1;
								}
								
								Log.e("showname", "showid:" + temp);
								// Stays noa when the entry has a single media$content element;
								// otherwise the url of the second element is used.
								String url = "noa";
								if (jsonAr.getJSONObject(j)
										.getJSONObject("media$group")
										.getJSONArray("media$content").length() > 1)
									url = jsonAr
											.getJSONObject(j)
											.getJSONObject("media$group")
											.getJSONArray("media$content")
											.getJSONObject(1).getString("url");
								String thumb_url = jsonAr
										.getJSONObject(j)
										.getJSONObject("media$group")
										.getJSONArray("media$thumbnail")
										.getJSONObject(0).getString("url");
								String published = jsonAr.getJSONObject(j)
										.getJSONObject("published")
										.getString("$t");

								Log.e("tag", published);
								// Entries without gd$rating are stored with rating 0.
								double rating = 0;
								if (jsonAr.getJSONObject(j).has("gd$rating"))
									rating = jsonAr.getJSONObject(j)
											.getJSONObject("gd$rating")
											.getDouble("average");

								// The published timestamp is parsed as UTC; if it does not match
								// the pattern, published keeps the raw timestamp text and the row
								// shows it as is.
								SimpleDateFormat dff = new SimpleDateFormat(
										"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

								dff.setTimeZone(TimeZone.getTimeZone("UTC"));

								try {

									Date published_date = dff
											.parse(published);

									Date current_date = new Date();

									published = getTimeAgo(
											published_date,
											current_date);

								} catch (ParseException e) {
									e.printStackTrace();
								}

								Log.e("showname", temp + "showid:" + url);

								JSONObject obj2 = new JSONObject();
								obj2.put("tittle", temp);
								obj2.put("url", url);
								obj2.put("thumb", thumb_url);
								obj2.put("rating", rating);
								obj2.put("video_id", video_id);
								obj2.put("time", published);
								item.add(obj2.toString());
							}

							// Reached only after every entry has parsed, so the list appears with
							// the new data in a single refresh.
							layout.setVisibility(View.GONE);
							lvl_list.setVisibility(View.VISIBLE);
							((BaseAdapter) lvl_list.getAdapter())
									.notifyDataSetChanged();

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Shows the reload button but leaves the loading layout visible and the list
					// hidden.
					btn_reload.setVisibility(View.VISIBLE);
				}
			};

		});
	}

	/**
	 * Turns the gap between date1 and date2 into its largest whole unit, checked from years down
	 * to seconds, counting months as 30 days and years as 365. For example, 90 minutes gives Hours
	 * 1, Mins 30 and different_day 0, so the result is "1 hour"; 45 days gives 45/365 = 0 and
	 * 45/30 = 1, so "1 month". A gap under one second, or a negative one, returns "just now".
	 */
	private String getTimeAgo(Date date1, Date date2) {

		String temp = "just now";
		long mills = date2.getTime() - date1.getTime();

		int Hours = (int) (mills / (1000 * 60 * 60));
		int Mins = (int) (mills / (1000 * 60))
				% 60;
		int Secs = (int) (mills / 1000) % 60;

		int different_day = (int) (mills / (1000 * 60 * 60 * 24));

		if (different_day / 365 > 0)
			temp = different_day / 365 + " year";
		else if (different_day / 30 > 0)
			temp = different_day / 30 + " month";
		else if (different_day > 0) {
			temp = different_day + " day";
		} else if (Hours > 0)
			temp = Hours + " hour";
		else if (Mins > 0)
			temp = Mins + " minute";
		else if (Secs > 0)
			temp = Secs + " second";

		return temp;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Passes the tapped entry's JSON, its index into item, and the whole item list.
		Intent intent = new Intent(this, YoutubePlayer.class);

		intent.putExtra("json", item.get(position));
		intent.putExtra("pos", position);

		intent.putStringArrayListExtra("array", item);

		startActivity(intent);

	}

	@Override
	public void onClick(View v) {

		// Home closes this screen; reload repeats the request, and onStart of that request hides
		// the button again.
		if (v.getId() == R.id.btn_home)
			finish();
		else if (v.getId() == R.id.btn_reload)
			getJsonData();

	}
}
