package com.fentevo.servicecall;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app (README's start command): Robolectric launches CordovaApp from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        CordovaApp app = CordovaAppTest.launch();
        // The printed URL shows which page the launch loaded; any failure during launch throws and
        // fails the test.
        System.out.println("CordovaApp loaded " + shadowOf((WebView) app.findViewById(100)).getLastLoadedUrl());
    }
}
