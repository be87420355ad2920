// Stand-in for the YouTube player library's player interface, with the nested types the app uses.
package com.google.android.youtube.player;

import java.util.List;

public interface YouTubePlayer {
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaylistEventListener {
        void onPrevious();

        void onNext();

        void onPlaylistEnded();
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    enum ErrorReason {
        NETWORK_ERROR, UNKNOWN
    }

    enum PlayerStyle {
        DEFAULT, MINIMAL, CHROMELESS
    }

    void setPlaylistEventListener(PlaylistEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void cueVideo(String videoId);

    void cueVideos(List<String> videoIds, int startIndex, int timeMillis);

    void setPlayerStyle(PlayerStyle style);

    boolean isPlaying();

    void play();
}
