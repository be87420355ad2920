/*
 * Runs the main screen: a swipeable pager of image-tile pages, a text ticker with a header line
 * and icon, and an interstitial ad gated by a click counter. onCreate starts the download,
 * page-record and video-feed services and registers broadcast receivers; their replies either
 * rebuild the page list from DataBaseHelper or parse a downloaded XML file into four ticker lists.
 * The pager adapter builds each page with one of five fixed GridLayout templates sized from the
 * screen metrics. Each tile's tag holds a JSON string that the shared click listener reads to pick
 * the next activity. The ticker runs on a main-thread Handler, and both it and the XML parsing
 * task touch the same four lists on that thread.
 */
package com.beldario.metro.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.ads.mediation.millennial.MillennialAdapterExtras;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalvario.MyScrollingTextView;
import com.zalvario.TickerView;
import com.beldario.metro.app.utils.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as its own page-change listener, for the indicator and the info button, and its own click
 * listener, for the info button. Tile clicks go through the separate clicklistener field.
 */
public class SecondActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener{
	private JazzyViewPager mJazzy;
	private Indicator mIndicator; 
	private DisplayMetrics metrics;
	
	/**
	 * Opened in onCreate and closed in onDestroy; every page template queries it through getPage.
	 */
	private DataBaseHelper db;
	private String tag="SecondActivity";
	private ProgressBar bar;
	private FileResponseReceiver fileReceiver;
	private RecordUpdated recordReceiver;
	private YoutubeUpdated youtubeReceiver;
	/**
	 * Page records, one ContentValues per pager page, read by the adapter through the "template"
	 * and "page_no" keys. setinitialization replaces this reference with whatever
	 * db.getPagesDetails returns.
	 */
	private ArrayList<ContentValues> item=null;
	
	private TextView txt_header;
	private ImageView img_header;
	
	
	private Button btn_info;
	private MyScrollingTextView txt_ticker;
	/**
	 * Position in the combined ticker sequence: breaking items first, then flash, news and
	 * scroll-band items. It goes back to 0 once it passes the combined size.
	 */
	private int ticker_count=0;
	
	/**
	 * Each of the four lists holds ArrayList<String> items whose element 0 is the header and whose
	 * remaining elements form the ticker body. SetTask refills them; tickerRunnable reads them.
	 */
	private ArrayList<ArrayList> newsitem;
	private ArrayList<ArrayList> breakitem;
	private ArrayList<ArrayList> flashitem;
	private ArrayList<ArrayList> distitem;
	
	private InterstitialAd interstitialAd; 
	private TickerView mticker;
	
	private CustomDialogClass exitDialog;
	private Typeface tf;
	
	
	 private SocialAuthAdapter adapter;

	
	
	
	/**
	 * Sum of the four ticker list sizes. The runnable calls it twice per tick to decide between
	 * showing an item and resetting. It needs onCreate to have allocated all four lists first.
	 */
	public  int getsizeofticker(){
		
		int size=flashitem.size()+newsitem.size()+breakitem.size()+distitem.size();
		
		Log.e("tag", ""+size);
		
		return size;
	}
	
	/**
	 * Shows one ticker item per run and reposts itself, so once started it keeps cycling until
	 * onDestroy removes the callbacks. Each run removes pending copies before posting, so at most
	 * one is queued.
	 */
	private Runnable tickerRunnable =new Runnable() {
		
		@Override
		public void run() {
			// With empty lists, or once the count reaches the total, the else branch resets the
			// count and polls again after 1.5 s.
			if(getsizeofticker()>0 && ticker_count<getsizeofticker()){
				
				StringBuilder builder=new StringBuilder();
				
				
				ArrayList<String> tickerItem=new ArrayList<String>();
				
				// The view is looked up the first time it is needed, and the typeface is applied
				// then.
				if( txt_ticker==null){
					
					txt_ticker=(MyScrollingTextView)findViewById(R.id.countdown_bar_no_text);
					txt_ticker.setTypeface(tf);
				}
				
				// breaking news first, then flash, updates and scroll band items
				if(breakitem.size()>0 && ticker_count<breakitem.size()){
					int pos=ticker_count%breakitem.size();
					 tickerItem=breakitem.get(pos);
					 img_header.setImageResource(R.drawable.m_news);
					 Log.e("ticker", "breakitem:"+ticker_count);
				}else if(flashitem.size()>0 && ticker_count<breakitem.size()+flashitem.size()){
					int pos=ticker_count%flashitem.size();
					 tickerItem=flashitem.get(pos);
					 img_header.setImageResource(R.drawable.v_news);
					 Log.e("ticker", "flashitem:"+ticker_count);
				}else if(newsitem.size()>0 && ticker_count<(newsitem.size()+breakitem.size()+flashitem.size())){
					int pos=ticker_count%newsitem.size();
					 tickerItem=newsitem.get(pos);
					 img_header.setImageResource(R.drawable.a_news);
					 Log.e("ticker", "newsitem:"+ticker_count+"t2:"+(newsitem.size()+breakitem.size()+flashitem.size()));
				}else if(distitem.size()>0 && ticker_count<(newsitem.size()+flashitem.size()+breakitem.size()+distitem.size())){
					int pos=ticker_count%distitem.size();
					 tickerItem=distitem.get(pos);
					 img_header.setImageResource(R.drawable.mavata_news);
					 Log.e("ticker", "distitem:"+ticker_count);
				}
				
				// Element 0 becomes the header text, and every later element is joined without a
				// separator into the ticker body.
				for (int i = 0; i < tickerItem.size(); i++) {
					
					
					if(i==0){
						txt_header.setText(TamilUtil.convertToTamil(1,tickerItem.get(i)));
					}else if(i==1){	
						builder.append(tickerItem.get(i));
					}else{
						builder.append(tickerItem.get(i));
					}
				}
				
				// The body goes through TamilUtil.convertToTamil with mode 1 before display, as
				// the header does. Both views use the asset typeface tf.
				String strConTscii=TamilUtil.convertToTamil(1,builder.toString());
		        
				// A fixed run of spaces is put in front of the converted body text.
				txt_ticker.setText("                                                  "+strConTscii);
				ticker_count++;
				tickerHandler.removeCallbacks(tickerRunnable);
				// The delay grows with the raw body length: a 30-character body waits 30*200+1500
				// = 7500 ms before the next item.
				tickerHandler.postDelayed(tickerRunnable, (builder.length()*200)+1500);
			}else{
				
				ticker_count=0;
				tickerHandler.removeCallbacks(tickerRunnable);
				tickerHandler.postDelayed(tickerRunnable, 1500);	
			}
		}
	};
	
	/**
	 * Created during construction with this activity as context, and shared by every template for
	 * asynchronous tile image loading.
	 */
	public ImageLoader imageLoader=new ImageLoader(this);
	/**
	 * Created in the field initializer, so it is bound to the thread constructing the activity.
	 * The ticker and SetTask both post through it.
	 */
	private Handler tickerHandler=new Handler();
	/**
	 * Ad gate, starting at 3. Some tile clicks raise it, and onResume shows the interstitial once
	 * it reaches 4 and then resets it to 0. The first counted click therefore makes the next
	 * resume eligible.
	 */
	private int counter=3;
	/**
	 * Order matters here. Metrics and the typeface are filled before any page or header view uses
	 * them. The page records are loaded before the adapter is attached. The ticker lists are
	 * allocated before any receiver can fill them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second);
		
		metrics=new DisplayMetrics();
		tf = Typeface.createFromAsset(getAssets(), "SaiVrishintscii.ttf");
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		db=new DataBaseHelper(getApplicationContext());
		bar=(ProgressBar)findViewById(R.id.progress1);
		
		mJazzy= (JazzyViewPager)findViewById(R.id.jazzyViewPager1);
		mJazzy.setTransitionEffect(JazzyViewPager.TransitionEffect.Stack);
		mIndicator = (Indicator) findViewById(R.id.indicator1);
		
		
		item=new ArrayList<ContentValues>();
		// Loads any page records already in the database so the pager can show them at once; when
		// there are some, the progress bar is hidden.
		setinitialization();
		mJazzy.setAdapter(new MainAdapter());
		mJazzy.setOnPageChangeListener(this);
		mIndicator.setViewFlow(mJazzy);
		
		// No ticker run is posted here; SetTask starts the first one after a download is parsed.
		flashitem=new ArrayList<ArrayList>();
		newsitem=new ArrayList<ArrayList>();
		breakitem=new ArrayList<ArrayList>();
		distitem=new ArrayList<ArrayList>();
		
		img_header=(ImageView)findViewById(R.id.img_header);
		btn_info=(Button)findViewById(R.id.btn_info);
		btn_info.setVisibility(View.GONE);
		
		btn_info.setOnClickListener(this);
		
		txt_header = (TextView)findViewById(R.id.txt_headernews);
		txt_header.setTypeface(tf);
		
		// FileDownload replies on this action, and FileResponseReceiver hands the downloaded path
		// to SetTask.
		IntentFilter filter=new IntentFilter("com.beldario.metro.app.intent.action.MESSAGE_PROCESSED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		fileReceiver=new FileResponseReceiver();
		registerReceiver(fileReceiver, filter);
		
		Intent fileDownloadIntent=new Intent(this,FileDownload.class);
		startService(fileDownloadIntent);
		// Acquired here and released in onDestroy.
		WakeLocker.acquire(getApplicationContext());
		
		// Only when the database had no page records does it wait for RECORD_LOADED and ask
		// PickDataIntentServices to fetch them. RecordUpdated then reloads the pages and
		// unregisters itself.
		if(item!=null && item.size()<1){
			
			IntentFilter filter1=new IntentFilter("com.beldario.metro.app.intent.action.RECORD_LOADED");
			filter1.addCategory(Intent.CATEGORY_DEFAULT);
			recordReceiver=new RecordUpdated();
			registerReceiver(recordReceiver, filter1);
			
			Intent intent2=new Intent(this,PickDataIntentServices.class);
			startService(intent2);
		}
		
		// Both branches below do the same work: register YoutubeUpdated and start PickDataYoutube,
		// passing this stored value, which may be null, as the "date" extra.
		String lastUpdated=db.getLastUpdatedptnews();
		
		Log.e("second:","temp:"+lastUpdated);
		
		if(lastUpdated==null){
			
			IntentFilter filter1=new IntentFilter("com.beldario.metro.app.intent.action.YouTube_LOADED");
			filter1.addCategory(Intent.CATEGORY_DEFAULT);
			youtubeReceiver=new YoutubeUpdated();
			registerReceiver(youtubeReceiver, filter1);
				
			Intent intent2=new Intent(this,PickDataYoutube.class);
			intent2.putExtra("date",lastUpdated);
			startService(intent2);
		}
		else{
			
			IntentFilter filter1=new IntentFilter("com.beldario.metro.app.intent.action.YouTube_LOADED");
			filter1.addCategory(Intent.CATEGORY_DEFAULT);
			youtubeReceiver=new YoutubeUpdated();
			registerReceiver(youtubeReceiver, filter1);
				
			Intent intent2=new Intent(this,PickDataYoutube.class);
			intent2.putExtra("date",lastUpdated);
			startService(intent2);
		}
	
		// The first interstitial request carries Millennial mediation extras; later reloads in
		// onResume and AdsListener use a plain request.
		MillennialAdapterExtras millennialExtras = new MillennialAdapterExtras();
		
		 interstitialAd = new InterstitialAd(this);
		 interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		 AdRequest adRequest = new AdRequest.Builder().addNetworkExtras(millennialExtras).build();
		
		  interstitialAd.loadAd(adRequest);
		 
		  // The listener is attached after loadAd, and AdsListener.onAdClosed loads the next ad.
		  interstitialAd.setAdListener(new AdsListener());
	}
	
	/**
	 * Refreshes the page list from the database. It is called from onCreate and again when
	 * RecordUpdated reports completion, followed there by notifyDataSetChanged. The progress bar
	 * is only hidden here; it is never shown again.
	 */
	private void setinitialization(){
		
		// The old list is cleared before the reference is replaced, so the adapter always reads
		// the fresh list through the item field.
		item.clear();
		item=db.getPagesDetails();
		if(item.size()>0){
			bar.setVisibility(View.GONE);
			mJazzy.setVisibility(View.VISIBLE);
			mIndicator.setVisibility(View.VISIBLE);
		}
		
	}
	
	

	/**
	 * Returning from an activity opened by a counted tile click is what normally brings the
	 * counter to 4. If no ad is ready yet, a new one is requested and the counter stays put, so
	 * the next resume tries again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("second", "resune");
		
		  if(counter>=4){
		         if(interstitialAd.isLoaded()){
		        	 Log.e("second", "show");
		        	 counter=0;
		        	 interstitialAd.show(); 
		         } else { 
			         // Load ads into Interstitial Ads 
			         AdRequest adRequest = new AdRequest.Builder().build(); 
			         interstitialAd.loadAd(adRequest); 
		        
		         }
		         
		  }
		
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	/**
	 * Receivers are unregistered only when their fields are non-null. RecordUpdated nulls its own
	 * field after unregistering, so it is not unregistered twice. The pending ticker post is
	 * removed so the runnable stops reposting.
	 */
	@Override
	protected void onDestroy() {
		WakeLocker.release();
		super.onDestroy();
		db.closeDB();
		if(fileReceiver!=null)
			unregisterReceiver(fileReceiver);
		
		if(recordReceiver!=null){
			unregisterReceiver(recordReceiver);
		}
		if(youtubeReceiver!=null){
			unregisterReceiver(youtubeReceiver);
		}
		
		tickerHandler.removeCallbacks(tickerRunnable);
	}

	/**
	 * One pager page per record in item. The view for a position is registered with the
	 * JazzyViewPager so destroyItem can find it again by position.
	 */
	public class MainAdapter extends PagerAdapter{
		

		/**
		 * Picks the template builder from the record's "template" value, 1 to 5, and passes its
		 * "page_no" to the builder. A value outside 1–5 leaves layout null.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.e("postion", "c:"+position);
			
			ContentValues value=item.get(position);
			View layout=null;
			
			if(value!=null && value.getAsInteger("template")==1){
				layout=setTemplateview1(value.getAsInteger("page_no"), value.getAsInteger("template"));
				layout.setPadding(5, 5, 5, 0);
			}else if(value!=null && value.getAsInteger("template")==2){
				layout=setTemplateview2(value.getAsInteger("page_no"),value.getAsInteger("template") );
				layout.setPadding(5, 5, 5, 0);
			}else if(value!=null && value.getAsInteger("template")==3){
				layout=setTemplateview3(value.getAsInteger("page_no"), value.getAsInteger("template"));
				layout.setPadding(5, 5, 5, 0);
			}else if(value!=null && value.getAsInteger("template")==4){
				
				layout=setTemplateview4(value.getAsInteger("page_no"), value.getAsInteger("template"));
				layout.setPadding(5, 5, 5, 0);
			}else if(value!=null && value.getAsInteger("template")==5){
				
				layout=setTemplateview5(value.getAsInteger("page_no"), value.getAsInteger("template"));
				layout.setPadding(5, 5, 5, 0);
			}
			
			
			
			// The page fills the pager, and 5 px padding is applied on left, top and right.
			container.addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// JazzyViewPager keeps this view per position; destroyItem looks it up through
			// findViewFromObject.
			mJazzy.setObjectForPosition(layout, position);
			return layout;
		}
		
		@Override
		public int getCount() {
			return item.size();
		}

		/**
		 * When the pager has wrapped the page in an OutlineContainer, the page object is that
		 * container's first child rather than the container itself.
		 */
		@Override
		public boolean isViewFromObject(View view, Object obj) {
			if (view instanceof OutlineContainer) {
			      return ((OutlineContainer) view).getChildAt(0) == obj;
			    } else {
			      return view == obj;
			    }
		}

		 /**
		  * Removes the view found by position instead of using the object argument.
		  */
		 @Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(  mJazzy.findViewFromObject(position));
		}

	}
	
	
	
	
	/**
	 * Builds a seven-tile page from the records of page_no "position" and template 1; tile i shows
	 * record i. Each tile's size is whole multiples of a unit cell, based on a quarter of the
	 * screen width and a third of most of its height.
	 */
	public View setTemplateview1(int position,Integer template){
		
		
		// Records are assumed to come back in tile order; at least as many records as span rows
		// are read.
		ArrayList<ContentValues> data=db.getPage(position, template);
		
		GridLayout view=null;
		Log.e(tag, "dsds:"+data.size());
		if(data!=null){
			
			// per tile: row start, column start, row span, column span, width units, height units
			int [] [] spans = {
			           { 0, 0, 2, 1, 1, 1 },
			           { 0, 1, 1, 2, 2, 1 },
			           { 0, 3, 1, 1, 1, 1 },
			           { 1, 0, 1, 1, 1, 1 },
			           { 1, 1, 1, 1, 1, 1 },
			           { 1, 2, 2, 2, 2, 2 },
			           { 2, 0, 1, 2, 2, 1 },
			       } ;
			
			
			
			Log.e(tag, spans.length+ "dsds:"+data.size());
			
			view= new GridLayout(this);
			view.setBackgroundColor(Color.WHITE);
			view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
			// Only columns 0–3 are occupied by the spans, although the grid is declared five
			// columns wide.
			view.setRowCount(3);
			view.setColumnCount(5);
			view.setRowOrderPreserved(true);
			view.setUseDefaultMargins(true);
		
			
			// Unit width is (screen width − 20) / 4 in integer pixels; a 1080 px wide screen gives
			// 265.
			int width=(metrics.widthPixels-20);
			 width=width/4;
			 
			// Unit height takes a sixth off the screen height, then divides by 3. For 1920 px:
			// 1920/3 = 640, 640/2 = 320, 1920 − 320 = 1600, 1600/3 = 533.
			int height=metrics.heightPixels-(metrics.heightPixels/3)/2;
			 height=height/3;
			Log.e(tag, "width:"+width/4);
				
				for(int i=0;i<spans.length;i++){
					
					GridLayout.Spec rowspec=GridLayout.spec(spans[i][0],spans[i][2]);
					GridLayout.Spec columnspec=GridLayout.spec(spans[i][1],spans[i][3]);
					
					GridLayout.LayoutParams childParams=new GridLayout.LayoutParams(rowspec, columnspec);
				    // Two-unit sides gain 5 px to cover the margin between the cells they span.
				    // With the numbers above, the tile { 1, 2, 2, 2, 2, 2 } is 2*265+5 = 535 by
				    // 2*533+5 = 1071 px.
				    childParams.width=spans[i][4] ==2?(spans[i][4]*width)+5:spans[i][4]*width;
				    childParams.height=spans[i][5]==2?(spans[i][5]*height)+5:spans[i][5]*height;
				    	
		  	        ImageView img_view=new ImageView(this);
		  	      img_view.setOnClickListener(clicklistener);
		  	        
		  	        // The tag carries the record as a JSON string; clicklistener parses it back
		  	        // and routes on channel_id.
		  	        JSONObject obj=new JSONObject();
		  	        try {
		  	        		obj.put("image_url", data.get(i).getAsString("image_url"));
		  	        		obj.put("channel_id", data.get(i).getAsString("channel_id"));
		  	        		obj.put("pgm_name", data.get(i).getAsString("pgm_name"));
		  	        		obj.put("description", data.get(i).getAsString("description"));
		  	        		
		  	        		
						} catch (JSONException e) {
							e.printStackTrace();
						}
					     img_view.setScaleType(ScaleType.FIT_XY);
					     img_view.setTag(obj.toString());
					     // The image arrives asynchronously through the shared ImageLoader; FIT_XY
					     // stretches it to the fixed tile size.
					     imageLoader.DisplayImage(data.get(i).getAsString("image_url"), img_view);
		  	        	
		  	         
		  	        view.addView(img_view,childParams);
				}
				
			}
		return view;
		
		}
	
	/**
	 * Three-tile layout for template 5 with the same unit sizes as template 1. Tile i again shows
	 * record i.
	 */
	public View setTemplateview5(int position, Integer template) {
		

		ArrayList<ContentValues> data = db.getPage(position, template);

		GridLayout view = null;
		Log.e(tag, "dsds:" + data.size());
		if (data != null) {

			// The second tile spans two rows and three columns but is sized 2 by 3 units,
			// 2*width+5 wide and 3*height px tall, because only a factor of exactly 2 gets the
			// extra 5 px.
			int[][] spans = { 
					{ 0, 0, 1, 2, 2, 1 }, 
					{ 0, 2, 2, 3, 2, 3 },
					{ 1, 0, 2, 2, 2, 2 },

			};

			view = new GridLayout(this);
			view.setBackgroundColor(Color.WHITE);
			view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));

			view.setRowCount(3);
			view.setColumnCount(5);
			view.setRowOrderPreserved(true);
			view.setUseDefaultMargins(true);

			int width = (metrics.widthPixels - 20);
			width = width / 4;

			int height = metrics.heightPixels - (metrics.heightPixels / 3) / 2;
			height = height / 3;

			Log.e(tag, "width:" + width / 4);

			for (int i = 0; i < spans.length; i++) {

				
				GridLayout.Spec rowspec = GridLayout.spec(spans[i][0],spans[i][2]);
				GridLayout.Spec columnspec = GridLayout.spec(spans[i][1],spans[i][3]);

				GridLayout.LayoutParams childParams = new GridLayout.LayoutParams(rowspec, columnspec);
				childParams.width = spans[i][4] == 2 ? (spans[i][4] * width) + 5: spans[i][4] * width;
				childParams.height = spans[i][5] == 2 ? (spans[i][5] * height) + 5: spans[i][5] * height;

				ImageView img_view = new ImageView(this);
				img_view.setOnClickListener(clicklistener);

				JSONObject obj = new JSONObject();
				try {
					obj.put("image_url", data.get(i).getAsString("image_url"));
					obj.put("channel_id", data.get(i).getAsString("channel_id"));
					obj.put("pgm_name", data.get(i).getAsString("pgm_name"));
					obj.put("description", data.get(i).getAsString("description"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				img_view.setScaleType(ScaleType.FIT_XY);
				img_view.setTag(obj.toString());
				imageLoader.DisplayImage(data.get(i).getAsString("image_url"),img_view);

				view.addView(img_view, childParams);
			}

		}
		return view;

	}
	
	/**
	 * Five-tile layout for template 4: two large tiles, a wide one and two single cells. The
	 * sizing rule matches template 1 except for the extra margin.
	 */
	public View setTemplateview4(int position, Integer template) {
		Log.e("pos", position+":"+template);
		
		ArrayList<ContentValues> data = db.getPage(position, template);

		GridLayout view = null;
		Log.e(tag, "dsds:" + data.size());
		if (data != null) {

			int[][] spans = { { 0, 0, 1, 2, 2, 1 }, { 0, 2, 2, 2, 2, 2 },
					{ 1, 0, 2, 2, 2, 2 }, { 2, 2, 1, 1, 1, 1 },
					{ 2, 3, 1, 1, 1, 1 }

			};

			Log.e(tag, spans.length + "dsds:" + data.size());

			view = new GridLayout(this);
			view.setBackgroundColor(Color.WHITE);
			view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));

			view.setRowCount(3);
			view.setColumnCount(5);
			view.setRowOrderPreserved(true);
			view.setUseDefaultMargins(true);

			int width = (metrics.widthPixels - 20);
			width = width / 4;

			int height = metrics.heightPixels - (metrics.heightPixels / 3) / 2;
			height = height / 3;

			Log.e(tag, "width:" + width / 4);

			for (int i = 0; i < spans.length; i++) {

				
				GridLayout.Spec rowspec = GridLayout.spec(spans[i][0],spans[i][2]);
				GridLayout.Spec columnspec = GridLayout.spec(spans[i][1],spans[i][3]);

				GridLayout.LayoutParams childParams = new GridLayout.LayoutParams(rowspec, columnspec);
				// Double-unit tiles here add 4 px rather than 5.
				childParams.width = spans[i][4] == 2 ? (spans[i][4] * width) + 4: spans[i][4] * width;
				childParams.height = spans[i][5] == 2 ? (spans[i][5] * height) + 4: spans[i][5] * height;

				ImageView img_view = new ImageView(this);
				img_view.setOnClickListener(clicklistener);

				JSONObject obj = new JSONObject();
				try {
					obj.put("image_url", data.get(i).getAsString("image_url"));
					obj.put("channel_id", data.get(i).getAsString("channel_id"));
					obj.put("pgm_name", data.get(i).getAsString("pgm_name"));
					obj.put("description", data.get(i).getAsString("description"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				img_view.setScaleType(ScaleType.FIT_XY);
				img_view.setTag(obj.toString());
				imageLoader.DisplayImage(data.get(i).getAsString("image_url"),img_view);

				view.addView(img_view, childParams);
			}

		}
		return view;

	}
	
	/**
	 * Eight-slot layout for template 3. Slots 5 and 6 each hold two stacked records from
	 * setTableLayout rather than one, so record indexes run ahead of slot indexes.
	 */
	public View setTemplateview3(int position, Integer template) {
		
		ArrayList<ContentValues> data = db.getPage(position, template);

		GridLayout view = null;
		Log.e(tag, "dsds:" + data.size());
		if (data != null) {
			
			
			
			// The last slot is a wide bottom tile; slot 2 is the 2×2 block on the right.
			int[][] spans = { 
					          { 0, 0, 1, 1, 1, 1 },
					          { 0, 1, 1, 1, 1, 1 }, 
					          { 0, 2, 2, 2, 2, 2 },
					          { 1, 0, 1, 1, 1, 1 },
					          { 1, 1, 1, 1, 1, 1 },
					          { 2, 0, 1, 1, 1, 1 },
					          { 2, 1, 1, 1, 1, 1 }, 
					          { 2, 2, 1, 2, 2, 1, }
			};

			view = new GridLayout(this);
			view.setBackgroundColor(Color.WHITE);
			view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));

			view.setRowCount(3);
			view.setColumnCount(5);
			view.setRowOrderPreserved(true);
			view.setUseDefaultMargins(true);

			// Unit width here subtracts 10 px instead of 20 before dividing by 4.
			int width = ((metrics.widthPixels-10)/4);
			int height = (metrics.heightPixels - (metrics.heightPixels / 3) / 2)/3;

			Log.e(tag, "width:"+width/4);

			// Trace for ten records: slots 0–4 show records 0–4; at i == 4, slot 5 shows records 5
			// and 6 and slot 6 shows records 7 and 8; the loop then moves to i == 7, and that slot
			// shows the last record, 9.
			for (int i = 0; i < spans.length; i++) {

				

				// The span row is read before i may be rewritten below, so the last slot keeps its
				// own position even when i jumps to the last record.
				GridLayout.Spec rowspec = GridLayout.spec(spans[i][0],spans[i][2]);
				GridLayout.Spec columnspec = GridLayout.spec(spans[i][1],spans[i][3]);

				GridLayout.LayoutParams childParams = new GridLayout.LayoutParams(rowspec, columnspec);
				childParams.width = spans[i][4] == 2 ? (spans[i][4] * width) + 5 : spans[i][4] * width;
				childParams.height = spans[i][5] == 2 ? (spans[i][5] * height) + 5: spans[i][5] * height;

				ImageView img_view = new ImageView(this);
				
				

				JSONObject obj = new JSONObject();
				// the last tile shows the last record of the page
				if(i==spans.length-1)
					i=data.size()-1;
				
				
			
				
				try {
					obj.put("image_url", data.get(i).getAsString("image_url"));
					obj.put("channel_id", data.get(i).getAsString("channel_id"));
					obj.put("pgm_name", data.get(i).getAsString("pgm_name"));
					obj.put("description", data.get(i).getAsString("description"));
				

				} catch (JSONException e) {
					e.printStackTrace();
				}
				img_view.setScaleType(ScaleType.FIT_XY);
				img_view.setTag(obj.toString());
				img_view.setOnClickListener(clicklistener);
				
				imageLoader.DisplayImage(data.get(i).getAsString("image_url"),img_view);
				      
					view.addView(img_view, childParams);
					
					
				// after the fifth tile two stacked image pairs fill the next cells
				if(i==4){
					
			

					// The loop counter is advanced inside the body so that the two stacked slots
					// are consumed here and the for loop resumes at slot 7.
					i=i+1;

					GridLayout.Spec rowspec_t1 = GridLayout.spec(spans[i][0],spans[i][2]);
					GridLayout.Spec columnspec_t1 = GridLayout.spec(spans[i][1],spans[i][3]);

					GridLayout.LayoutParams childParams_t1 = new GridLayout.LayoutParams(rowspec_t1, columnspec_t1);
					// The stacked slots use plain unit multiples without the extra margin pixels.
					childParams_t1.width = spans[i][4] * width;
					childParams_t1.height = spans[i][5] * height;
					
					view.addView(setTableLayout(i, width, height,data), childParams_t1);
					
					i=i+1;
					
					
					GridLayout.Spec rowspec_t2 = GridLayout.spec(spans[i][0],spans[i][2]);
					GridLayout.Spec columnspec_t2 = GridLayout.spec(spans[i][1],spans[i][3]);
					
					GridLayout.LayoutParams childParams_t2 = new GridLayout.LayoutParams(rowspec_t2, columnspec_t2);
					childParams_t2.width = spans[i][4] * width;
					childParams_t2.height = spans[i][5] * height;
					
					// The second stacked pair starts one record after slot 6, because the first
					// pair used records i−1 and i, that is 5 and 6.
					int j=i+1;
					
					view.addView(setTableLayout(j, width, height,data), childParams_t2);
				}
					
			}

			
		}
		return view;

	}
	
	
	
	/**
	 * Stacks two tiles vertically, showing record i on top and record i+1 below, each one unit
	 * wide. Both tiles use the same click listener and JSON tag scheme as single tiles.
	 */
	private TableLayout setTableLayout(int i,int width,int height,ArrayList<ContentValues> data){
		
		
			TableLayout table_layout=new TableLayout(this);
			ImageView img_view_t11=new ImageView(this);
			JSONObject obj_t11=new JSONObject();
			try {
				obj_t11.put("image_url", data.get(i).getAsString("image_url"));
				obj_t11.put("channel_id", data.get(i).getAsString("channel_id"));
				obj_t11.put("pgm_name", data.get(i).getAsString("pgm_name"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			img_view_t11.setScaleType(ScaleType.FIT_XY);
			img_view_t11.setTag(obj_t11.toString());
			img_view_t11.setOnClickListener(clicklistener);
			
			imageLoader.DisplayImage(data.get(i).getAsString("image_url"),img_view_t11);
			// Heights split the unit cell: the top tile gets height/2 − 2 and the bottom tile
			// height/2. With a 533 px unit that is 264 and 266.
			table_layout.addView(img_view_t11,width,(height/2)-2);
			
			i=i+1;
			
			ImageView img_view_t12=new ImageView(this);
			JSONObject obj_t12=new JSONObject();
			try {
				obj_t12.put("image_url", data.get(i).getAsString("image_url"));
				obj_t12.put("channel_id", data.get(i).getAsString("channel_id"));
				obj_t12.put("pgm_name", data.get(i).getAsString("pgm_name"));
				obj_t12.put("description", data.get(i).getAsString("description"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			img_view_t12.setScaleType(ScaleType.FIT_XY);
			img_view_t12.setTag(obj_t12.toString());
			// The bottom tile gets 5 px of top padding to separate it from the top one.
			img_view_t12.setPadding(0, 5, 0, 0);
			img_view_t12.setOnClickListener(clicklistener);
			
			imageLoader.DisplayImage(data.get(i).getAsString("image_url"),img_view_t12);
			table_layout.addView(img_view_t12,width,(height/2));
			
			return table_layout;
	}
	
	
	
	/**
	 * Eight-tile layout for template 2: a 2×2 block at the top left, four single cells beside it,
	 * and a bottom row of two singles plus a wide tile.
	 */
	private View setTemplateview2(int position, Integer template){
		
		
		ArrayList<ContentValues> data=db.getPage(position, template);
		
		GridLayout view=null;
		
		Log.e(tag, "dsds:"+data.size());
		if(data!=null){
			
			int [] [] spans = {
					
			           { 0, 0, 2, 2,2,2 },
			           { 0, 2, 1,1,1,1 },
			           { 0, 3, 1,1,1,1 },
			           { 1, 2, 1, 1,1,1},
			           { 1, 3, 1,1,1,1 },
			           { 2, 0, 1, 1,1,1 },
			           { 2, 1, 1, 1,1,1 },
			           { 2, 2, 1,2,2,1}
			           
			       } ;
			
			Log.e(tag, spans.length+"dsds:"+data.size());
			
			view= new GridLayout(this);
		
			
			view.setBackgroundColor(Color.WHITE);
			
			int width=(metrics.widthPixels-10);
			 width=width/4;
			 int height=metrics.heightPixels-(metrics.heightPixels/3)/2;
			 height=height/3;
			
			Log.e(tag, "width:"+width/4);
			
			
			// The grid's own layout params are set to one unit cell here rather than to fill the
			// parent as the other templates do.
			view.setLayoutParams(new LayoutParams(width, height));
			view.setRowCount(3);
			view.setColumnCount(5);
			view.setRowOrderPreserved(true);
			view.setUseDefaultMargins(true);
			
				for(int i=0;i<spans.length;i++){
					GridLayout.Spec rowspec=GridLayout.spec(spans[i][0],spans[i][2]);
					GridLayout.Spec columnspec=GridLayout.spec(spans[i][1],spans[i][3]);
					
					GridLayout.LayoutParams childParams=new GridLayout.LayoutParams(rowspec, columnspec);
					childParams.width=spans[i][4] ==2?(spans[i][4]*width)+5:spans[i][4]*width;
					childParams.height=spans[i][5]==2?(spans[i][5]*height)+5:spans[i][5]*height;
		  	        ImageView img_view=new ImageView(this);
		  	        img_view.setScaleType(ScaleType.FIT_XY);
		  	        
		  	        JSONObject obj=new JSONObject();
		  	        try {
		  	        	obj.put("image_url", data.get(i).getAsString("image_url"));
		  	        	obj.put("channel_id", data.get(i).getAsString("channel_id"));
		  	        	obj.put("pgm_name", data.get(i).getAsString("pgm_name"));
		  	        	obj.put("description", data.get(i).getAsString("description"));
		  	        	
		  	        	
					} catch (JSONException e) {
						e.printStackTrace();
					}
					img_view.setTag(obj.toString());
					img_view.setOnClickListener(clicklistener);
					
					imageLoader.DisplayImage(data.get(i).getAsString("image_url"),img_view);
					 
				view.addView(img_view,childParams);
				}
				
			}
		
		return view;
		
		
	}
	

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	/**
	 * Converts the page position into an absolute pixel offset for the indicator: a 1080 px pager
	 * at position 2 with 300 px offset gives 2460.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		mIndicator.onPageScrolled((mJazzy.getMeasuredWidth() * position) + positionOffsetPixels);
	}
	

	/**
	 * The info button is visible only on the fourth page, index 3.
	 */
	@Override
	public void onPageSelected(int position) {
		Log.e("pages", "no:"+position);
		
		if(position==3){
			btn_info.setVisibility(View.VISIBLE);	
		}else{
			btn_info.setVisibility(View.GONE);
		}
	}
	
	
	 /**
	  * Routes a tile tap using the JSON tag set by the templates. The checks run in order and most
	  * use contains, so an id matching several keywords takes the first matching branch. Only some
	  * branches raise the ad counter.
	  */
	 private View.OnClickListener clicklistener = new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	        
	        	
	        	// Every view using this listener carries a JSON string tag; a malformed tag ends
	        	// in the JSONException catch and nothing opens.
	        	String dat=(String)v.getTag();
	        	
	        	Log.e(tag, dat);
	        	
	        	try {
					JSONObject obj=new JSONObject(dat);
					
					if(obj!=null){
					    String channel_id=obj.getString("channel_id");
					    Log.e("ddd", channel_id);
					    
					    
					    // Expects a comma-separated id whose second part is the URL, which is
					    // wrapped as {"url": ...} for Programs.
					    if(channel_id.contains("001")){
					    	
					    	counter=counter+1;
				    		String str[]=channel_id.split(",");
							JSONObject obj1=new JSONObject();
							
							obj1.put("url", str[1]);
		        			Intent intent=new Intent(SecondActivity.this,Programs.class);
		        			intent.putExtra("json", obj1.toString());
		        			onPause();
		        			startActivity(intent);
					    	
				    		
				    	}else if(channel_id.contains("Live")){
				    		// Opens a store page through ACTION_VIEW without raising the ad
				    		// counter.
				    		onPause();
				    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.liveapp")));
				    		 
				    		
				    	}else if(channel_id.equalsIgnoreCase("news")){
				    		
				    		// The whole tag JSON, not just the id, is handed on as "data".
				    		counter=counter+1;
				    		
				    		 Intent intent=new Intent(SecondActivity.this,ListPlayList_Activity.class);
				        	 intent.putExtra("data", dat);
				        	 onPause();
				        	 startActivity(intent);
				    	}else if(channel_id.contains("ads") ||channel_id.contains("facebook") ||channel_id.contains("twitter")){
				    		
				    		Log.e("ddd", channel_id);
				    		// Like the "001" case, the second comma-separated part is passed as
				    		// the URL.
				    		String str[]=channel_id.split(",");
				        
							counter=counter+1;
							Intent intent=new Intent(SecondActivity.this,webViewClass.class);
							intent.putExtra("url",str[1]);
							onPause();
							startActivity(intent);
				    	}else if(channel_id.contains("Comments")){
				    		
				    		// This branch and the "Like" branch do not raise the ad counter.
				    		Intent intent=new Intent(SecondActivity.this,Form_Activity.class);
				        	 onPause();
				        	 startActivity(intent);
				    		
				    	}else if(channel_id.contains("Like")){
				    		
				    		Intent intent=new Intent(SecondActivity.this,webViewClass.class);
							intent.putExtra("url","https://www.facebook.com/examplenewspage");
							onPause();
							startActivity(intent);
				    	
				    	}else{
				    		
				    		// Any id not caught above opens the video list with the full tag JSON.
				    		counter=counter+1;
				    		
				    		 Intent intent=new Intent(SecondActivity.this,ListVideos_Activity1.class);
				        	 intent.putExtra("data", dat);
				        	
				        	 onPause();
				        	 startActivity(intent);
				    		
				    	}
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
	    };
	    
	    /**
	     * Parses the downloaded XML file at path into sections and refills the ticker lists from
	     * it. It runs on the UI thread through runOnUiThread, so it does not race with
	     * tickerRunnable. setPath must be called before run.
	     */
	    private class SetTask implements Runnable{
			
			private String path;
			@Override
			public void run() {
		    	Log.e("task", path);
		    	
		    	// A missing file leaves all lists unchanged and the ticker is not restarted.
		    	File file=new File(path);
				
				HashMap<String, HashMap> news=null;
				
				if(file.exists()){
					
					try {
						InputStream instream=new FileInputStream(file);
						StackOverflowXmlParser stackOverflowXmlParser=new StackOverflowXmlParser();
					
						// The parser returns section name → group name → list of items. Each item
						// is read as an ArrayList<String>.
						news=stackOverflowXmlParser.parse(instream);
					 
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}  finally{
						
						// The lists are refilled inside finally, so after a parse error news stays
						// null and nothing changes. A partial result is never applied.
						if(news!=null && news.size()>0){
			    	    	
			    	    	Iterator<String> sectionIterator = news.keySet().iterator();
			    	        
			    	        while(sectionIterator.hasNext()) {
			    	        	
			    	            String key1=sectionIterator.next();
			    	            Log.e("key", key1);
			    	            HashMap<String, ArrayList> value1=news.get(key1);
			    	            
			    	            // Only these four section names, compared ignoring case, feed the
			    	            // ticker; any other section is skipped.
			    	            if(key1.equalsIgnoreCase("NEWS_UPDATE") || key1.equalsIgnoreCase("FLASH_NEWS") || key1.equalsIgnoreCase("Breaking_News") || key1.equalsIgnoreCase("Scroll_Band")){
			    	           
			    	            	
			    	            	if(key1.equalsIgnoreCase("FLASH_NEWS")){
			    	       
			    	            		
			    	            		 if(value1!=null && value1.size()>0){
							    	    	   
							    	    	   // A list is cleared only when its section is present
							    	    	   // and non-empty, so a section missing from this file
							    	    	   // keeps its earlier items.
							    	    	   flashitem.clear();
							    	    	   
							    	    	   Iterator<String> groupIterator = value1.keySet().iterator();
							    	           while(groupIterator.hasNext()) {
							    	               String key2=groupIterator.next();
							    	               
							    	               
							    		    	       for(int k=0;k<value1.get(key2).size();k++){
							    		    	    	    ArrayList<String> temp=(ArrayList<String>) value1.get(key2).get(k);
							    		    	    	   // Items need at least two strings, a header and some
							    		    	    	   // body, because the ticker uses element 0 as the
							    		    	    	   // header.
							    		    	    	   if(temp.size()>1)
							    		    	    		   flashitem.add(temp);
							    		    	       }
							    	               
							    	               
							    	           }  
			    	            		 }
			    	            	
			    	            	}else if(key1.equalsIgnoreCase("NEWS_UPDATE")){
			    	            		
			    	            		
			    	            		if(value1!=null && value1.size()>0){
							    	    	   
							    	    	   newsitem.clear();
							    	    	   
							    	    	   Iterator<String> groupIterator = value1.keySet().iterator();
							    	           while(groupIterator.hasNext()) {
							    	               String key2=groupIterator.next();
							    	               
							    	               
							    		    	       for(int k=0;k<value1.get(key2).size();k++){
							    		    	    	    ArrayList<String> temp=(ArrayList<String>) value1.get(key2).get(k);
							    		    	    	   if(temp.size()>1)
							    		    	    		   newsitem.add(temp);
							    		    	       }
							    	               
							    	               
							    	           }  
			    	            		 }
			    	            		
			    	            		
			    	            		
			    	            	}else if(key1.equalsIgnoreCase("Breaking_News")){
			    	            		
			    	            		
			    	            		
			    	            		if(value1!=null && value1.size()>0){
							    	    	   
							    	    	   breakitem.clear();
							    	    	   
							    	    	   Iterator<String> groupIterator = value1.keySet().iterator();
							    	           while(groupIterator.hasNext()) {
							    	               String key2=groupIterator.next();
							    	               
							    	               
							    		    	       for(int k=0;k<value1.get(key2).size();k++){
							    		    	    	    ArrayList<String> temp=(ArrayList<String>) value1.get(key2).get(k);
							    		    	    	   if(temp.size()>1)
							    		    	    		   breakitem.add(temp);
							    		    	       }
							    	               
							    	               
							    	           }  
			    	            		 }
			    	            		
			    	            		
			    	            	}else if(key1.equalsIgnoreCase("Scroll_Band")){
			    	            		
			    	            		
			    	            		
			    	            		if(value1!=null && value1.size()>0){
							    	    	   
							    	    	   distitem.clear();
							    	    	   
							    	    	   Iterator<String> groupIterator = value1.keySet().iterator();
							    	           while(groupIterator.hasNext()) {
							    	               String key2=groupIterator.next();
							    	               
							    	               
							    		    	       for(int k=0;k<value1.get(key2).size();k++){
							    		    	    	    ArrayList<String> temp=(ArrayList<String>) value1.get(key2).get(k);
							    		    	    	   if(temp.size()>1)
							    		    	    		   distitem.add(temp);
							    		    	       }
							    	               
							    	               
							    	           }  
			    	            		 }
			    	            		
			    	            	}
			    	            	
			    	            	
			    	            } 
			    	        }
							// Restarts the ticker right away with the new lists. ticker_count is
							// not reset, so the count continues from its old value and the
							// runnable resets it once it passes the new total.
							tickerHandler.removeCallbacks(tickerRunnable);
			    			tickerHandler.post(tickerRunnable);
			    	    }
					}
				}
			}
			
			/**
			 * Must be called before the task runs; run opens this path directly.
			 */
			public void setPath(String path){
				this.path=path;
			}
			
		}
	    
	
	/**
	 * Reacts to MESSAGE_PROCESSED from FileDownload. A "staues" extra equal to "completerd",
	 * ignoring case, starts parsing the file named by the "path" extra; anything else is only
	 * logged.
	 */
	public class FileResponseReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String temp=intent.getExtras().getString("staues");
			
			if(temp.equalsIgnoreCase("completerd")){
				Log.e("Second Activity", "fff:"+temp);
				
				SetTask task=new SetTask();
				task.setPath(intent.getExtras().getString("path"));
				// SetTask is run on the UI thread so it can post to tickerHandler and share the
				// lists with the ticker.
				runOnUiThread(task);
				
				
				
			}else{
				Log.e("Second Activity", "redownload the file");
			}
			
		}
		
		
		
	}
	
	
	/**
	 * Drives paging through the video feed. Each completed batch with entries asks PickDataYoutube
	 * for the next batch; a non-completed status restarts the service with no extras.
	 */
	public class YoutubeUpdated extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent intent) {
			
			String temp=intent.getExtras().getString("record");
			if(temp.equalsIgnoreCase("completerd")){
				
				if(intent.hasExtra("data")){
					
					try {
						JSONObject obj=new JSONObject(intent.getStringExtra("data"));
						// A batch reporting zero entries ends the chain of requests.
						if(obj.getInt("entry")>0){
							Intent intent2=new Intent(SecondActivity.this,PickDataYoutube.class);
							// The next start index is the reported startIndex plus 49; a batch
							// starting at 1 requests 50 next.
							intent2.putExtra("start-index",obj.getInt("startIndex")+49);
							startService(intent2);
						}
						 
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
				}
				
			}else{
				Intent intent2=new Intent(SecondActivity.this,PickDataYoutube.class);
				startService(intent2);
			}
			
			Log.e("youtyb", temp);
		}
		
	}
	 
	 
	 /**
	  * Waits for the page records requested in onCreate. On completion it reloads them into the
	  * pager once and unregisters itself; otherwise it asks the service again.
	  */
	 public class RecordUpdated extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent intent) {
			
			String temp=intent.getExtras().getString("record");
			
			if(temp.equalsIgnoreCase("completerd")){
				
				setinitialization();
				mJazzy.getAdapter().notifyDataSetChanged();
				
				// The field is nulled after unregistering so onDestroy does not unregister this
				// receiver a second time.
				if(recordReceiver!=null){
					unregisterReceiver(recordReceiver);
					recordReceiver=null;
				}
				
			}else{
				
				// Any status other than completion restarts the fetch, and this receiver stays
				// registered for the next reply.
				Intent intent2=new Intent(SecondActivity.this,PickDataIntentServices.class);
				startService(intent2);
				
			}
		}
		 
		 
	 }
	 
	 
	
    /**
     * Callback for a status update posted through the SocialAuth adapter; both outcomes are only
     * logged.
     */
    public class MessageListener implements SocialAuthListener<Integer> {
        
    	@Override
        public void onError(SocialAuthError error) {
            Log.e("socail","error");
        }

    	@Override
        public void onExecute(String arg0, Integer arg1) {
            Log.e("socail","data:"+arg0+"new:"+arg1);
        }
    }
    
    /**
     * Login dialog callback from SocialAuth. Only completion acts, and only when adapter is set.
     */
    public class ResponseListener implements DialogListener {

       
    	@Override
        public void onComplete(Bundle values) {
           // The posted text gets the current time in milliseconds appended.
           if(adapter!=null){
              adapter.updateStatus("Hello SocialAuth Android"+System.currentTimeMillis(), new MessageListener(), true);  
           
           }
        }

      

		@Override
		public void onCancel() {
			
		}

		@Override
		public void onBack() {
			
		}

		@Override
		public void onError(SocialAuthError arg0) {
			
		}
    }


	 
	 /**
	  * Back shows a confirmation dialog instead of the default behaviour, so the activity only
	  * finishes through the dialog's OK button.
	  */
	 @Override
	 public void onBackPressed() {		
		    
		 exitDialog=new CustomDialogClass(this);
		 exitDialog.show();
		 } 
	 
	 /**
	  * Exit confirmation built from the alert_box_cancel layout. OK dismisses it and finishes the
	  * activity; cancel only dismisses it.
	  */
	 public class CustomDialogClass extends Dialog implements android.view.View.OnClickListener {
		 

		public CustomDialogClass(Context context) {
			    super(context,R.style.CustomDialogTheme);
			    // hides the title
			    requestWindowFeature(Window.FEATURE_NO_TITLE);
			    // The window feature is requested before setContentView, as Android requires.
			    getWindow().setGravity(Gravity.CENTER);
			   
			    setContentView(R.layout.alert_box_cancel);
			    findViewById(R.id.dbtncancel_ok).setOnClickListener(this);
			    findViewById(R.id.dbtncancel_cancel).setOnClickListener(this);
			}
	 
	 
	 

		@Override
	        public void onClick(View v) {
	            if (v.getId() == R.id.dbtncancel_ok) {
	            	
	            	 dismiss();
	            	 SecondActivity.this.finish();
	            	
	            }else if(v.getId()==R.id.dbtncancel_cancel){
	               dismiss();
	            }
	        }
		}

	

	/**
	 * Handles only the info button, which onPageSelected shows on page index 3.
	 */
	@Override
	public void onClick(View v) {
		
		if(v.getId()==R.id.btn_info){
			
			Intent intent=new Intent(SecondActivity.this,TreamActivity.class);
			onPause();
			startActivity(intent);
			
		}
		
	}
	
	/**
	 * Keeps an interstitial ready for onResume. Closing an ad requests the next one; the other
	 * callbacks only log.
	 */
	public class AdsListener extends AdListener { 

		  @Override 

		  public void onAdClosed() { 

		    super.onAdClosed(); 
		    Log.e("second", "onAdClosed");
		    AdRequest adRequest = new AdRequest.Builder().build(); 

		    // A plain request, without the Millennial extras used in onCreate, so the next
		    // onResume with counter >= 4 has an ad to show.
		    interstitialAd.loadAd(adRequest); 
		  } 

		  @Override 

		  public void onAdFailedToLoad(int errorCode) { 

		    super.onAdFailedToLoad(errorCode);
		    Log.e("second", "onAdFailedToLoad");

		  } 

		  @Override 

		  public void onAdLeftApplication() { 
			  
			  super.onAdLeftApplication();
			  Log.e("second", "onAdLeftApplication");

		  } 
  
		  @Override 

		  public void onAdLoaded() { 

		    super.onAdLoaded(); 
		    Log.e("second", "onAdLoaded");

		  } 

		  @Override 

		  public void onAdOpened() { 

		    super.onAdOpened();
		    Log.e("second", "onAdOpened");

		  } 
		}
	
	
	
}
