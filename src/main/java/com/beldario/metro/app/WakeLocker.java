/*
 * Keeps at most one partial wake lock in a static field. Acquire releases any held lock before
 * taking a new one, and release clears the field, so repeated releases do nothing.
 */
package com.beldario.metro.app;

import android.content.Context;
import android.os.PowerManager;

/** Holds one partial wake lock between acquire and release. */
public abstract class WakeLocker {
	private static PowerManager.WakeLock wakeLock;

	public static void acquire(Context context) {
		release();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "metro:WakeLocker");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null) {
			wakeLock.release();
		}
		wakeLock = null;
	}
}
