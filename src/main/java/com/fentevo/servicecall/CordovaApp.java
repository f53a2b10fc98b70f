package com.fentevo.servicecall;

import android.content.Context;
import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class CordovaApp extends CordovaActivity {
    /**
     * Static so BackgroundServicePlugin can start the service; it holds this activity and stays
     * null until onCreate runs.
     */
    public static Context serviceCtx;
    DatabaseAdapter db;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.init();
        serviceCtx = this;
        db = new DatabaseAdapter(this);
        loadUrl(launchUrl);
    }
}
