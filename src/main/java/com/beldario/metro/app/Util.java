package com.beldario.metro.app;

import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;

public class Util
{
    /**
     * The result is truncated toward zero. For example, 3dp at density 1.5 gives 4.5, returned as
     * 4.
     */
    public static int dpToPx(Resources res, int dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    /**
     * The state of one network type, DISCONNECTED on a device without that radio, for which
     * getNetworkInfo returns null.
     */
    public static NetworkInfo.State getState(ConnectivityManager cm, int type)
    {
        NetworkInfo info = cm.getNetworkInfo(type);
        return info == null ? NetworkInfo.State.DISCONNECTED : info.getState();
    }
}
