/*
 * Shows a scrollable list of videos for one program, with a header built from the launching
 * intent. The intent's "data" extra is a JSON string holding description, image_url, channel_id
 * and pgm_name. onCreate fills the header from it and, when online, requests the video feed for
 * that channel id. The async handler turns each feed entry into a small JSON string stored in
 * item, and the adapter reads those strings back to draw each row. Tapping a row opens the player
 * with that entry, its position and the whole list, and the database helper opened in onCreate is
 * closed in onDestroy.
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
import com.loopj.android.http.RequestParams;
import com.beldario.metro.app.utils.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListVideos_Activity1 extends Activity implements
		  AdapterView.OnItemClickListener, View.OnClickListener {

	private String Tag = "ListVideos_Activity";
	private RelativeLayout layout;

	/**
	 * Each element is one video as a JSON string with keys tittle, url, thumb, rating, video_id
	 * and time; the adapter and the player both read these keys, so they must stay in step.
	 */
	private ArrayList<String> item;
	private Button btn_reload;
	private ConnectivityManager cman;
	private DataBaseHelper db;
	private String pgmName;
	/**
	 * Holds the raw intent JSON until onCreate parses it, then is overwritten with the channel id,
	 * which the reload button passes back to getJsonData.
	 */
	private String data = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listofvideo);
		// Opened here and closed in onDestroy.
		db = new DataBaseHelper(getApplicationContext());
		cman = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		data = getIntent().getStringExtra("data");
		ImageView img_pro = (ImageView) findViewById(R.id.img_promo);
		String channel_id = null;
		JSONObject obj;

		item = new ArrayList<String>();
		Button btn_home = (Button) findViewById(R.id.btn_home);
		btn_home.setOnClickListener(this);
		TextView txt_1 = (TextView) findViewById(R.id.txt_desc);
		btn_reload = (Button) findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(this);
		btn_reload.setVisibility(View.GONE);
		lvl_list = (ListView) findViewById(R.id.listView1);
		// The adapter is attached while item is still empty, so no rows appear until onSuccess
		// fills item and calls notifyDataSetChanged.
		lvl_list.setAdapter(new GalleryImageAdapter());
		lvl_list.setOnItemClickListener(this);
		layout = (RelativeLayout) findViewById(R.id.loading1);

		try {
			obj = new JSONObject(data);
			if (obj != null) {
				txt_1.setText(obj.getString("description"));
				// imageLoader is a field initialized at its declaration, so it already exists when
				// onCreate runs.
				ListVideos_Activity1.this.imageLoader.DisplayImage(obj.getString("image_url"), img_pro);
				channel_id = obj.getString("channel_id");
				data = channel_id;
				pgmName = obj.getString("pgm_name");
			}

		} catch (JSONException e) {
			// A missing key stops the block at that key; if channel_id was never read it stays
			// null and the request below is skipped.
			e.printStackTrace();
		}

		// ### check connectivity###
		if (isOnLine() && channel_id != null) {
			getJsonData(data);
		} else {
			((SystemClass) getApplicationContext()).toastSetText("  NO Internet Connection...    ");
		}
	}

	/**
	 * Reads the Wi-Fi and mobile states through Util.getState and returns true when either one is
	 * CONNECTED.
	 */
	public boolean isOnLine() {
		boolean online = false;
		Log.e("tag", "online");

		// A network that is still connecting counts as offline.
		if (Util.getState(cman, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED
				|| Util.getState(cman, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED) {
			online = true;
		} else if (Util.getState(cman, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING) {
		} else if (Util.getState(cman, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING) {
		}

		return online;

	}

	// ###############################################
	private void getJsonData(String channelId) {
		RequestParams params = new RequestParams();
		Log.e("tag", channelId);
		params.put("max-results", "15");
		params.put("v", "2");
		params.put("alt", "json");
		String url;
		// Any channel id containing "news" goes to one fixed uploads feed. Every other id is
		// placed into the playlist path, with a fields filter that keeps only title, media group,
		// rating and publish time per entry.
		if (channelId.contains("news")) {
			url = "https://gdata.youtube.com/feeds/api/users/PTTVOnlineNews/uploads?max-results=50&v=2&alt=json&orderby=published";
		} else {
			url = "https://gdata.youtube.com/feeds/api/playlists/"
					+ channelId
					+ "?max-results=50&v=2&alt=json&orderby=published&fields=openSearch:totalResults,openSearch:startIndex,openSearch:itemsPerPage,entry(title,media:group(media:content,media:thumbnail),gd:rating,published)";
		}

		db.getLastVideoList(pgmName);
		
		// getJsonData returns before the response arrives; the handler methods below then switch
		// between the loading layout, the list and the reload button.
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
				Log.e(Tag, "onFinsih");
			}

			@Override
			public void onStart() {
				super.onStart();
				Log.e(Tag, "onStart");
				// While the request is pending, only the loading layout is visible.
				layout.setVisibility(View.VISIBLE);
				lvl_list.setVisibility(View.GONE);
				btn_reload.setVisibility(View.GONE);

			}

			@Override
			@Deprecated
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.e(Tag, "onfalure" + content);
				layout.setVisibility(View.VISIBLE);
				lvl_list.setVisibility(View.GONE);
				// On failure the list stays hidden and the reload button appears, so the user can
				// request the feed again through onClick.
				btn_reload.setVisibility(View.VISIBLE);

			}

			@Override
			@Deprecated
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.e(Tag, content);
				try {
					JSONObject jsonobj = new JSONObject(content);

					jsonobj = jsonobj.getJSONObject("feed");
					if (jsonobj != null) {
						// An empty entry array changes nothing, so the loading layout stays up. A
						// missing entry key throws and reaches the catch that shows the reload
						// button.
						if (jsonobj.getJSONArray("entry").length() > 0) {

							JSONArray jsonAr = jsonobj.getJSONArray("entry");
							// item is cleared only once a non-empty entry array is found, so a
							// reload replaces the list rather than appending to it.
							item.clear();

							for (int i = 0; i < jsonAr.length(); i++) {

								// ######showname#########
								String temp = jsonAr.getJSONObject(i).getJSONObject("title").getString("$t");
								temp = temp.replaceAll("'", "''");
								temp = temp.replaceAll("/", "-").trim();

								// ######thumppic & image#######
								String img[] = jsonAr.getJSONObject(i).getJSONObject("media$group").getJSONArray("media$content")
												.getJSONObject(0).getString("url").split("/");
								// The video id is the last path segment of the first media content
								// url, cut at the first '?'. For example, a url ending in
								// /abc123?version=3 gives abc123.
								String video_id = img[img.length - 1];
								String id = "";
								for (int j = 0; j < video_id.length(); j++) {
									char c = video_id.charAt(j);
									if (c == '?') {
										break;
									}
									id = id + c;
								}
								video_id = id;
								Log.e("showname", "showid:" + temp);

								// url keeps the string "noa" when the entry has a single media
								// content item; otherwise it takes the second item's url.
								String url = "noa";
								if (jsonAr.getJSONObject(i).getJSONObject("media$group")
										.getJSONArray("media$content").length() > 1) {
									url = jsonAr.getJSONObject(i).getJSONObject("media$group")
											.getJSONArray("media$content").getJSONObject(1).getString("url");
								}
								String thumb_url = jsonAr.getJSONObject(i).getJSONObject("media$group")
										.getJSONArray("media$thumbnail").getJSONObject(0).getString("url");

								// ########rating#################
								String published = jsonAr.getJSONObject(i).getJSONObject("published").getString("$t");
								// The raw timestamp is copied because published is overwritten
								// with the relative label below.
								String ttpublished = published;
								Log.e("tag", published);
								double rating = 0.0;
								// Entries without gd$rating get 0.0, which the row's rating bar
								// shows as empty.
								if (jsonAr.getJSONObject(i).has("gd$rating")) {
									rating = jsonAr.getJSONObject(i).getJSONObject("gd$rating").getDouble("average");
								}

								//######## time ###########
								SimpleDateFormat curFormater1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
								// The trailing 'Z' is matched as a literal character, so the
								// zone is set to UTC, which the 'Z' names.
								curFormater1.setTimeZone(TimeZone.getTimeZone("UTC"));

								try {
									// A timestamp that does not match the pattern throws
									// ParseException. That entry is left out of item and the loop
									// continues, so row positions can differ from feed positions.
									java.util.Date date1 = curFormater1.parse(published);
									java.util.Date date2 = new java.util.Date();
									published = getTimeAgo(date1, date2);
									Log.e("showname", temp + "showid:" + published);
									JSONObject obj = new JSONObject();
									obj.put("tittle", temp);
									obj.put("url", url);
									obj.put("thumb", thumb_url);
									obj.put("rating", rating);
									obj.put("video_id", video_id);
									obj.put("time", published);
									item.add(obj.toString());

									Calendar c = Calendar.getInstance();
									c.setTime(curFormater1.parse(ttpublished));

									String s = c.get(Calendar.YEAR)
											+ "-"
											+ c.get(Calendar.MONTH)
											+ "-"
											+ c.get(Calendar.DAY_OF_MONTH)
											+ "-"
											+ c.get(Calendar.HOUR_OF_DAY)
											+ ":"
											+ c.get(Calendar.MINUTE)
											+ ":"
											+ c.get(Calendar.SECOND);

								} catch (java.text.ParseException e) {
									e.printStackTrace();
								}

							}

							// Only a successful parse of a non-empty feed hides the loading layout
							// and shows the list.
							layout.setVisibility(View.GONE);
							lvl_list.setVisibility(View.VISIBLE);
							((BaseAdapter) lvl_list.getAdapter()).notifyDataSetChanged();
						}
					}
				} catch (JSONException e1) {
					// A malformed entry ends the whole loop. Entries added before it stay in item,
					// but the list is neither refreshed nor shown.
					e1.printStackTrace();
					btn_reload.setVisibility(View.VISIBLE);
				}

			}

			// Turns the age of a video into a coarse label, using 365-day years and 30-day months.
			// For example, 400 days gives "1 year" and 65 days gives 65/30 = "2 months". A
			// zero, negative or sub-second difference stays "just now".
			private String getTimeAgo(java.util.Date date1, java.util.Date date2) {
				String temp = "just now";
				// Days are split off first, and the remainders give hours, minutes and seconds.
				// Only the largest non-zero unit is used, so 1 day 5 hours reads "1 day".
				long different = date2.getTime() - date1.getTime();

				long secondsInMilli = 1000;
				long minutesInMilli = secondsInMilli * 60;
				long hoursInMilli = minutesInMilli * 60;
				long daysInMilli = hoursInMilli * 24;

				long elapsedDays = different / daysInMilli;
				different = different % daysInMilli;

				long elapsedHours = different / hoursInMilli;
				different = different % hoursInMilli;

				long elapsedMinutes = different / minutesInMilli;
				different = different % minutesInMilli;

				long elapsedSeconds = different / secondsInMilli;

				// Years and months come from whole days only: 364 days gives 364/365 = 0 years,
				// then 364/30 = "12 months".
				if (elapsedDays / 365 > 0) {
					if (elapsedDays / 365 > 1) {
						temp = elapsedDays / 365 + " years";
					} else {
						temp = elapsedDays / 365 + " year";
					}

				} else if (elapsedDays / 30 > 0) {
					if (elapsedDays / 30 > 1) {
						temp = elapsedDays / 30 + " months";
					} else {
						temp = elapsedDays / 30 + " month";
					}

				} else if (elapsedDays > 0) {
					if (elapsedDays > 1) {
						temp = elapsedDays + " days";
					} else {
						temp = elapsedDays + " day";
					}

				} else if (elapsedHours > 0) {
					if (elapsedHours > 1) {
						temp = elapsedHours + " hours";
					} else {
						temp = elapsedHours + " hour";
					}

				} else if (elapsedMinutes > 0) {
					if (elapsedMinutes > 1) {
						temp = elapsedMinutes + " minutes";
					} else {
						temp = elapsedMinutes + " minute";
					}

				} else if (elapsedSeconds > 0) {
					if (elapsedSeconds > 1) {
						temp = elapsedSeconds + " seconds";
					} else {
						temp = elapsedSeconds + " second";
					}

				}
				return temp;
			}

		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The player receives the selected JSON string, its index and the full list, so position
		// indexes both the rows and the array passed along.
		Intent intent = new Intent(this, YoutubePlayer.class);
		intent.putExtra("json", item.get(position));
		intent.putExtra("pos", position);
		intent.putStringArrayListExtra("array", item);
		startActivity(intent);

	}

	// ############view holder######

	
	public class GalleryImageAdapter extends BaseAdapter {

	
		@Override
		public int getCount() {
			// The row count follows item directly, so each change to item needs
			// notifyDataSetChanged, as onSuccess does.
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

			View v = convertView;
			ViewHolder holder;
			// Rows are recycled. A frame is inflated and its views cached in a ViewHolder tag only
			// when convertView is null; otherwise the cached holder is reused.
			if (convertView == null) {
				v = getLayoutInflater()
						.inflate(R.layout.galleryframe, parent, false);
				holder = new ViewHolder();

				holder.imgobj = (ImageView) v.findViewById(R.id.imageView1);
				holder.txt_title = (TextView) v.findViewById(R.id.lvl_title);
				holder.rbar = (RatingBar) v.findViewById(R.id.lvl_ratingBar1);
				holder.txt_hours = (TextView) v.findViewById(R.id.txt_hours);
				v.setTag(holder);

			} else {
				holder = (ViewHolder) v.getTag();
			}
			try {

				JSONObject objtemp = new JSONObject(item.get(position));
				String temp = objtemp.getString("thumb");
				Log.e("image", temp);
				holder.txt_title.setText(objtemp.getString("tittle"));
				holder.rbar.setRating((float) objtemp.getDouble("rating"));

				// A label with hour, minute or second means less than a day old and is drawn red.
				// Day, month and year labels are gray, and so is "just now", which contains none
				// of these words.
				if (objtemp.getString("time").contains("hour")||objtemp.getString("time").contains("minute")||objtemp.getString("time").contains("second")) {
					holder.txt_hours.setTextColor(Color.RED);
				} else {
					holder.txt_hours.setTextColor(Color.GRAY);
				}
				holder.txt_hours.setText("  " + objtemp.getString("time"));

				// Thumbnails go through the same loader instance as the header image.
				ListVideos_Activity1.this.imageLoader.DisplayImage(temp, holder.imgobj);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return v;

		}

		private class ViewHolder {

			public ImageView imgobj;
			private TextView txt_title;
			private RatingBar rbar;
			private TextView txt_hours;

		}

	}

	// #################home##############

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_home) {
			finish();
		} else if (v.getId() == R.id.btn_reload) {
			// After onCreate, data holds the channel id, so reload repeats the same request, and
			// the handler's onStart hides this button again.
			getJsonData(data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the helper created in onCreate.
		db.closeDB();
	}

	private ListView lvl_list;
	/**
	 * Built with the activity as its context while the activity is constructed, before any
	 * lifecycle method runs.
	 */
	public ImageLoader imageLoader = new ImageLoader(this);

}
