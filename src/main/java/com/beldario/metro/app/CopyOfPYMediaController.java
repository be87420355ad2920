/*
 * Extends the platform MediaController with an inflated overlay that adds a mute toggle, a back
 * button and swipe gestures on a touch layer. Vertical swipes in the left quarter of the screen
 * change the activity window's brightness, and swipes in the right quarter change the music stream
 * volume. Both paths end in setSoundController or setBrightController. Each of these shows a
 * numeric overlay, sets mDragging and posts hideOverlays one second later, and hide() checks
 * mDragging to keep the controller up until then. setAnchorView must run before any touch or
 * click, since it inflates the views those paths use. setMediaPlayer starts the self-rescheduling
 * progress handler and wires the one-time buffering callback to the activity.
 */
package com.beldario.metro.app;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Metadata;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.policy.PolicyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** A view containing controls for a MediaPlayer. */
public class CopyOfPYMediaController extends MediaController implements
		MediaPlayer.OnBufferingUpdateListener,
		SeekBar.OnSeekBarChangeListener {

	private MediaPlayer mPlayer;
	private Context mContext;
	private boolean mCanPause;
	private boolean mCanSeekBack;
	private boolean mCanSeekForward;
	private ImageButton btn_sound;
	private Button btn_pback;
	private WindowManager mWindowManager;
	private Window mWindow;
	private View mDecor;
	private GestureDetector mGestureDetector;
	/**
	 * Last buffering percentage reported by the player; set to 100 up front when the stream can
	 * seek both ways.
	 */
	private int percent = 0;
	/**
	 * Music volume that the next unmute restores.
	 */
	private float mMuteSavedVolume = 0;
	/**
	 * True while a volume or brightness overlay is showing; hideOverlays clears it.
	 */
	private boolean mDragging;
	private static final int SHOW_PROGRESS = 2;
	private PalyerActivity mButtonClickListener;
	/**
	 * Cleared by the first buffering update, so onBufferClick fires once per controller.
	 */
	private boolean flag = true;
	/**
	 * Brightness step value kept in the range 0 to 90; the starting 80 maps to a window brightness
	 * of 0.9.
	 */
	private float const_bri = 80f;
	private int volume = 0;
	private RelativeLayout soundLayout;
	private View view;
	private Handler overlayHandler = new Handler();
	/**
	 * Selects which control onScroll drives; mtouch sets it from where the touch lands.
	 */
	private String toggle = "sound";
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			}
			return false;
		}
	};
	/**
	 * Hides both overlays and clears mDragging, which lets hide() dismiss the controller again.
	 */
	private Runnable hideOverlays = new Runnable() {

		@Override
		public void run() {
			view.findViewById(R.id.lay_brig).setVisibility(View.GONE);
			view.findViewById(R.id.lay_sound).setVisibility(View.GONE);
			mDragging = false;
		}
	};

	private View.OnTouchListener mtouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			DisplayMetrics displaymetrics = new DisplayMetrics();
			getActivityWindow().getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);
			int width = displaymetrics.widthPixels;
			// width/2 - width/4 is the first quarter boundary: with 1080 pixels, x below 270
			// drives brightness, x above 810 drives volume, and touches in between are consumed
			// without effect.
			if (width / 2 - (width / 2) / 2 > event.getX()) {
				toggle = "bright";
				mGestureDetector.onTouchEvent(event);
			} else if (width / 2 + (width / 2) / 2 < event.getX()) {
				toggle = "sound";
				mGestureDetector.onTouchEvent(event);
			}
			// Returning true keeps the touch layer receiving the whole gesture stream, even in the
			// dead middle band.
			return true;
		}
	};

	private View.OnClickListener mlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The button's tag holds the next action, where true means mute and false means
			// unmute; setSoundController rewrites it on every volume change.
			if (v.getId() == R.id.btn_sound) {
				AudioManager audio = (AudioManager) getActivityWindow().getContext()
						.getSystemService(Context.AUDIO_SERVICE);
				// On mute, the current level is saved. On unmute, that level is restored, which is
				// 0 if the stream was already silent, and half the maximum is saved again.
				boolean mute = (Boolean) v.getTag();
				if (mute) {
					mMuteSavedVolume = audio
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					setSoundController(0);
					btn_sound.setBackgroundResource(R.drawable.btnxml_mute);

				} else {
					setSoundController((int) mMuteSavedVolume);
					mMuteSavedVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
					btn_sound.setBackgroundResource(R.drawable.btnxml_volume);
				}

			} else if (v.getId() == R.id.btn_pback) {
				// Stops playback and the progress loop before handing control back to the
				// activity; mButtonClickListener must already be set when a player is attached.
				if (mPlayer != null) {
					if (mPlayer.isPlaying())
						mPlayer.stop();
					mHandler.removeMessages(SHOW_PROGRESS);
					mButtonClickListener.onButtonClick(R.id.btn_pback);
				}
			}
		}
	};

	/** Interface for listening button click from PalyerActivity */
	public interface OnButtonClickListener {
		void onButtonClick(int id);

		void onBufferClick();

	}

	/**
	 * Sets the music stream to level i with no sound or vibration feedback, swaps in the volume
	 * panel and restarts the one-second hide timer. At level 0 the button takes the muted look and
	 * the unmute action.
	 */
	public void setSoundController(int i) {
		AudioManager audio = (AudioManager) getActivityWindow().getContext()
				.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, i,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

		view.findViewById(R.id.lay_brig).setVisibility(View.GONE);
		view.findViewById(R.id.lay_sound).setVisibility(View.VISIBLE);
		if (i == 0) {
			view.findViewById(R.id.noclick).setEnabled(false);
			btn_sound.setTag(false);
			btn_sound.setBackgroundResource(R.drawable.btnxml_mute);
		} else {
			view.findViewById(R.id.noclick).setEnabled(true);
			btn_sound.setTag(true);
			btn_sound.setBackgroundResource(R.drawable.btnxml_volume);
		}
		((TextView) view.findViewById(R.id.txt_sound)).setText(String.format(
				"%02d", i));
		// Cancelling first pushes the hide back a full second on each call, so a continuous swipe
		// keeps the overlay visible.
		overlayHandler.removeCallbacks(hideOverlays);
		mDragging = true;
		overlayHandler.postDelayed(hideOverlays, 1000);
	}

	/**
	 * Maps progress 0..90 to window brightness 0.1..1.0, so the screen never goes fully dark; the
	 * label shows tenths, e.g. 47 gives 0.57 and label 4.
	 */
	public void setBrightController(float progress) {
		WindowManager.LayoutParams params = getActivityWindow().getAttributes();
		params.screenBrightness = (progress + 10) / 100;
		Log.e("tag", "msh" + (progress + 10) / 100);
		getActivityWindow().setAttributes(params);
		view.findViewById(R.id.lay_sound).setVisibility(View.GONE);
		view.findViewById(R.id.lay_brig).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.txt_bright)).setText(String
				.valueOf((int) progress / 10));

		overlayHandler.removeCallbacks(hideOverlays);
		mDragging = true;
		overlayHandler.postDelayed(hideOverlays, 1000);
	}

	/**
	 * Builds a separate title-less, transparent window tied to the music stream, then makes this
	 * view focusable and requests focus.
	 */
	private void initFloatingWindow() {
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		mWindow = PolicyManager.makeNewWindow(mContext);
		mWindow.setWindowManager(mWindowManager, null, null);
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mDecor = mWindow.getDecorView();
		mDecor.setOnTouchListener(mTouchListener);

		mWindow.setContentView(R.layout.activity_main);
		mWindow.setBackgroundDrawableResource(android.R.color.transparent);
		// While the media controller is up, the volume control keys should
		// affect the media stream type
		mWindow.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setFocusable(true);
		setFocusableInTouchMode(true);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		requestFocus();
	}

	private Window getActivityWindow() {
		// The context must be an Activity, or the cast throws.
		return (mContext == null) ? null : (((Activity) mContext).getWindow());
	}

	public CopyOfPYMediaController(Context context) {
		super(context);
		mContext = context;
		mDragging = false;
		initFloatingWindow();
	}

	public void setAnchorView(View view) {
		super.setAnchorView(view);

		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		frameParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

		// Each call replaces earlier content with a freshly inflated overlay and rebinds every
		// view field.
		removeAllViews();
		View v = makeCCView();
		addView(v);
	}

	private View makeCCView() {

		LayoutInflater inflate = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// All later lookups through view depend on this inflation; methods that use view throw if
		// setAnchorView has not run yet.
		view = inflate.inflate(R.layout.r, null);

		btn_sound = (ImageButton) view.findViewById(R.id.btn_sound);
		btn_sound.setOnClickListener(mlistener);
		btn_sound.setTag(true);

		btn_pback = (Button) view.findViewById(R.id.btn_pback);
		btn_pback.setOnClickListener(mlistener);

		AudioManager am = (AudioManager) getActivityWindow().getContext()
				.getSystemService(Context.AUDIO_SERVICE);
		// Until a mute saves a level, unmute restores half the maximum music volume.
		mMuteSavedVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;

		// Switches the system brightness mode to manual, so automatic adjustment does not override
		// the per-window brightness set by setBrightController.
		Settings.System.putInt(mContext.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		// Scrolls from the touch layer reach MyGestureDetector only after mtouch has set toggle.
		mGestureDetector = new GestureDetector(new MyGestureDetector());
		soundLayout = (RelativeLayout) view.findViewById(R.id.sound_layer);
		soundLayout.setOnTouchListener(mtouch);
		return view;

	}

	public void setMediaPlayer(MediaPlayer mp) {
		mPlayer = mp;
		mPlayer.setOnBufferingUpdateListener(this);

		/* Get the capabilities of the player for this stream */
		Metadata data = getMetadata(mp, false, false);

		// A key missing from the metadata counts as allowed, and a null result from getMetadata
		// enables pause and both seek directions.
		if (data != null) {
			mCanPause = !data.has(Metadata.PAUSE_AVAILABLE)
					|| data.getBoolean(Metadata.PAUSE_AVAILABLE);
			mCanSeekBack = !data.has(Metadata.SEEK_BACKWARD_AVAILABLE)
					|| data.getBoolean(Metadata.SEEK_BACKWARD_AVAILABLE);
			mCanSeekForward = !data.has(Metadata.SEEK_FORWARD_AVAILABLE)
					|| data.getBoolean(Metadata.SEEK_FORWARD_AVAILABLE);
		} else {
			mCanPause = mCanSeekBack = mCanSeekForward = true;
		}

		Log.e("stwer", "mCanPause:" + mCanPause + "     mCanSeekBack:"
				+ mCanSeekBack + "   mCanSeekForward" + mCanSeekForward);

		if (mCanSeekBack && mCanSeekForward) {
			percent = 100;
		}
		// Starts the progress loop, which reschedules itself only while the player is playing.
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
	}

	/**
	 * Calls MediaPlayer's getMetadata through reflection; if the method is absent, inaccessible or
	 * throws, the exception is dropped and null is returned.
	 */
	public Metadata getMetadata(MediaPlayer mp, boolean update_only,
			boolean apply_filter) {
		Metadata data = null;
		try {
			Method method = mp.getClass().getMethod("getMetadata",
					boolean.class, boolean.class);
			data = (Metadata) method.invoke(mp, update_only, apply_filter);
		} catch (NoSuchMethodException ex) {

		} catch (IllegalAccessException ex) {

		} catch (InvocationTargetException ex) {

		}
		return data;
	}

	public void hide() {
		// While an overlay is up, a hide request instead re-shows the controller for three
		// seconds, so swiping does not dismiss it; the progress loop stops in both cases.
		if (mDragging) {
			super.show(3000);
			mHandler.removeMessages(SHOW_PROGRESS);
		} else {
			super.hide();
			mHandler.removeMessages(SHOW_PROGRESS);
		}

	}

	public boolean isShowing() {
		return super.isShowing();
	}

	public void show() {
		super.show();
		// Restarts the progress loop that hide() stops.
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
	}

	/** Set Listener */
	public void setOnButtonClickListener(PalyerActivity playerActivity) {
		mButtonClickListener = playerActivity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/** Returns the current playback position */
	private int getPosition() {
		int position = 0;
		// Returns 0 when no player is attached yet.
		if (mPlayer == null) {
			return 0;
		}

		position = mPlayer.getCurrentPosition();

		return position;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int pos;
			switch (msg.what) {
			case SHOW_PROGRESS:
				pos = getPosition();
				if (mPlayer != null && mPlayer.isPlaying()) {
					msg = obtainMessage(SHOW_PROGRESS);
					// Delays until the next whole second of playback, e.g. at 12,345 ms the wait
					// is 655 ms. Once playback stops no message is queued, so show() or
					// setMediaPlayer must restart the loop.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
				}
				break;
			}
		}
	};

	/**
	 * Splits milliseconds into hours, minutes and seconds, e.g. 3,725,000 gives "01:02:05"; hours
	 * are not capped at 24.
	 */
	private String formatPosition(int position) {
		int HOUR = 1000 * 60 * 60;
		int MINUTE = 1000 * 60;
		int SECOND = 1000;
		int durationHour = position / HOUR;
		int durationMint = (position % HOUR) / MINUTE;
		int durationSec = (position % MINUTE) / SECOND;
		return String.format("%02d:%02d:%02d", durationHour, durationMint,
				durationSec);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		this.percent = percent;
		// Reports only the first buffering update to the activity; later updates just refresh
		// percent.
		if (flag) {
			flag = false;
			if (mButtonClickListener != null) {
				mButtonClickListener.onBufferClick();
			}

		}

	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// distanceY is the previous y minus the current y, so a positive value means the
			// finger moved up; each scroll event steps brightness by 3 or volume by 1.
			if (toggle.contains("bright")) {
				if (distanceY > 0) {
					const_bri += 3;
					if (const_bri > 90) {
						const_bri = 90;
					}
					setBrightController(const_bri);
				} else {
					const_bri -= 3;
					if (const_bri < 0) {
						const_bri = 0;
					}
					setBrightController(const_bri);
				}
			} else if (toggle.contains("sound")) {
				// Reads the current level from the system on every event, so volume changes made
				// elsewhere, such as with hardware keys, are picked up.
				AudioManager audio = (AudioManager) getActivityWindow().getContext()
						.getSystemService(Context.AUDIO_SERVICE);
				volume = audio
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (distanceY > 0) {
					volume += 1;
					// Clamps at the stream's maximum; the lower bound is 0.
					if (volume > audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
						volume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					}
					setSoundController(volume);
				} else {
					volume -= 1;
					if (volume < 0) {
						volume = 0;
					}
					setSoundController(volume);
				}
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

	}

}
