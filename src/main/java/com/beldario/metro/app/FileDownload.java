/*
 * IntentService that fetches one XML file over FTP into app-private storage and announces the
 * result by broadcast. On its worker thread it connects, downloads the remote "default.xml" to
 * "mian/test.xml", disconnects, then sends the MESSAGE_PROCESSED action in the default category.
 * Receivers tell the outcome apart by the "staues" extra.
 */
package com.beldario.metro.app;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;

public class FileDownload extends IntentService {
    public FileDownload() {
        super("FileDownload");
    }



    @Override
    protected void onHandleIntent(Intent intent) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Host, user and password come from string resources; the port is fixed at 21.
        boolean connected=FTPServer.ftpConnect(getString(R.string.port),getString(R.string.user),getString(R.string.pass),21);

        if (connected){

            File dir = new File(getFilesDir(),"mian");
            if (!dir.exists()) {
              // Only the single "mian" level is created, inside getFilesDir(); an existing
              // test.xml is downloaded over.
              dir.mkdir();
            }

            File file = new File(dir, "test.xml");

            // The broadcast says "completerd" and carries the path only when the download
            // succeeded; otherwise it says "error", with no path.
            boolean downloaded=FTPServer.ftpDownload("default.xml",file.getAbsolutePath());

            // Disconnect runs before the broadcast, whether or not the download worked.
            FTPServer.ftpDisconnect();

            Intent broadcastIntent=new Intent();
            broadcastIntent.setAction("com.beldario.metro.app.intent.action.MESSAGE_PROCESSED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (downloaded){
                broadcastIntent.putExtra("staues", "completerd");
                broadcastIntent.putExtra("path", file.getAbsolutePath());
            }else{
                broadcastIntent.putExtra("staues", "error");
            }

            sendBroadcast(broadcastIntent);

        }else{
            // A failed connection skips the download and sends the same action, with "error" and
            // no path.
            Intent broadcastIntent=new Intent();
            broadcastIntent.setAction("com.beldario.metro.app.intent.action.MESSAGE_PROCESSED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("staues", "error");
            sendBroadcast(broadcastIntent);
        }

    }
}
