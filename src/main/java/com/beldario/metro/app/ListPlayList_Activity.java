/*
 * Reads tab names from DataBaseHelper and shows one fragment per name in a ViewPager. The first
 * tab gets SuperAwesomeCardFragment1, and every other tab gets a PlaylistFragment that loads its
 * rows from the same database. A row tap packs that playlist's fields into JSON and starts
 * ListVideos_Activity1 with it.
 */
package com.beldario.metro.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.metro.app.utils.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tabs of stored playlists: "Recent" uploads, "News" playlists, then one tab a year. A playlist
 * row opens its videos.
 */
public class ListPlayList_Activity extends FragmentActivity {
	private ArrayList<String> titles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listplaylist);
		DataBaseHelper db = new DataBaseHelper(getApplicationContext());
		titles = db.getTabsyearsptnews();
		// A null list from the database becomes empty, so the adapter shows no tabs instead of
		// failing on size.
		if (titles == null) {
			titles = new ArrayList<String>();
		}
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new TabsAdapter());
	}

	public class TabsAdapter extends FragmentPagerAdapter {
		public TabsAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// A position past the list gets a null title instead of an index error.
			return position < titles.size() ? titles.get(position) : null;
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 always gets the card fragment whatever its title; every other position
			// passes its title under "item" for PlaylistFragment to query.
			if (position == 0) {
				return SuperAwesomeCardFragment1.newInstance(position, titles.get(position));
			}
			PlaylistFragment f = new PlaylistFragment();
			Bundle b = new Bundle();
			b.putString("item", titles.get(position));
			f.setArguments(b);
			return f;
		}
	}

	/** The playlists of the "News" tab or of one year. */
	public static class PlaylistFragment extends Fragment implements AdapterView.OnItemClickListener {
		private ArrayList<JSONObject> rows;
		private ImageLoader imageLoader;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			DataBaseHelper db = new DataBaseHelper(getActivity().getApplicationContext());
			String name = getArguments().getString("item");
			// The title "News" selects the news playlists; any other title, such as a year, is the
			// key passed to getplaylist.
			rows = name.equals("News") ? db.getplaylistnews() : db.getplaylist(name);
			if (rows == null) {
				rows = new ArrayList<JSONObject>();
			}
			imageLoader = new ImageLoader(getActivity());
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.playlistview, container, false);
			ListView list = (ListView) v.findViewById(R.id.lvl_listview);
			list.setAdapter(new RowsAdapter());
			list.setOnItemClickListener(this);
			return v;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Copies four fields of the tapped row under the names the video list is given:
			// summary to description, thumbnail1 to image_url, playlistId to channel_id and title
			// to pgm_name.
			JSONObject row = rows.get(position);
			JSONObject data = new JSONObject();
			// Keys are copied in order, so a missing key stops the copy there, and the activity
			// still starts with the fields put so far.
			try {
				data.put("description", row.getString("summary"));
				data.put("image_url", row.getString("thumbnail1"));
				data.put("channel_id", row.getString("playlistId"));
				data.put("pgm_name", row.getString("title"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(getActivity(), ListVideos_Activity1.class);
			// The whole JSON travels as one string extra named data.
			intent.putExtra("data", data.toString());
			startActivity(intent);
		}

		/**
		 * Lists the fragment's rows, with each position doubling as its id.
		 */
		private class RowsAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				return rows.size();
			}

			@Override
			public Object getItem(int position) {
				return rows.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				// The rating bar is hidden only when a row is inflated; a recycled row already has
				// it hidden.
				if (v == null) {
					v = getActivity().getLayoutInflater().inflate(R.layout.galleryframe, parent, false);
					v.findViewById(R.id.lvl_ratingBar1).setVisibility(View.GONE);
				}
				JSONObject row = rows.get(position);
				try {
					((TextView) v.findViewById(R.id.lvl_title)).setText(row.getString("title"));
					((TextView) v.findViewById(R.id.txt_hours)).setText(row.getString("time"));
					// The row shows thumbnail0, while a tap passes thumbnail1 on as image_url.
					imageLoader.DisplayImage(row.getString("thumbnail0"), (ImageView) v.findViewById(R.id.imageView1));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return v;
			}
		}
	}
}
