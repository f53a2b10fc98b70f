package com.fentevo.servicecall;

import android.content.Context;
import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class CordovaApp extends CordovaActivity {
    /**
     * Static so BackgroundServicePlugin can start the service; it holds the application context, so
     * it keeps no activity alive, and stays null until onCreate runs.
     */
    public static Context serviceCtx;
    DatabaseAdapter db;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.init();
        serviceCtx = getApplicationContext();
        db = new DatabaseAdapter(this);
        loadUrl(launchUrl);
    }
}
