/*
 * Shows a list of recent videos and refreshes it from a YouTube GData JSON feed. onCreate loads
 * the cached list from DataBaseHelper and builds a feed URL, which is filtered to newer entries
 * once a last-update time is stored. If a connection exists, it fetches that URL asynchronously.
 * onSuccess writes each feed entry into the ptVedios table and then reloads the list from the
 * database. onCreateView binds the shared item list to ListviewAdapter, which parses each element
 * as a JSON string, and onItemClick hands the whole list and the tapped index to YoutubePlayer.
 */
package com.beldario.metro.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.beldario.metro.app.utils.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperAwesomeCardFragment1 extends Fragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Opened in onCreate, used by the network callback and closed in onDestroy.
	 */
	private DataBaseHelper db;
	private static final String ARG_POSITION = "position";
	private int position;
	private String name;
	public ImageLoader imageLoader;
	/**
	 * JSON strings shared by reference with the adapter and the player intent, so once the adapter
	 * exists the list must be changed in place, not replaced.
	 */
	public ArrayList<String> item;
	/**
	 * Stays null until onCreateView runs, which the network callback checks before refreshing.
	 */
	public ListView lvl_playlist;

	/**
	 * Values go into the argument bundle rather than fields so they are restored when the
	 * framework recreates the fragment.
	 */
	public static SuperAwesomeCardFragment1 newInstance(int position,
			String item) {
		SuperAwesomeCardFragment1 f = new SuperAwesomeCardFragment1();
		Bundle b = new Bundle();
		b.putString("item", item);
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = new DataBaseHelper(getActivity().getApplicationContext());
		position = getArguments().getInt(ARG_POSITION);
		name = getArguments().getString("item");
		imageLoader = new ImageLoader(getActivity());
		// The stored list is read first so the view can show cached videos before the network
		// answers.
		item = db.getVideoList("recent");
		String feedUrl;
		String lastUpdated = db.getLastVideoList("recent");
		// A null result means nothing is stored for the tag, so the whole feed is requested
		// instead of only newer entries.
		if (lastUpdated == null) {
			feedUrl = "https://gdata.youtube.com/feeds/api/users/myKnNRH0wH-r8I-ceP-dsg/uploads?&max-results=50&alt=json&time=today&fields=updated,entry(id,title,updated,media:group(media:content,media:description,media:thumbnail))";

		} else {
			Log.e("date", lastUpdated);
			feedUrl = "https://gdata.youtube.com/feeds/api/users/myKnNRH0wH-r8I-ceP-dsg/uploads?&max-results=50&alt=json&time=today"
					+ "&fields=updated,";
			try {
				// only fetch entries updated since the last stored video
				String filter = "entry[xs:dateTime(updated) >= xs:dateTime('"
						+ lastUpdated + "')]";
				// Only the filter expression is URL-encoded because it holds brackets, quotes and
				// spaces. If encoding throws, feedUrl keeps only the prefix ending in
				// "&fields=updated,".
				filter = URLEncoder.encode(filter, "utf-8");
				feedUrl = feedUrl + filter;
				feedUrl = feedUrl
						+ "(id,title,updated,media:group(media:content,media:description,media:thumbnail))";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		Log.e(feedUrl, "startIndex:" + feedUrl);
		ConnectionDetector cd = new ConnectionDetector(getActivity()
				.getApplicationContext());
		// Without a connection only a toast is shown and the list keeps its cached contents.
		if (cd.isConnectingToInternet()) {
			AsyncHttpClient client = new AsyncHttpClient();
			// The callback runs after onCreate returns, so it may arrive before or after
			// onCreateView has created the list view.
			client.get(feedUrl, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();

				}

				@Override
				@Deprecated
				public void onSuccess(String content) {
					super.onSuccess(content);
					Log.e("tttt", content);
					try {
						JSONObject jsonobj = new JSONObject(content);
						jsonobj = jsonobj.getJSONObject("feed");
						// getJSONArray throws JSONException when the feed has no "entry" key; that
						// is caught below, so an empty result leaves the list untouched.
						if (jsonobj != null
								&& jsonobj.getJSONArray("entry").length() > 0) {
							JSONArray jsonAr = jsonobj.getJSONArray("entry");
							SimpleDateFormat curFormater = new SimpleDateFormat(
									"yyyy-MM-dd'T'HH:mm:ss");
							for (int i = 0; i < jsonAr.length(); i++) {
								String title = jsonAr.getJSONObject(i)
										.getJSONObject("title").getString("$t");
								// Single quotes are doubled so the title can sit inside an SQL
								// string literal.
								title = title.replaceAll("'", "''");
								String published = jsonAr.getJSONObject(i)
										.getJSONObject("updated")
										.getString("$t");

								// The last path segment of the first media content URL is cut at
								// the first '?'; for example, a segment "abc?version=3" yields the
								// id "abc".
								String[] tt = jsonAr.getJSONObject(i)
										.getJSONObject("media$group")
										.getJSONArray("media$content")
										.getJSONObject(0).getString("url")
										.split("/");
								// video id is the last path segment without the query
								String t = tt[tt.length - 1];
								String video_id = "";
								for (int j = 0; j < t.length(); j++) {
									char c1 = t.charAt(j);
									if (c1 == '?') {
										break;
									}
									video_id += c1;
								}
								Calendar c = Calendar.getInstance();
								// curFormater parses only the leading seconds-precision part in
								// the default time zone and ignores the rest; a ParseException
								// ends the loop for all remaining entries.
								c.setTime(curFormater.parse(published));
								// Builds year-month-day-hour:minute:second with no zero padding
								// and the zero-based month shifted to start at 1.
								String updated = c.get(Calendar.YEAR)
										+ "-"
										+ (c.get(Calendar.MONTH) + 1)
										+ "-"
										+ c.get(Calendar.DAY_OF_MONTH)
										+ "-"
										+ c.get(Calendar.HOUR_OF_DAY)
										+ ":"
										+ c.get(Calendar.MINUTE)
										+ ":"
										+ c.get(Calendar.SECOND);
								// Takes the second thumbnail; an entry with fewer than two throws
								// JSONException, which stops the loop and skips the list refresh.
								String thumb = jsonAr.getJSONObject(i)
										.getJSONObject("media$group")
										.getJSONArray("media$thumbnail")
										.getJSONObject(1).getString("url");
								JSONObject obj = new JSONObject();
								// INSERT OR REPLACE makes a re-fetched entry overwrite a row that
								// conflicts with it instead of failing, and the timestamp column
								// gets epoch milliseconds from the local-zone parse.
								String sql = "INSERT OR REPLACE INTO ptVedios(vedio_id,title,tag,lupdated,updated,thumbnail,timestamp) VALUES ('"
										+ video_id.replaceAll("'", "''")
										+ "',"
										+ "'"
										+ title
										+ "',"
										+ "'recent'," + "'" + published.replaceAll("'", "''") + "',"
										+ "'" + updated + "'," + "'" + thumb.replaceAll("'", "''")
										+ "'," + curFormater.parse(published).getTime()
										+ ")";
								Log.e("date insert", sql);
								db.setPageInserted(sql);

								// This stricter UTC pattern needs milliseconds and a trailing Z;
								// if parsing fails, published keeps the raw feed string.
								SimpleDateFormat curFormater1 = new SimpleDateFormat(
										"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
								curFormater1.setTimeZone(TimeZone
										.getTimeZone("UTC"));
								java.util.Date date1;
								try {
									date1 = curFormater1.parse(published);
									java.util.Date date2 = new Date();
									published = getTimeAgo(date1, date2);
								} catch (ParseException e) {
									e.printStackTrace();
								}

								obj.put("tittle", title);
								obj.put("thumb", thumb);
								obj.put("video_id", video_id);
								obj.put("time", published);
							}
							// Refilling the adapter's own list and notifying it updates the
							// visible rows; before the view exists, replacing the field is enough
							// because onCreateView reads it later.
							if(lvl_playlist != null)
							{
								item.clear();
								item.addAll(db.getVideoList("recent"));
								((BaseAdapter) lvl_playlist.getAdapter())
								.notifyDataSetChanged();
							}else{
								item = db.getVideoList("recent");
							}
							

						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}

				// Splits the gap into whole days, hours, minutes and seconds and reports only the
				// largest nonzero unit. For example, 90,061,000 ms gives 1 day, 1 hour, 1 minute,
				// 1 second, so the result is "1 day". A zero or negative gap leaves "just now".
				private String getTimeAgo(Date date1, Date date2) {
					String temp = "just now";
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
					long elapsedSeconds = different % minutesInMilli / 1000;

					// A year counts as 365 days and a month as 30 days: 400 days gives "1 year"
					// and 65 days gives "2 months".
					if (elapsedDays / 365 > 0) {
						if (elapsedDays / 365 > 1) {
							temp = (elapsedDays / 365) + " years";
						} else {
							temp = (elapsedDays / 365) + " year";
						}
					} else if (elapsedDays / 30 > 0) {

						if (elapsedDays / 30 > 1) {
							temp = (elapsedDays / 30) + " months";
						} else {
							temp = (elapsedDays / 30) + " month";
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
		} else {
			((SystemClass) getActivity().getApplicationContext())
					.toastSetText("  NO Internet Connection...    ");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.playlistview, container, false);

		lvl_playlist = (ListView) v.findViewById(R.id.lvl_listview);
		// The adapter receives the same list object that the network callback later refills.
		lvl_playlist.setAdapter(new ListviewAdapter(item, getActivity()));
		lvl_playlist.setOnItemClickListener(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// The inflated layout is wrapped in a FrameLayout that fills its parent, and that wrapper
		// is what the fragment returns.
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);
		fl.addView(v);
		return fl;
	}

	/**
	 * Inner class so getView can use the fragment's imageLoader; each row is one JSON string with
	 * "tittle", "time" and "thumb" keys.
	 */
	public class ListviewAdapter extends BaseAdapter {

		private ArrayList<String> item;
		private FragmentActivity fragmentActivity;

		public ListviewAdapter(ArrayList<String> item,
				FragmentActivity playlist_Activity) {
			this.item = item;
			this.fragmentActivity = playlist_Activity;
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
			View v = convertView;
			ViewHolder holder;
			// A new row view is inflated only when none is recycled, and the holder kept in the
			// view's tag avoids repeated findViewById calls.
			if (convertView == null) {
				v = fragmentActivity.getLayoutInflater().inflate(
						R.layout.galleryframe, parent, false);
				holder = new ViewHolder();
				holder.imgobj = (ImageView) v.findViewById(R.id.imageView1);
				holder.txt_title = (TextView) v.findViewById(R.id.lvl_title);
				holder.rbar = (RatingBar) v.findViewById(R.id.lvl_ratingBar1);
				holder.rbar.setVisibility(View.GONE);
				holder.txt_hours = (TextView) v.findViewById(R.id.txt_hours);
				v.setTag(holder);

			} else {
				holder = (ViewHolder) v.getTag();
			}
			try {
				// A missing key throws JSONException; on a recycled view the row then keeps the
				// previous item's text and image.
				JSONObject objtemp = new JSONObject(item.get(position));
				holder.data = objtemp.toString();
				holder.txt_title.setText(objtemp.getString("tittle"));
				holder.txt_hours.setText(objtemp.getString("time") + " ago");
				// recent items are highlighted in red
				if (objtemp.getString("time").contains("hour")
						|| objtemp.getString("time").contains("minute")
						|| objtemp.getString("time").contains("second")
						|| objtemp.getString("time").equals("1 day"))
					holder.txt_hours.setTextColor(Color.RED);
				else
					holder.txt_hours.setTextColor(Color.GRAY);
				imageLoader.DisplayImage(objtemp.getString("thumb"),
						holder.imgobj);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return v;
		}

	}

	private class ViewHolder {
		private String data;
		public ImageView imgobj;
		private TextView txt_title;
		private TextView txt_hours;
		private RatingBar rbar;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		db.closeDB();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The player receives the tapped item, its index and the whole list so it can queue the
		// list starting at that video.
		Intent intent = new Intent(getActivity(), YoutubePlayer.class);
		intent.putExtra("json", item.get(position));
		intent.putExtra("pos", position);
		intent.putStringArrayListExtra("array",
				item );
		startActivity(intent);
	}

}
