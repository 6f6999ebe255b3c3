/*
 * Starts the app's activity through Page under Robolectric and checks three things: the bridge
 * hosts the Mapbox plugin, the page was loaded, and the location permission reads prompt until the
 * shadow application grants it and granted afterwards.
 */
package com.misalor.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.lanvaria.cap.mapbox.MapboxPluginImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void startsTheBridgeWithTheMapboxPluginAndLoadsThePage() {
        Page page = new Page();
        assertTrue(page.bridge.getPlugin("Mapbox").getInstance() instanceof MapboxPluginImpl);
        assertEquals("https://localhost", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void locationPermissionAnswersItsState() throws Exception {
        Page page = new Page();
        assertEquals("prompt", page.ok("checkPermissions", "{}").getString("location"));
        // Granting through the shadow application needs no dialog, so the request that follows is
        // answered granted at once.
        shadowOf(page.controller.get().getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("granted", page.ok("requestPermissions", "{}").getString("location"));
        assertEquals("granted", page.ok("checkPermissions", "{}").getString("location"));
    }
}
