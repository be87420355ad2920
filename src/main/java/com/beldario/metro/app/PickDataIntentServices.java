/*
 * Downloads page records from the page_details address on a worker thread, stores each one in the
 * PageList table and announces the outcome with a broadcast. onHandleIntent builds the url,
 * optionally filtered by the updated extra, tries the download up to twice, and when success is
 * above zero writes one INSERT OR REPLACE per data row through DataBaseHelper. Every path ends
 * with a RECORD_LOADED broadcast whose record extra is completerd or error. The database helper is
 * opened in onCreate and closed in onDestroy.
 */
package com.beldario.metro.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class PickDataIntentServices extends IntentService {

	private String Tag = "PickDataIntentServices";
	private DataBaseHelper db;
	/**
	 * Records which download attempt is running; it is set back to 1 for each intent.
	 */
	private int number_attempt = 0;

	public PickDataIntentServices() {
		super("PickDataIntentServices");

	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.e(Tag, "onBind");
		return super.onBind(intent);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(Tag, "onCreate");

		db = new DataBaseHelper(getApplicationContext());

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.e(Tag, "onDestroy");
		db.closeDB();

	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Log.e(Tag, "onHandlerIntent");

		// From API 13 the thread policy is relaxed to permit everything before the network and
		// database work on this thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// With an updated extra such as 5, the request becomes page_details + ?updated=5.
		String url = "";
		if (intent.hasExtra("updated"))
			url = getApplicationContext().getString(R.string.page_details)
					+ "?updated=" + intent.getStringExtra("updated");
		else
			url = getApplicationContext().getString(R.string.page_details);

		// one retry if the first download fails
		String response = "error";
		try {
			number_attempt = 1;
			response = downloadUrl(url);

		} catch (IOException e1) {

		}
		// downloadUrl turns almost any failure into the string error, so the retry is decided by
		// the returned text; a body that is literally error also counts as a failure.
		if (number_attempt == 1) {
			if (response.equalsIgnoreCase("error")) {
				try {
					number_attempt = 2;
					response = downloadUrl(url);
				} catch (IOException e1) {

				}
			}
		}

		if (!response.equalsIgnoreCase("error")) {

			JSONObject obj;
			try {
				Log.e("response", response);

				obj = new JSONObject(response);
				if (obj != null) {

					// A success value of zero or less sends the error broadcast without touching
					// the table.
					if (obj.getInt("success") > 0) {
						JSONArray objarray = obj.getJSONArray("data");
						for (int j = 0; j < objarray.length(); j++) {
							JSONObject row = (JSONObject) objarray.get(j);

							// Values go straight into the SQL text: text fields double their
							// single quotes, while description replaces them with ^, and
							// local_name is always soon. INSERT OR REPLACE overwrites any row that
							// clashes with an existing key.
							String sql = "INSERT OR REPLACE INTO PageList (p_id,page_no,template,image_id,image_url,channel_id,pgm_name,local_name,description,updated) "
									+ "VALUES ("
									+ row.getInt("p_id")
									+ ","
									+ row.getInt("priority")
									+ ","
									+ row.getInt("template")
									+ ","
									+ row.getInt("image_no")
									+ ",'"
									+ row.getString("image_url").replace("'", "''")
									+ "','"
									+ row.getString("channel_id").replace("'", "''")
									+ "','"
									+ row.getString("program_name").replace("'", "''")
									+ "','soon','"
									+ row.getString("description").replace("'", "^")
									+ "','" + row.getString("updated").replace("'", "''") + "')";
							
							db.setPageInserted(sql);

						}

						// Receivers registered for this action with the default category get
						// record completerd after all rows are written.
						Intent broadcastIntent = new Intent();
						broadcastIntent
								.setAction("com.beldario.metro.app.intent.action.RECORD_LOADED");

						broadcastIntent
								.addCategory(Intent.CATEGORY_DEFAULT);

						broadcastIntent
								.putExtra("record", "completerd");

						sendBroadcast(broadcastIntent);
						
					}else{
						Intent broadcastIntent = new Intent();
						broadcastIntent
								.setAction("com.beldario.metro.app.intent.action.RECORD_LOADED");

						broadcastIntent
								.addCategory(Intent.CATEGORY_DEFAULT);

						broadcastIntent
								.putExtra("record", "error");

						sendBroadcast(broadcastIntent);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse error still reports error even though rows written before the failing
				// one remain stored.
				db.closeDB();
				Intent broadcastIntent = new Intent("com.beldario.metro.app.intent.action.RECORD_LOADED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("record", "error");
				sendBroadcast(broadcastIntent);
			}

		} else {

			Intent broadcastIntent = new Intent();
			broadcastIntent
					.setAction("com.beldario.metro.app.intent.action.RECORD_LOADED");

			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

			broadcastIntent.putExtra("record", "error");

			sendBroadcast(broadcastIntent);

		}

	}

	/**
	 * Reads the whole body line by line and joins the lines without separators, so line breaks are
	 * dropped. Any exception inside, including the IOException getInputStream raises for HTTP
	 * error statuses, yields error; only the close calls in the finally block can throw
	 * IOException.
	 */
	private String downloadUrl(String strUrl) throws IOException {
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);

			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.connect();

			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));

			StringBuffer sb = new StringBuffer();

			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			data = sb.toString();

			br.close();

		} catch (Exception e) {
			data = "error";
		} finally {
			if (iStream != null) {
				iStream.close();
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return data;
	}


}
