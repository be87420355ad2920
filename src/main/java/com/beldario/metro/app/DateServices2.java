/*
 * Started service that, on creation, downloads a JSON schedule and caches the raw text in private
 * SharedPreferences for other code to read. All the work happens in onCreate. The connectivity
 * check decides whether to fetch at all, and the HTTP callback's onFinish stops the service.
 * Repeat start requests while the service is alive reach only onStart, which does nothing, so they
 * trigger no new fetch.
 */
package com.beldario.metro.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class DateServices2  extends Service {
    /**
     * Assigned in onCreate before isOnLine reads it, so isOnLine must not run earlier.
     */
    private ConnectivityManager cman;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public  void onCreate(){
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

            // On HONEYCOMB_MR2 and later, this lifts all StrictMode thread restrictions for the
            // calling thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        cman=(ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (isOnLine()) {

            AsyncHttpClient client = new AsyncHttpClient();
            // The URL comes from a string resource.
            client.get(getString(R.string.jsondata), new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.e("result", result);

                    // Each success overwrites the single "json_schedule" entry. commit writes
                    // synchronously before returning.
                    SharedPreferences pt=getApplicationContext().getSharedPreferences("ptplist",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=pt.edit();

                    editor.putString("json_schedule", result);
                    editor.commit();

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after both success and failure, so the service stops whatever
                    // the outcome.
                    stopSelf();
                }
            });
        }else{
            stopSelf();
        }



    }

    /**
     * True only when Wi-Fi or mobile is connected. A network that is still connecting counts as
     * offline.
     */
    public boolean isOnLine() {

        boolean status=false;

        // Only the Wi-Fi and mobile network types are consulted.
        if ((Util.getState(cman, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED)||(Util.getState(cman, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED)) {
            status=true;
        } else if ( (Util.getState(cman, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING)|| (Util.getState(cman, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING)) {
            status=false;

        }

        return status;

    }

    @Override
    public  void onDestroy(){
        super.onDestroy();
        Log.e("result","services die");
    }

    @Override
    public  void onStart(Intent intent, int startId){
        // Adds nothing to the base behaviour; the fetch is tied to onCreate, not to each start.
        super.onStart(intent,startId);


    }

}
