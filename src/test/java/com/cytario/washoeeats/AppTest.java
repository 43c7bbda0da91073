package com.cytario.washoeeats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.washoeeats.activities.MainActivity;
import com.cytario.washoeeats.fragments.MapFragment;
import com.google.android.gms.maps.GoogleMap;


import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.function.BooleanSupplier;

import countyserver.CountyServer;

/**
 * Runs the app as its users do: against the server stand-in of stubs/server, with location
 * permission granted and a device location near downtown Reno.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final double LAT = 39.5296;
    public static final double LNG = -119.8138;
    protected static CountyServer server;

    @Before
    public void startServerAndLocation() throws Exception {
        // FavoriteManager keeps its list for the whole run; each test starts with an empty store.
        restartFavoriteStore();
        if (server == null) {
            server = new CountyServer();
            System.setProperty("washoeeats.server", server.start());
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locationManager = shadowOf(app.getSystemService(LocationManager.class));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LNG);
        location.setTime(System.currentTimeMillis());
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Launches the app and waits for the first list of businesses. */
    protected static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !activity.progressContainer.isShown());
        return activity;
    }

    protected static RecyclerView list(MainActivity activity) {
        return activity.fragments.get(1).getView().findViewById(R.id.list);
    }

    protected static GoogleMap map(MainActivity activity) {
        return ((MapFragment) activity.fragments.get(0)).googleMap;
    }

    /** Drops FavoriteManager's copy, as a restart of the app does. */
    protected static void restartFavoriteStore() throws Exception {
        java.lang.reflect.Field instance = FavoriteManager.class.getDeclaredField("favoriteManager");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static String shown(View view) {
        assertEquals(View.VISIBLE, view.getVisibility());
        return ((TextView) view).getText().toString();
    }

    /** The texts a row of the list shows at position, joined by " | ". */
    protected static String row(RecyclerView list, int position) {
        return texts(bindRow(list, position).itemView);
    }

    /** Taps the row at position as a user would. */
    protected static void tapRow(RecyclerView list, int position) {
        bindRow(list, position).itemView.performClick();
    }

    private static RecyclerView.ViewHolder bindRow(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** The visible texts of a view and its children, joined by " | ". */
    protected static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder joined = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    joined.append(joined.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return joined.toString();
    }

    /** Lets the main looper run until the condition holds; fails after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
