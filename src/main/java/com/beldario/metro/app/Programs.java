/*
 * Shows a broadcast schedule as an expandable list with one group per day and one child per
 * program, read from the "json_schedule" entry of the "ptplist" preferences. parseJson fills two
 * parallel lists, list_header with day name and date and list_child with that day's programs, and
 * the inner adapter reads both by group position. It runs once in onCreate and again on every
 * preference change, through a listener registered in onCreate and removed in onDestroy. Only one
 * group stays expanded at a time, and the first program of the first day opens PalyerActivity with
 * the "json" extra this activity received.
 */
package com.beldario.metro.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.metro.app.utils.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Programs extends Activity implements View.OnClickListener,ExpandableListView.OnGroupExpandListener,ExpandableListView.OnChildClickListener{
	private  List<String[]> list_header;
	private  List<JSONArray> list_child;
	private ExpandableListViewAdapter adapter;
	private ExpandableListView mELV_view;
	private SharedPreferences pt;
	private JSONObject object;
	private String sysDate=null;
	
	public ImageLoader imageLoader = new ImageLoader(this);
	/**
	 * Kept in a field because SharedPreferences holds registered listeners only weakly; it
	 * reparses on a change to any key, as long as "json_schedule" exists.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {   
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			if(prefs.contains("json_schedule")){
				try {
					parseJson(prefs.getString("json_schedule", ""));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.program);
		mELV_view=(ExpandableListView)findViewById(R.id.expandableListView1);
		// object stays null when the extra is missing or malformed; it is read only when the first
		// child is clicked.
		if(getIntent().hasExtra("json")){
			object=null;
			try {
				object=new JSONObject(getIntent().getStringExtra("json"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Button btn_back=(Button)findViewById(R.id.btn_pr_back);
		btn_back.setOnClickListener(this);
		list_header=new ArrayList<String[]>();
		list_child=new ArrayList<JSONArray>();
		adapter=new ExpandableListViewAdapter();
		mELV_view.setAdapter(adapter);
		pt=getApplicationContext().getSharedPreferences("ptplist", Context.MODE_PRIVATE);
		if(pt.contains("json_schedule")){
			try {
				parseJson(pt.getString("json_schedule", ""));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		pt.registerOnSharedPreferenceChangeListener(listener);
		Intent intent2=new Intent(this,DateServices2.class);
		startService(intent2);
		mELV_view.setOnGroupExpandListener(this);
		mELV_view.setOnChildClickListener(this);
	}

	/**
	 * Expects "system" as "dd-MM-yyyy HH:mm" and a "day" array whose items hold "day", "date" as
	 * "dd-MM-yyyy" and a "dayschedule" array of programs with "time" as "HH:mm-HH:mm". The lists
	 * are cleared only for a non-empty array, so an empty array or malformed JSON leaves the
	 * previous schedule on screen.
	 */
	private void parseJson(String string) throws ParseException {
		try {
			JSONObject obj=new JSONObject(string);
			if(obj!=null){
				sysDate=obj.getString("system");
				Log.e("tag", sysDate);
				SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy HH:mm");
				Date systemTime=sdf.parse(sysDate);
				JSONArray ary_obj=obj.getJSONArray("day");
				if(ary_obj!=null){
					if(ary_obj.length()>0){
						list_header.clear();
						list_child.clear();
						for(int i=0;i<ary_obj.length();i++){
							Log.e("tag", "day:"+ary_obj.getJSONObject(i).getString("day"));
							String[] temp=new String[2];
							temp[0]=ary_obj.getJSONObject(i).getString("day");
							temp[1]=ary_obj.getJSONObject(i).getString("date");
							list_header.add(temp);
							SimpleDateFormat sdf1=new SimpleDateFormat("dd-MM-yyyy");
							JSONArray schedule,remaining=new JSONArray();
							// for today keep only the programs not yet finished (and always the last one)
							if(systemTime.getDate()==sdf1.parse(ary_obj.getJSONObject(i).getString("date")).getDate()){
								Log.e("date", ary_obj.getJSONObject(i).getString("date"));
								schedule=ary_obj.getJSONObject(i).getJSONArray("dayschedule");
								SimpleDateFormat sdf2=new SimpleDateFormat("HH:mm");
								for(int j=0;j<schedule.length();j++){
									String[] times=schedule.getJSONObject(j).getString("time").split("-");
									Date start=sdf2.parse(times[0]);
									Date end=sdf2.parse(times[1]);
									Date now=sdf2.parse(""+systemTime.getHours()+":"+systemTime.getMinutes());
									// Start, end and now are all parsed with HH:mm, so they share
									// one base day and compare by clock time alone. With now at
									// 14:30, 13:00-14:00 is dropped, 14:00-15:00 is kept and
									// marked playing, and 15:00-16:00 is kept. A last slot such as
									// 23:00-00:00 has an end earlier than now and survives only
									// through the last-index rule.
									int k=end.compareTo(now);
									if(k<0){
										if(j==schedule.length()-1){
											if(start.compareTo(now)<=0&&end.compareTo(now)>=0){
												Log.e("tag",  "time:now playing");
												schedule.getJSONObject(j).put("play", true);
											}
											remaining.put(schedule.getJSONObject(j));
										}
									}else{
										if(start.compareTo(now)<=0&&end.compareTo(now)>=0){
											Log.e("tag",  "time:now playing");
											// "play" is written into the parsed object itself;
											// every parse builds fresh objects, so marks from an
											// earlier pass never carry over.
											schedule.getJSONObject(j).put("play", true);
										}
										remaining.put(schedule.getJSONObject(j));
									}
								}
								schedule=remaining;
							}else{
								schedule=ary_obj.getJSONObject(i).getJSONArray("dayschedule");
							}
							Log.e("tag", "time:"+schedule.length());
							list_child.add(schedule);
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pt.unregisterOnSharedPreferenceChangeListener(listener);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pr_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Group and child counts come straight from list_header and list_child, so the two lists must
	 * always have the same length.
	 */
	public class ExpandableListViewAdapter extends BaseExpandableListAdapter{
		@Override
		public int getGroupCount() {
			return list_header.size();
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			return list_child.get(groupPosition).length();
		}
		@Override
		public Object getGroup(int groupPosition) {
			// getGroup returns null and every child id is 0; the views read list_header and
			// getChild directly, and hasStableIds returning false keeps the list from relying on
			// these ids.
			return null;
		}
		@Override
		public JSONObject getChild(int groupPosition, int childPosition) {
			JSONObject k = null;
			try {
				k = list_child.get(groupPosition).getJSONObject(childPosition);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return k;
		}
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.list_group, null);
			}
			String[] temp=list_header.get(groupPosition);
			TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
			lblListHeader.setText(temp[0]);
			TextView lblListHeadername=(TextView)convertView.findViewById(R.id.txt_header_date);
			lblListHeadername.setText(temp[1]);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// The holder stored in the view's tag lets recycled rows skip the findViewById
			// lookups, which run only when a row is first inflated.
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.list_item, null);
				Childviewholder vh=new Childviewholder();
				vh.txt_name=(TextView)convertView.findViewById(R.id.lblListItem);
				vh.txt_time=(TextView)convertView.findViewById(R.id.txt_ttime);
				vh.img_thrum=(ImageView)convertView.findViewById(R.id.img_thumb);
				vh.txt_play=(TextView)convertView.findViewById(R.id.txt_playing);
				convertView.setTag(vh);
			}
			Childviewholder vh=(Childviewholder)convertView.getTag();
			JSONObject temp=getChild(groupPosition, childPosition);
			try {
				vh.txt_name.setText(temp.getString("program"));
				vh.txt_time.setText(temp.getString("time"));
				// Any "play" key shows the playing label, whatever its value; both branches set
				// visibility because a recycled row may still show the label from another program.
				if(temp.has("play")){
					Log.e("play", "::"+temp.getBoolean("play"));
					vh.txt_play.setVisibility(View.VISIBLE);
				}else{
					vh.txt_play.setVisibility(View.GONE);
				}
				imageLoader.DisplayImage(temp.getString("url"),vh.img_thrum);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		public class Childviewholder{
			TextView txt_name,txt_time,txt_play;
			ImageView img_thrum;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	/**
	 * Group expanded last, or -1 before any expansion; onGroupExpand collapses it so that at most
	 * one day stays open.
	 */
	private int pos=-1;
	@Override
	public void onGroupExpand(int groupPosition) {
		if(pos>-1){
			mELV_view.collapseGroup(pos);
		}
		pos=groupPosition;
	}
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,	int groupPosition, int childPosition, long id) {
		Log.e("program", "data"+groupPosition+"ss:"+childPosition);
		// Only the first program of the first group responds; when that group is today, this is
		// the first program parseJson kept. The activity finishes before starting the player, and
		// returning false leaves the click unconsumed.
		if(groupPosition==0&&childPosition==0){
			Intent intent=new Intent(this,PalyerActivity.class);
			finish();
			intent.putExtra("json", object.toString());
			startActivity(intent);
		}
		return false;
	}
}
