/*
 * Exercises Common's static helpers under Robolectric shadows. The first test stores objects by
 * key through ObjectSerializer and reads them back. The second covers the location-services,
 * permission and network checks, and the third the GPS listener that checkLocationServices
 * registers. Each test starts from AppTest's state, with both providers on and location permission
 * granted, and turns off one condition at a time.
 */
package com.cytario.washoeeats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.cytario.washoeeats.activities.InfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;

/** Common's storage through ObjectSerializer, and its permission, location and network checks. */
public class CommonTest extends AppTest {

    @Test
    public void storedObjectsComeBackAndMissingOnesGiveTheDefault() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> stored = new ArrayList<>(Arrays.asList("Reno", "Sparks"));
        Common.serializeObject(activity, "cities", stored);
        // A stored list comes back equal under its key.
        assertEquals(stored, Common.deserializeObject(activity, "cities", null));
        // A missing key yields whatever default the caller passes, including null.
        assertEquals(Arrays.asList("Verdi"), Common.deserializeObject(activity, "missing", new ArrayList<>(Arrays.asList("Verdi"))));
        assertNull(Common.deserializeObject(activity, "missing", null));
        // The serialized form uses only the letters a to p, and null serializes to an empty
        // string.
        assertTrue(ObjectSerializer.serialize(stored).matches("[a-p]+"));
        assertEquals("", ObjectSerializer.serialize(null));
    }

    @Test
    public void checksNeedBothProvidersThePermissionAndANetwork() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Common.checkLocationServices(activity));
        assertTrue(Common.isNetworkAvailable(activity));
        // Turning off just the network provider is enough to make checkLocationServices fail; both
        // providers are needed.
        shadowOf(activity.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(Common.checkLocationServices(activity));

        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(activity.getApplication()).denyPermissions(location);
        // The last argument decides whether to ask. false only reports the missing permission and
        // requests nothing; true also requests it with the given code, 7.
        assertFalse(Common.checkPermission(activity, location, 7, false));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(Common.checkPermission(activity, location, 7, true));
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A null active network counts as no network.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(Common.isNetworkAvailable(activity));
    }

    @Test
    public void locationCheckKeepsOneGpsListenerThatGoesWithItsScreen() throws Exception {
        ActivityController<InfoActivity> screen = Robolectric.buildActivity(InfoActivity.class).setup();
        ShadowLocationManager locationManager = shadowOf(screen.get().getSystemService(LocationManager.class));
        // Two checks on one screen leave exactly one GPS listener, so repeated checks do not stack
        // listeners. Destroying the screen removes it.
        Common.checkLocationServices(screen.get());
        Common.checkLocationServices(screen.get());
        assertEquals(1, locationManager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        screen.destroy();
        assertEquals(0, locationManager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }
}
