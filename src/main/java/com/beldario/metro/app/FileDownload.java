package com.beldario.metro.app;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;

/**
 * Handles one intent at a time on the worker thread. The result is reported through the
 * MESSAGE_PROCESSED broadcast, with "staues" set to "completerd" or "error".
 */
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

        boolean flay=FTPServer.ftpConnect(getString(R.string.port),getString(R.string.user),getString(R.string.pass),21);

        if (flay){

            // Directory "mian" inside the app's private files dir, created on first use.
            File save_Image1 = new File(getFilesDir(),"mian");
            if (!save_Image1.exists()) {
              save_Image1.mkdir();
            }

            File file = new File(save_Image1, "test.xml");

            // The broadcast says "completerd" and carries the path only when the download
            // succeeded; otherwise it says "error", with no path.
            boolean downloaded=FTPServer.ftpDownload("default.xml",file.getAbsolutePath());

            FTPServer.ftpDisconnect();

            Intent boaredcastintent=new Intent();
            boaredcastintent.setAction("com.beldario.metro.app.intent.action.MESSAGE_PROCESSED");
            boaredcastintent.addCategory(Intent.CATEGORY_DEFAULT);
            if (downloaded){
                boaredcastintent.putExtra("staues", "completerd");
                boaredcastintent.putExtra("path", file.getAbsolutePath());
            }else{
                boaredcastintent.putExtra("staues", "error");
            }

            sendBroadcast(boaredcastintent);

        }else{
            // On a failed connection, no "path" extra is sent.
            Intent boaredcastintent=new Intent();
            boaredcastintent.setAction("com.beldario.metro.app.intent.action.MESSAGE_PROCESSED");
            boaredcastintent.addCategory(Intent.CATEGORY_DEFAULT);
            boaredcastintent.putExtra("staues", "error");
            sendBroadcast(boaredcastintent);
        }

    }
}
