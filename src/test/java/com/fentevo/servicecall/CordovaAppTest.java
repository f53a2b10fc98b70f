/*
 * Starts the manifest's launcher activity under Robolectric and calls plugins through the same
 * JavaScript bridge the page uses. The tests check the encoded replies and the activities or
 * services each call starts. BackgroundServiceTest relies on launch and exec to start the app and
 * the sync service.
 */
package com.fentevo.servicecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import java.util.Collections;

import org.apache.cordova.ExposedJsApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app as Android launches it and its plugins as the page's cordova.exec calls them. */
@RunWith(RobolectricTestRunner.class)
public class CordovaAppTest {

    static final String LAUNCH_PAGE = "file:///android_asset/www/index.html";

    /** Launches the manifest's launcher activity, as Android does. */
    static CordovaApp launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher is not a CordovaApp, so
        // a wrong manifest fails here rather than later.
        Class<? extends CordovaApp> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(CordovaApp.class);
        // setup takes the activity through create, start and resume, so the launch page has been
        // loaded by the time it returns.
        return Robolectric.buildActivity(activity, launcher).setup().get();
    }

    /** Calls a plugin as cordova.js does: opens the bridge from the launch page, then execs through it. */
    static String exec(CordovaApp app, String service, String action) throws Exception {
        WebView view = app.findViewById(100);
        JsPromptResult secret = new JsPromptResult(result -> { });
        // The gap_init prompt from the launch page is how cordova.js asks for the bridge secret,
        // which comes back as the prompt's result and must be passed to every exec.
        shadowOf(view).getWebChromeClient().onJsPrompt(view, LAUNCH_PAGE, "", "gap_init:0", secret);
        ExposedJsApi bridge = (ExposedJsApi) shadowOf(view).getJavascriptInterface("_cordovaNative");
        // The callback id is the service name plus 1, which is why replies name Diagnostic1 or
        // BackgroundServicePlugin1.
        return bridge.exec(Integer.parseInt(secret.getStringResult()), service, action, service + "1", "[]");
    }

    @Test
    public void startLoadsLaunchPage() throws Exception {
        CordovaApp app = launch();
        assertSame(app.getApplicationContext(), CordovaApp.serviceCtx);
        assertNotNull(app.db);
        assertEquals(LAUNCH_PAGE, shadowOf((WebView) app.findViewById(100)).getLastLoadedUrl());
    }

    @Test
    public void isGpsEnabledAnswersProviderState() throws Exception {
        CordovaApp app = launch();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Each reply starts with the length of the rest: S01, a space, Diagnostic1, a space and
        // the 16-character JSON make 3+1+11+1+16 = 32.
        assertEquals("32 S01 Diagnostic1 {\"success\":true}", exec(app, "Diagnostic", "isGpsEnabled"));
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("33 S01 Diagnostic1 {\"success\":false}", exec(app, "Diagnostic", "isGpsEnabled"));
    }

    @Test
    public void nativeActionOpensLocationSettings() throws Exception {
        CordovaApp app = launch();
        assertEquals("19 S01 Diagnostic1 sOK", exec(app, "Diagnostic", "nativeAction"));
        // Robolectric records the started activity instead of opening the settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void unknownActionIsInvalid() throws Exception {
        CordovaApp app = launch();
        assertEquals("31 F07 Diagnostic1 sInvalid action", exec(app, "Diagnostic", "other"));
        // The NO_RESULT that keeps the callback is held back by Cordova; the page gets INVALID_ACTION.
        assertEquals("44 F07 BackgroundServicePlugin1 sInvalid action", exec(app, "BackgroundServicePlugin", "other"));
        // Neither invalid call may start the service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void nativeActionStartsServiceOnce() throws Exception {
        CordovaApp app = launch();
        // The 1 after S keeps the callback open, unlike the 0 in Diagnostic's replies.
        assertEquals("45 S11 BackgroundServicePlugin1 sservice running", exec(app, "BackgroundServicePlugin", "nativeAction"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BackgroundService.class);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Once ActivityManager reports the service as running, the second call gives the same
        // reply but starts nothing, showing the plugin checks before starting.
        shadowOf(activityManager).setServices(Collections.singletonList(running));
        assertEquals("45 S11 BackgroundServicePlugin1 sservice running", exec(app, "BackgroundServicePlugin", "nativeAction"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
