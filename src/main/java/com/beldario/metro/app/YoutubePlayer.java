/*
 * Plays YouTube videos and loads a banner ad. onCreate starts the player's initialization and then
 * reads intent extras: "json" supplies a single video_id, while "array" with "pos" supplies JSON
 * strings whose video_id values become a playlist starting at pos. When initialization succeeds,
 * the player is stored, the listeners are attached and either the playlist or the single video is
 * cued. The state listener then starts playback once a video loads. In single-video mode, reaching
 * the end of the video or pressing back returns to ListPlayList_Activity.
 */
package com.beldario.metro.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubePlayer extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
  
	private YouTubePlayerView youTubePlayerView;
	private YouTubePlayer player;
	private String Tag = "YoutubePlayer";
	/**
	 * Fallback id, used when there is no "json" extra or it cannot be parsed.
	 */
	private String videoid = "xTh9Aj3dqdo";
	/**
	 * Non-null and non-empty only when the "array" extra supplied ids; every later branch uses
	 * this to choose playlist mode over single-video mode.
	 */
	private ArrayList<String> videoIds;
	private int pos = 0;
	private ArrayList<String> item;
  @Override 
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.youtubeplayer);
   
    youTubePlayerView = (YouTubePlayerView)findViewById(R.id.youtube_view);
    // Initialization finishes asynchronously and reports back through onInitializationSuccess or
    // onInitializationFailure on this activity.
    youTubePlayerView.initialize("YOUR_YOUTUBE_API_KEY",this);
    if(getIntent().hasExtra("json"))
    {
    	try {
			JSONObject obj = new JSONObject(getIntent().getStringExtra("json"));
			if(obj != null)
			{
				Log.e("videolocation", obj.getString("video_id"));
				videoid = obj.getString("video_id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    } 
    if(getIntent().hasExtra("array"))
    {
    	videoIds = new ArrayList<String>();
    	item = getIntent().getStringArrayListExtra("array");
    	pos = getIntent().getIntExtra("pos", 0);
    	// Elements without a parseable video_id are logged and left out of videoIds.
    	for(int i=0;i<item.size();i++)
    	{
    		try {
				JSONObject obj = new JSONObject(item.get(i));
				videoIds.add(obj.getString("video_id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }

	// onInitializationSuccess attaches these three listeners to the player, so they are built here
	// in onCreate.
	playlistEventListener = new MyPlaylistEventListener();
	playerStateChangeListener = new MyPlayerStateChangeListener();
	playbackEventListener = new MyPlaybackEventListener();
	  AdView adView = (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
  }




  private MyPlaylistEventListener playlistEventListener;
  private MyPlayerStateChangeListener playerStateChangeListener;
private MyPlaybackEventListener playbackEventListener;
private final class MyPlaylistEventListener implements YouTubePlayer.PlaylistEventListener {
            @Override
            public void onNext() {
                Log.e(Tag, "NEXT VIDEO");
            }

            @Override
            public void onPrevious() {
            	 Log.e(Tag, "PREVIOUS VIDEO");
            }

            @Override
            public void onPlaylistEnded() {
            	 Log.e(Tag, "PLAYLIST ENDED");
            }
        }
  private final class MyPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {

      String playerState = "UNINITIALIZED";

      @Override
      public void onLoading() {
      }

      @Override
      public void onLoaded(String videoId) {
          // Cueing loads a video without playing it, so playback is started here; player has
          // already been set in onInitializationSuccess, where cueing happens.
          if(!player.isPlaying())
          {
          	player.play();
          }
      }

      @Override
      public void onAdStarted() {
      }

      @Override
      public void onVideoStarted() {
      }

      @Override
      public void onVideoEnded() {
          
          // a single video returns to the playlist screen when it ends
          if(videoIds == null || videoIds.size() <=0)
          {
        	  // CLEAR_TOP with NEW_TASK brings the list screen back, and this player activity
        	  // finishes.
        	  Intent intent = new Intent(YoutubePlayer.this, ListPlayList_Activity.class);
          	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          	YoutubePlayer.this.finish();
          	startActivity(intent);
          }
      }

      @Override
      public void onError(YouTubePlayer.ErrorReason reason) {
      }

  }

  private final class MyPlaybackEventListener implements YouTubePlayer.PlaybackEventListener {

      String playbackState = "NOT_PLAYING";
      String bufferingState = "";

      @Override
      public void onPlaying() {
    	  
      }

      @Override
      public void onPaused() {
      }

      @Override
      public void onStopped() {
      }

      @Override
      public void onBuffering(boolean isBuffering) {
      }

      @Override
      public void onSeekTo(int newPositionMillis) {
      }
  }


  @Override
  protected void onDestroy() {
  	super.onDestroy();
  }
  @Override
  protected void onPause() {
	super.onPause();
  }
  @Override
  protected void onResume() {
	super.onResume();
  }
  @Override
  public void onInitializationSuccess(YouTubePlayer.Provider provider,
  		YouTubePlayer player, boolean wasRestored) {
	this.player = player;
	player.setPlaylistEventListener(playlistEventListener);
	player.setPlayerStateChangeListener(playerStateChangeListener);
	player.setPlaybackEventListener(playbackEventListener);
	// cueVideos takes the id list, the start index pos and a start offset of 100 milliseconds.
	if(videoIds != null && videoIds.size() >0)
	{
		player.cueVideos(videoIds,pos,100);
	}
	else{
      player.cueVideo(videoid);
	}
    player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
  }

  @Override
  public void onInitializationFailure(YouTubePlayer.Provider provider,
  		YouTubeInitializationResult result) {
  }
  @Override
  public void onBackPressed() {
  	// super.onBackPressed finishes the activity; in single-video mode the list screen is opened
  	// afterwards.
  	super.onBackPressed();
  	if(videoIds == null || videoIds.size() <=0)
    {
    	Intent intent = new Intent(this, ListPlayList_Activity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	finish();
    	startActivity(intent);
    }
  }
}
