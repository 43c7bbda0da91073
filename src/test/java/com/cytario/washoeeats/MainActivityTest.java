/*
 * Drives MainActivity under Robolectric against the CountyServer test data, checking the first
 * load into the map and list tabs, the error states for no network, an unreachable server, empty
 * results, location turned off and a denied permission, the server-sent pop-up rules, the update
 * offer, paging and refresh, the info screen and grouped map pins. Each test launches its own
 * activity and reads results from fragment fields, recycler view rows, the shadow map and dialogs.
 * Tests that change static state, such as the business URL, the update flag or the keys entry, put
 * it back in a finally block so later tests see the defaults.
 */
package com.cytario.washoeeats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cytario.washoeeats.activities.DetailsActivity;
import com.cytario.washoeeats.activities.InfoActivity;
import com.cytario.washoeeats.activities.MainActivity;
import com.cytario.washoeeats.activities.SearchActivity;
import com.cytario.washoeeats.datastructures.Business;
import com.cytario.washoeeats.datastructures.Search;
import com.cytario.washoeeats.fragments.BusinessFragment;
import com.cytario.washoeeats.fragments.MapFragment;
import com.cytario.washoeeats.universalmessaging.AppSecret;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import countyserver.CountyServer;

/** Jobs 1 to 4, 7, 13 and 14 of shared/JOBS.md, and the rules they rest on. */
public class MainActivityTest extends AppTest {

    @Test
    public void launchShowsNearbyBusinessesInListAndMap() throws Exception {
        MainActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        // Tab position 1 is List, and fragments.get(1) is cast to BusinessFragment throughout
        // these tests, so the tab order and the fragment order must stay in step.
        assertEquals("Map", tabs.getTabAt(0).getText());
        assertEquals("List", tabs.getTabAt(1).getText());
        assertEquals("Favorites", tabs.getTabAt(2).getText());
        RecyclerView rows = list(activity);
        // A first load returns exactly one page, so the row count equals the server's page size;
        // row 0 at 0.24 mi and row 9 at 3.45 mi pin both ends of the distance order.
        assertEquals(CountyServer.PAGE_SIZE, rows.getAdapter().getItemCount());
        assertEquals("Truckee Grill (RESTAURANT) | 125 W 1st St, Reno, NV 89501 | 0.24 mi", row(rows, 0));
        assertEquals("Lakeside Noodle House (RESTAURANT) | 5000 Lakeside Dr, Reno, NV 89509 | 3.45 mi", row(rows, 9));
        // Ten businesses on nine latitudes: one pin per latitude.
        assertEquals(9, map(activity).getMarkers().size());
        // The progress overlay must be gone once loading ends; if it were still visible, the load
        // never finished.
        assertEquals(View.GONE, activity.progressContainer.getVisibility());
    }

    @Test
    public void launchWithoutNetworkAsksToCheckInternetThenTryAgainLoads() throws Exception {
        // The real network info is kept so it can be put back before Try again is pressed.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline before any request goes
        // out.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = launch();
        BusinessFragment fragment = (BusinessFragment) activity.fragments.get(1);
        assertEquals(activity.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        // The same message goes to both a toast and the fragment's error text, and the Try again
        // button appears.
        assertEquals(activity.getString(R.string.check_internet), shown(fragment.errorMessage));
        assertEquals(View.VISIBLE, fragment.tryAgain.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Try again reloads in place without a relaunch; the adapter stays null until a load
        // succeeds, which is what the wait checks.
        fragment.tryAgain.performClick();
        waitFor(() -> fragment.adapter != null);
        // A successful retry fills one page of ten rows and hides the error text.
        assertEquals(10, list(activity).getAdapter().getItemCount());
        assertEquals(View.GONE, fragment.errorMessage.getVisibility());
    }

    @Test
    public void unreachableServerAsksToCheckInternetWithoutPlaceholderRow() throws Exception {
        // Port 1 on loopback refuses connections, so the request fails at connect time; the field
        // is static and shared, hence the saved copy restored in finally.
        String url = Constants.getBusinessesUrl;
        Constants.getBusinessesUrl = "http://127.0.0.1:1/search.htm";
        try {
            MainActivity activity = launch();
            BusinessFragment fragment = (BusinessFragment) activity.fragments.get(1);
            // The failure arrives asynchronously, so the test waits for Try again to appear
            // instead of asserting right after launch.
            waitFor(() -> fragment.tryAgain.getVisibility() == View.VISIBLE);
            assertEquals(activity.getString(R.string.check_internet), shown(fragment.errorMessage));
            assertEquals(activity.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
            // A null adapter shows that no placeholder row was put into the list on failure.
            assertNull(fragment.adapter);
        } finally {
            Constants.getBusinessesUrl = url;
        }
    }

    @Test
    public void emptySearchResultSaysNoBusinessFound() throws Exception {
        MainActivity activity = launch();
        BusinessFragment fragment = (BusinessFragment) activity.fragments.get(1);
        // The search button starts SearchActivity for a result; feeding a result back directly
        // skips the search screen.
        activity.findViewById(R.id.search_button).performClick();
        // The criteria carry only a name that matches nothing, with three empty strings for the
        // other fields.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("search", Search.updateInstance("no such business", "", "", "")));
        waitFor(() -> fragment.errorMessage.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_business_found), shown(fragment.errorMessage));
        assertEquals(activity.getString(R.string.no_business_found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(activity).getAdapter().getItemCount());
        // The map has no pins and falls back to the user's location.
        assertEquals(0, map(activity).getMarkers().size());
        // With no pins, the camera bounds' southwest corner sits at the test location's latitude
        // LAT.
        assertEquals(LAT, map(activity).getCameraUpdate().bounds.southwest.latitude, 1e-9);
    }

    @Test
    public void locationOffOffersToTurnItOn() throws Exception {
        // Turning off the GPS provider makes launch report that location services are off.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = launch();
        BusinessFragment fragment = (BusinessFragment) activity.fragments.get(1);
        assertEquals(activity.getString(R.string.enable_location_services), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.enable_location_services), shown(fragment.errorMessage));

        // The turn-on button opens the system location settings for a result, so the test waits
        // until a started activity is recorded.
        fragment.turnOnLocation.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void permissionDeniedForGoodOffersAppSettings() throws Exception {
        // Denying fine location before setup makes the activity request it during its lifecycle.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The test delivers the denial itself with request code 1, because Robolectric records
        // permission requests but does not answer them.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.missing_permissions_settings), shadowOf(dialog).getMessage());
        // Clearing earlier started intents ensures the next one read is the one started by the
        // dialog's button.
        shadowOf(activity).clearNextStartedActivities();
        // The negative button, not the positive one, opens the app settings.
        dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app through a package: URI.
        assertEquals("package:com.cytario.washoeeats", settings.getDataString());
        // A denied permission still leaves search allowed.
        assertTrue(activity.canSearch);
    }

    @Test
    public void serverMessagePopsUpAndReplacesSearch() throws Exception {
        // An empty settings object keeps every default from launchWithMessage: empty dates, no
        // blocking and version check 0.
        MainActivity activity = launchWithMessage(new JSONObject());
        assertEquals("Service notice", popUpMessage());
        androidx.appcompat.app.AlertDialog popUp = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Notice", shadowOf(popUp).getTitle().toString());
        Button ok = popUp.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals("OK", ok.getText().toString());
        // Dismissing with OK hides the dialog but does not retire the notice.
        ok.performClick();
        waitFor(() -> !popUp.isShowing());

        // While the notice is live, the search button shows it again and starts no activity.
        activity.findViewById(R.id.search_button).performClick();
        assertEquals("Service notice", popUpMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A notice that ended yesterday neither shows nor blocks search.
        MainActivity ended = launchWithMessage(new JSONObject().put("endDate", day(-1)));
        assertNull(popUpMessage());
        ended.findViewById(R.id.search_button).performClick();
        // Once the notice has ended, the search button starts SearchActivity as usual.
        assertEquals(SearchActivity.class.getName(), shadowOf(ended).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void popUpRulesFollowDateWindowBlockingCallAndVersion() throws Exception {
        String yesterday = day(-1);
        String tomorrow = day(1);
        // A start tomorrow, an end yesterday, or a window opening tomorrow all hide the notice. A
        // window around today, or one ending today, shows it, so the end date counts inclusively.
        assertNull(popUpFor(new JSONObject().put("startDate", tomorrow)));
        assertNull(popUpFor(new JSONObject().put("endDate", yesterday)));
        assertNull(popUpFor(new JSONObject().put("startDate", tomorrow).put("endDate", day(3))));
        assertEquals("Service notice", popUpFor(new JSONObject().put("startDate", yesterday).put("endDate", tomorrow)));
        assertEquals("Service notice", popUpFor(new JSONObject().put("endDate", day(0))));
        // A start date in another form counts as absent; the end date still applies.
        assertNull(popUpFor(new JSONObject().put("startDate", "2026-01-01").put("endDate", yesterday)));
        // A version check shows the pop-up only above the installed 1.8, and only when blocking.
        assertNull(popUpFor(new JSONObject().put("versionCheck", 2.0)));
        // A version above the installed one shows the notice only with blockingCallVersionCheck. A
        // lower version with that flag shows nothing, but blockingCall alone shows it whatever the
        // version.
        assertEquals("Service notice", popUpFor(new JSONObject().put("versionCheck", 2.0).put("blockingCallVersionCheck", true)));
        assertNull(popUpFor(new JSONObject().put("versionCheck", 1.5).put("blockingCallVersionCheck", true)));
        assertEquals("Service notice", popUpFor(new JSONObject().put("versionCheck", 1.5).put("blockingCall", true)));
    }

    @Test
    public void availableUpdateOffersTheStorePage() throws Exception {
        // The update flag is a static switch, so finally resets it even when an assertion fails.
        AppUpdateManager.setUpdateAvailable(true);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The update offer shows asynchronously as an appcompat dialog, hence waiting on the
            // latest dialog's type.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.update_message), shown(dialog.findViewById(android.R.id.message)));
            dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> !dialog.isShowing());
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The positive button opens the store page through a market: URI for this package.
            assertEquals("market://details?id=com.cytario.washoeeats", store.getDataString());
        } finally {
            AppUpdateManager.setUpdateAvailable(false);
        }
    }

    @Test
    public void loadMoreAppendsTheNextPageAndRefreshStartsOver() throws Exception {
        MainActivity activity = launch();
        BusinessFragment fragment = (BusinessFragment) activity.fragments.get(1);
        // Load more is offered after a full first page.
        assertEquals(View.VISIBLE, fragment.loadMore.getVisibility());
        activity.findViewById(R.id.load_more_button).performClick();
        // The second page adds a single business, giving eleven rows, and after that short page
        // Load more hides.
        waitFor(() -> list(activity).getAdapter().getItemCount() == 11);
        assertTrue(row(list(activity), 10).startsWith("Meadowood Food Court"));
        assertEquals(View.GONE, fragment.loadMore.getVisibility());

        // Refresh works without a location fix too, keeping the earlier position.
        shadowOf(activity.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        SwipeRefreshLayout refresh = fragment.getView().findViewById(R.id.refresh_layout);
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection and called as a swipe would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Refresh drops the appended page, reloads the first ten rows, stops the spinner and
        // offers Load more again.
        waitFor(() -> list(activity).getAdapter().getItemCount() == 10);
        assertFalse(refresh.isRefreshing());
        assertEquals(View.VISIBLE, fragment.loadMore.getVisibility());
    }

    @Test
    public void infoIconOpensInfoScreenAndBackReturns() throws Exception {
        MainActivity activity = launch();
        // The menu item starts InfoActivity, which is then built from that same intent.
        shadowOf(activity).clickMenuItem(R.id.info_icon);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        InfoActivity infoActivity = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
        // The text collected under android.R.id.content must include the fail verbiage string.
        assertTrue(texts(infoActivity.findViewById(android.R.id.content)).contains(activity.getString(R.string.text_fail_verbiage)));
        shadowOf(infoActivity).clickMenuItem(android.R.id.home);
        assertTrue(infoActivity.isFinishing());
    }

    @Test
    public void mapPinGroupsOneLatitudeWithMixedStatusesAndOpensDetails() throws Exception {
        MainActivity activity = launch();
        GoogleMap map = map(activity);
        // Pins are told apart by the description Robolectric records for the icon bitmap, which
        // names its drawable resource.
        Marker shared = null;
        for (Marker marker : map.getMarkers()) {
            String pin = shadowOf(marker.getIcon().bitmap).getDescription();
            // Only the latitude shared by two businesses gets the multi pin; every other pin must
            // use a single-business drawable.
            if (marker.getPosition().latitude == 39.5135) {
                shared = marker;
                assertTrue(pin, pin.contains("drawable/pin_multi"));
            } else {
                assertFalse(pin, pin.contains("drawable/pin_multi"));
            }
        }
        // Tapping the grouped pin opens a dialog listing both businesses at that latitude.
        map.tapMarker(shared);
        RecyclerView group = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list);
        assertEquals(2, group.getAdapter().getItemCount());
        assertTrue(row(group, 0) + row(group, 1), (row(group, 0) + row(group, 1)).contains("Wells Ave Market"));
        // A row tap starts DetailsActivity with that Business as a serializable extra; both rows
        // share the latitude, so either row passes the check.
        tapRow(group, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(39.5135, ((Business) details.getSerializableExtra("business")).getLat(), 1e-9);

        // The info window passes on the marker's tag as the business extra.
        map.tapInfoWindow(shared);
        assertEquals(shared.getTag(), shadowOf(activity).getNextStartedActivity().getSerializableExtra("business"));
    }

    /**
     * Formats today shifted by fromToday days as yyyy/MM/dd in the US locale; for example, -1
     * gives yesterday. The long literal keeps fromToday times the milliseconds in a day from
     * overflowing int.
     */
    private static String day(int fromToday) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }

    /** Launches with a keys entry of title and message "Service notice" plus the given settings. */
    private static MainActivity launchWithMessage(JSONObject settings) throws Exception {
        // These defaults make the notice show, and each settings key is then laid over them, so a
        // test names only what differs.
        JSONObject android = new JSONObject().put("title", "Notice").put("message", "Service notice")
                .put("startDate", "").put("endDate", "").put("blockingCall", false)
                .put("blockingCallVersionCheck", false).put("versionCheck", 0);
        for (java.util.Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            android.put(key, settings.get(key));
        }
        // The live universal-message entry on the shared server data is swapped out and put back
        // in finally, so other tests get the normal entry.
        JSONObject entries = server.data.getJSONObject("keys");
        JSONObject original = entries.getJSONObject(Constants.UNIVERSAL_MSG_KEY_LIVE);
        entries.put(Constants.UNIVERSAL_MSG_KEY_LIVE, new JSONObject().put("android", android));
        try {
            // Resetting recorded dialogs makes popUpMessage read a dialog from this launch only.
            ShadowDialog.reset();
            MainActivity activity = launch();
            // The keys answer is in once its title is; loopj parses it on its own thread.
            java.lang.reflect.Field secret = MainActivity.class.getDeclaredField("appSecret");
            // The field is private, hence setAccessible before reading it.
            secret.setAccessible(true);
            AppSecret appSecret = (AppSecret) secret.get(activity);
            waitFor(() -> appSecret.title.equals("Notice"));
            return activity;
        } finally {
            entries.put(Constants.UNIVERSAL_MSG_KEY_LIVE, original);
        }
    }

    /**
     * Yields null when no pop-up shows, so tests can assert both outcomes the same way.
     */
    private static String popUpFor(JSONObject settings) throws Exception {
        launchWithMessage(settings);
        return popUpMessage();
    }

    /** The message of the pop-up on screen, or null when none shows. */
    private static String popUpMessage() {
        // Checks isShowing too, since a dismissed dialog stays the latest one recorded.
        if (ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()) {
            return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        }
        return null;
    }
}
