// Stand-in for the YouTube player library's view. It renders nothing: initialize hands the
// listener, on the next turn of the main looper as the library does, a player that records what
// is cued, reports each cue loaded and keeps the state listener so a video's end can be reported.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {
    public List<String> cuedVideos = new ArrayList<String>();
    public int cuedIndex;
    public int cuedTimeMillis;
    public boolean playing;
    public YouTubePlayer.PlayerStateChangeListener stateListener;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
            }
        });
    }

    private class Player implements YouTubePlayer {
        @Override
        public void setPlaylistEventListener(PlaylistEventListener listener) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
        }

        @Override
        public void cueVideo(String videoId) {
            List<String> one = new ArrayList<String>();
            one.add(videoId);
            cueVideos(one, 0, 0);
        }

        @Override
        public void cueVideos(List<String> videoIds, int startIndex, int timeMillis) {
            cuedVideos = new ArrayList<String>(videoIds);
            cuedIndex = startIndex;
            cuedTimeMillis = timeMillis;
            if (stateListener != null) {
                stateListener.onLoaded(videoIds.get(startIndex));
            }
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void play() {
            playing = true;
        }
    }
}
