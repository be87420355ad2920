/*
 * Downloads one page of a channel's playlist feed as JSON, stores each entry as a row of the
 * ptnews table through DataBaseHelper, and reports the outcome with a YouTube_LOADED broadcast.
 * onCreate opens the helper, onHandleIntent writes through it, and onDestroy closes it, so the
 * database lives as long as the service. The intent picks the page: a "start-index" extra selects
 * that offset, a "date" extra instead filters to entries updated at or after it, and with neither
 * the first page is fetched. downloadUrl returns the body or the marker "error", which decides
 * both the single retry and which broadcast is sent.
 */
package com.beldario.metro.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class PickDataYoutube extends IntentService {

	private  String Tag="PickDataYoutube";
	private DataBaseHelper db;
	/**
	 * Attempt counter for the current intent; it is set to 1 before every first download, so no
	 * value carries over between intents.
	 */
	private int number_attempt=0;
	
	public PickDataYoutube() {
		super("PickDataYoutube");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2){
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		}

		String feedUrl="https://gdata.youtube.com/feeds/api/users/PTTVOnlineNews/playlists?v=2&alt=json&start-index=1&max-results=50&orderby=updated&fields=openSearch:totalResults,openSearch:startIndex,openSearch:itemsPerPage,entry(title,updated,summary,yt:playlistId,media:group(media:thumbnail))";
		if(intent.hasExtra("start-index")){
			feedUrl="https://gdata.youtube.com/feeds/api/users/PTTVOnlineNews/playlists?v=2&alt=json&start-index="+intent.getIntExtra("start-index", 1)+"&max-results=50&orderby=updated&fields=openSearch:totalResults,openSearch:startIndex,openSearch:itemsPerPage,entry(title,updated,summary,yt:playlistId,media:group(media:thumbnail))";
		}else if(intent.hasExtra("date")){
			feedUrl="https://gdata.youtube.com/feeds/api/users/PTTVOnlineNews/playlists?v=2&alt=json&max-results=50&orderby=updated&fields=openSearch:totalResults,openSearch:startIndex,openSearch:itemsPerPage,";
			try {
				// Only the bracketed filter expression is URL-encoded; the field list before and
				// after it is appended as is, and the date extra ends up inside single quotes
				// within that expression.
				feedUrl+=URLEncoder.encode("entry[xs:dateTime(updated) >= xs:dateTime('"+intent.getStringExtra("date")+"')]",
						"utf-8");
				feedUrl+="(title,updated,summary,yt:playlistId,media:group(media:thumbnail))";
				Log.e(Tag,"startIndex:"+feedUrl);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}   
		}
		String response="error";
		try {
			// downloadUrl catches its own failures and returns "error", so an IOException here can
			// only come from closing the stream; either way response stays "error" and the retry
			// below runs.
			number_attempt=1;
			response=downloadUrl(feedUrl);
		} catch (IOException e) {
		}
		// retry once when the first download failed
		if(number_attempt==1&&response.equalsIgnoreCase("error")){
			try {
				number_attempt=2;
				response=downloadUrl(feedUrl);
			} catch (IOException e) {
			}
		}

		if(!response.equalsIgnoreCase("error")){
			try {
				JSONObject obj=new JSONObject(response);
				if(obj!=null){
					if(obj.has("feed")){
						// Both counters are read before the entry array, so a page without an
						// "entry" key still broadcasts them, with entry reported as 0.
						int totalresult=obj.getJSONObject("feed").getJSONObject("openSearch$totalResults").getInt("$t");
						int startIndex=obj.getJSONObject("feed").getJSONObject("openSearch$startIndex").getInt("$t");
						int entryCount=0;
						if(obj.getJSONObject("feed").has("entry")){
							JSONArray entry=obj.getJSONObject("feed").getJSONArray("entry");
							entryCount=entry.length();
							// A page with fewer than 47 entries reports an entry count of 0,
							// although every entry is still stored; a full page of 50 reports 50.
							if(entryCount<47){
								entryCount=0;
							}
							SimpleDateFormat curFormater1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); 
							Log.e(Tag,"startIndex:"+totalresult+"startIndex:"+startIndex+"entry:"+entry.length());
							for(int i=0;i<entry.length();i++){
								Calendar c=Calendar.getInstance();
								// DateFormat.parse reads only as much of the "updated" text as the
								// pattern covers, so anything after the seconds is ignored and the
								// time is read in the device's default zone.
								c.setTime(curFormater1.parse(entry.getJSONObject(i).getJSONObject("updated").getString("$t")));
								String updated=new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(c.getTime());
								// Single quotes are doubled in every value because the statement
								// is built by concatenating values into single-quoted SQL
								// literals.
								String playlistId=entry.getJSONObject(i).getJSONObject("yt$playlistId").getString("$t").replaceAll("'", "''");
								String title=entry.getJSONObject(i).getJSONObject("title").getString("$t").replaceAll("'", "''");
								String summary=entry.getJSONObject(i).getJSONObject("summary").getString("$t");
								summary=summary.replaceAll("'","''");
								String thumburl="nodata";
								String url="no data";
								if(entry.getJSONObject(i).getJSONObject("media$group").has("media$thumbnail")){
									// Thumbnail 0 goes to thumbnail0 and thumbnail 1 to
									// thumbnail1; a list holding only one thumbnail throws
									// JSONException, which abandons the rest of the page and sends
									// the error broadcast.
									thumburl=entry.getJSONObject(i).getJSONObject("media$group").getJSONArray("media$thumbnail").getJSONObject(0).getString("url").replaceAll("'", "''");
									url=entry.getJSONObject(i).getJSONObject("media$group").getJSONArray("media$thumbnail").getJSONObject(1).getString("url").replaceAll("'", "''");
								}
								Log.e(Tag,"title"+entry.getJSONObject(i).getJSONObject("title").getString("$t")+"year"+updated);
								// Each row keeps the raw feed timestamp in lupdated, the
								// yyyy-MM-dd-HH:mm:ss form in updated and the calendar year in
								// years; INSERT OR REPLACE overwrites an existing row on a key
								// conflict.
								String sql="INSERT OR REPLACE INTO ptnews(playlistId,thumbnail0,thumbnail1,title,lupdated,updated,summary,years) VALUES ('"+playlistId+"','"+thumburl+"','"+url+"','"+title+"','"+
										entry.getJSONObject(i).getJSONObject("updated").getString("$t").replaceAll("'", "''")+"','"+updated+
										"','"+summary+"','"+c.get(Calendar.YEAR)+"')";
								db.setPageInserted(sql);
							}
						}
						Intent broadcastIntent=new Intent();
						broadcastIntent.setAction("com.beldario.metro.app.intent.action.YouTube_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("record", "completerd");
						JSONObject result=new JSONObject();
						result.put("totalresult", totalresult);
						result.put("startIndex", startIndex);
						result.put("entry", entryCount);
						broadcastIntent.putExtra("data",result.toString());
						sendBroadcast(broadcastIntent);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				db.closeDB();
				Intent broadcastIntent=new Intent();
				broadcastIntent.setAction("com.beldario.metro.app.intent.action.YouTube_LOADED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("record", "error");
				sendBroadcast(broadcastIntent);
			}catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			Intent broadcastIntent=new Intent();
			broadcastIntent.setAction("com.beldario.metro.app.intent.action.YouTube_LOADED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("record", "error");
			sendBroadcast(broadcastIntent);
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		db=new DataBaseHelper(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(Tag,"onDestroy");
		db.closeDB();
	}

	/**
	 * Returns the whole body, or "error" if opening, connecting or reading throws. Lines are
	 * joined without separators, which leaves JSON intact because line breaks there are only
	 * whitespace.
	 */
	private String downloadUrl(String strUrl) throws IOException{
		String data = "error";
		Log.d("Exception while fetching data", strUrl);
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);

			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.connect();

			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

			StringBuffer sb = new StringBuffer();

			String line = "";
			while( ( line = br.readLine()) != null){
				sb.append(line);
			}
			data = sb.toString();
			br.close();


		} catch (Exception e) {
			Log.d("Exception while fetching data", e.toString());
		} finally {
			// The finally block releases the stream and connection on failure too; only an
			// IOException from close() reaches the caller.
			if(iStream != null){
				iStream.close();
			}
			if(urlConnection != null){
				urlConnection.disconnect();
			}
		}
		Log.d("Exception while fetching data", data);
		return data;
	}
}
