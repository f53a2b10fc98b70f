/*
 * Handles the nativeAction call from JavaScript by starting BackgroundService, unless the activity
 * manager already lists it as running, then answers OK with the callback kept open. Other actions
 * get NO_RESULT and false, and any exception becomes an ERROR result. The context used to start
 * the service and to query running services comes from CordovaApp's static field.
 */
package com.fentevo.serviceplugin;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.fentevo.servicecall.BackgroundService;
import com.fentevo.servicecall.CordovaApp;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Starts BackgroundService on request from JavaScript.
 */
public class BackgroundServicePlugin extends CordovaPlugin {
    public static final String NATIVE_ACTION_STRING = "nativeAction";
    /**
     * Copied once, when this class is initialized. If CordovaApp.onCreate has not set serviceCtx
     * by then, this stays null and the calls on it in execute throw, ending in the ERROR result.
     */
    public static final Context ctx = CordovaApp.serviceCtx;
    public static String SUCCESS_PARAMETER = "success";
    private CallbackContext callback;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        try {
            if (NATIVE_ACTION_STRING.equals(action)) {
                if (!isMyServiceRunning(BackgroundService.class)) {
                    ctx.startService(new Intent(ctx, BackgroundService.class));
                    System.out.println("Working and entered in Plugin code");

                } else {
                    System.out.println("Already running");
                }

                callback = callbackContext;
                PluginResult result = new PluginResult(PluginResult.Status.OK, "service running");
                // Keeping the callback open lets later results reach the same JavaScript callback.
                result.setKeepCallback(true);
                callback.sendPluginResult(result);
            } else {
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT, "service not running");
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                return false;
            }
        } catch (Exception e) {
            System.err.println("Exception: " + e.getMessage());

            PluginResult result = new PluginResult(PluginResult.Status.ERROR, "error in service");
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
            return false;
        }
        return true;
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares fully qualified class names against every running service; Integer.MAX_VALUE
        // puts no cap on how many services are listed.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
