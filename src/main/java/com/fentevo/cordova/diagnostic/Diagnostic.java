/*
 * Exposes two actions to Cordova JavaScript: one opens the system location-source settings screen,
 * and the other reports whether the GPS location provider is on. execute dispatches by action
 * name, and both known actions report success through the callback. Any other action name returns
 * false, so Cordova treats it as unrecognized.
 */
package com.fentevo.cordova.diagnostic;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Diagnostic extends CordovaPlugin {

    public static final String TAG = "Diagnostic";

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject r = new JSONObject();
        // The settings screen is started and success is sent at once, without waiting for the user
        // to return or change anything.
        if (action.equals("nativeAction")) {
            switchToLocationSettings();

            callbackContext.success();
        } else if (action.equals("isGpsEnabled")) {
            // The result is wrapped as {"success": true|false}, so here the key carries the GPS
            // state, not the outcome of the call.
            r.put("success", isGpsEnabled());
            callbackContext.success(r);
        } else {
            return false;
        }
        return true;
    }

    public boolean isGpsEnabled() {
        boolean result = isLocationProviderEnabled(LocationManager.GPS_PROVIDER);

        Log.d(TAG, "GPS enabled: " + result);
        return result;
    }

    public void switchToLocationSettings() {
        Log.d(TAG, "Switch to Location Settings");
        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        cordova.getActivity().startActivity(settingsIntent);
    }

    private boolean isLocationProviderEnabled(String provider) {
        // The LocationManager is fetched again from the hosting activity on every call.
        LocationManager locationManager = (LocationManager) cordova.getActivity().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(provider);
    }

}
