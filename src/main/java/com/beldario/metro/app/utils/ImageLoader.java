/*
 * DisplayImage records which address each view last asked for. It shows a memory hit at once;
 * otherwise it shows the placeholder and hands the fetch to a pool of three threads. The worker
 * reads the cache file or downloads it and stores a decoded bitmap in memory. It then posts to the
 * main looper, which sets the image only if the view still wants that address.
 */
package com.beldario.metro.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.beldario.metro.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows an image from its address: from memory, else from the file cache, else fetched off the UI
 * thread into the file cache. The view shows the placeholder until the image is set on the UI
 * thread, and keeps it when the fetch fails. A view reused for another address is left alone.
 */
public class ImageLoader {
	private static final int PLACEHOLDER = R.drawable.logo;
	private Context context;
	private Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let views that are gone drop out; each value is the latest address its view asked
	 * for.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		this.context = context;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// This is recorded before either path, so an older fetch still running for this view finds
		// a different address and is dropped.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(PLACEHOLDER);
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = getBitmap(url);
				if (loaded != null) {
					memoryCache.put(url, loaded);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A failed fetch leaves the placeholder in place; the address check runs
						// on the main thread, where the map was last written by DisplayImage.
						if (loaded != null && url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		// The cache file is named by the address's hash code in the app's cache directory, and an
		// existing file is decoded without any network.
		File file = new File(context.getCacheDir(), String.valueOf(url.hashCode()));
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.getPath());
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			conn.disconnect();
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			// The partial file is removed, so a later call downloads again instead of decoding it.
			file.delete();
			return null;
		}
	}
}
