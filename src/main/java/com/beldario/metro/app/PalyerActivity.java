/*
 * Plays one video whose address arrives encrypted inside the json extra, using a custom controller
 * and showing a banner ad. onCreate decrypts the url into path, attaches the controller and the
 * listeners to the VideoView, and loads the ad. When the player is prepared, the controller gets
 * the MediaPlayer, playback starts, and the p_layout overlay fades out and is hidden when the
 * animation ends.
 */
package com.beldario.metro.app;

import android.app.Activity;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.beldario.metro.app.utils.Base64;
import com.beldario.metro.app.utils.Base64DecoderException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

public class PalyerActivity extends Activity implements Animation.AnimationListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	private CopyOfPYMediaController controller;
	private RelativeLayout layout;
	private Animation animFadeout;
	private VideoView viewtv;
	/**
	 * Stays null when the extra is missing or when parsing or decryption fails, and in that case
	 * no video path is set.
	 */
	private String path = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playeractivity);
		viewtv = (VideoView) findViewById(R.id.palyer_view);
		layout = (RelativeLayout) findViewById(R.id.p_layout);

		animFadeout = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_out);
		animFadeout.setAnimationListener(this);

		// Every checked exception from parsing or decryption is only logged.
		if (getIntent().hasExtra("json")) {
			try {
				JSONObject obj = new JSONObject(getIntent().getStringExtra(
						"json"));
				if (obj != null) {
					Log.e("videolocation", obj.getString("url"));
					path = decrypt(obj.getString("url"));
					Log.e("image", path);
				}
			} catch (JSONException e) {

				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeySpecException e) {
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (Base64DecoderException e) {
				e.printStackTrace();
			}
		}

		// Registers this activity as the controller's button listener; onButtonClick closes the
		// screen whatever button value it receives.
		controller = new CopyOfPYMediaController(this);
		controller.show(0);
		controller.setOnButtonClickListener(this);
		viewtv.setMediaController(controller);
		if (path != null)
			viewtv.setVideoPath(path);
		viewtv.setOnCompletionListener(this);
		viewtv.setOnPreparedListener(this);

		AdView adView = (AdView) this.findViewById(R.id.adView); 
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest); 
		
			}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		viewtv = null;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		layout.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	/**
	 * Runs once the path has loaded; the controller receives the MediaPlayer only here, so it has
	 * no player before preparation.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		controller.setMediaPlayer(mp);
		viewtv.start();
		layout.startAnimation(animFadeout);
	}

	public void onButtonClick(int button) {
		finish();
	}

	/**
	 * Restarts the fade-out, so the overlay is hidden again when the animation ends.
	 */
	public void onBufferClick() {
		layout.startAnimation(animFadeout);
	}

	// decrypts a Base64-encoded PBE-encrypted video url
	private String decrypt(String text) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeySpecException, Resources.NotFoundException,
			InvalidKeyException, InvalidAlgorithmParameterException,
			UnsupportedEncodingException, IllegalBlockSizeException,
			BadPaddingException, Base64DecoderException {
		// The key is derived with PBEWithMD5AndDES from the company string resource as password,
		// using the SALT bytes and 20 iterations. The Base64 input is decrypted with PKCS5 padding
		// and the plaintext read as UTF-8, so a wrong password or corrupted text reaches onCreate
		// as BadPaddingException or Base64DecoderException.
		PBEParameterSpec ps = new PBEParameterSpec(SALT, 20);

		SecretKeyFactory kf = SecretKeyFactory.getInstance("PBEWithMD5AndDES");

		Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES/CBC/PKCS5Padding");

		SecretKey k = kf.generateSecret(new PBEKeySpec(getResources()
				.getString(R.string.company).toCharArray()));

		cipher.init(Cipher.DECRYPT_MODE, k, ps);
		return new String(cipher.doFinal(Base64.decode(text)), "UTF-8");
	}

	/**
	 * Must equal the salt used when the urls were encrypted, together with the same iteration
	 * count and password, or doFinal fails.
	 */
	final byte[] SALT = { 0x00, 0x00 };
}
