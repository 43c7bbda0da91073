/*
 * End-to-end tests that reach the details screen the way a user does: launch, tap a list row, then
 * build DetailsActivity from the Intent the tap started. They cover the shown details, map pin,
 * call and directions intents, starring across favorite-store restarts, and the favorites tab
 * refresh. They also cover inspection and violation lists, sharing with and without history,
 * separate ViolationViewModel answers, and complaint validation. Outgoing intents are read from
 * the shadow activity instead of being run.
 */
package com.cytario.washoeeats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.washoeeats.activities.DetailsActivity;
import com.cytario.washoeeats.activities.MainActivity;
import com.cytario.washoeeats.datastructures.Address;
import com.cytario.washoeeats.datastructures.Business;
import com.cytario.washoeeats.datastructures.InspectionHistory;
import com.cytario.washoeeats.datastructures.Violation;
import com.cytario.washoeeats.viewmodels.BusinessViewModel;
import com.cytario.washoeeats.viewmodels.ViolationViewModel;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Jobs 8 to 12 of shared/JOBS.md, and the rules they rest on. */
public class DetailsActivityTest extends AppTest {

    @Test
    public void tappedBusinessShowsItsDetailsCallAndDirections() throws Exception {
        // Row 0 of the launch list is the award business. Its name, the rating text joined with
        // the address, the call line, the banner and the icon must all match.
        DetailsActivity details = openDetails(0);
        assertEquals("Truckee Grill (RESTAURANT)", shown(details.findViewById(R.id.name)));
        assertEquals("Rating Status Details:\n" + details.getString(R.string.text_pass_verbiage)
                + "\n\nAddress: 125 W 1st St, Reno, NV 89501\n", shown(details.findViewById(R.id.address)));
        assertEquals("Call: 775-555-0101", shown(details.findViewById(R.id.phone_number)));
        assertEquals(details.getString(R.string.food_safety_award), shown(details.findViewById(R.id.banner)));
        // getCreatedFromResId tells which drawable resource the icon was loaded from.
        assertEquals(R.drawable.food_safety_award_icon,
                shadowOf(((ImageView) details.findViewById(R.id.status_icon)).getDrawable()).getCreatedFromResId());
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) detailFragment(details).getChildFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map[0] = googleMap);
        // The callback must already have filled map[0] here, so the map is handed over at once. It
        // must carry one marker with the green pin at the business's latitude.
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(R.drawable.pin_green, map[0].getMarkers().get(0).getIcon().resourceId);
        assertEquals(39.5262, map[0].getMarkers().get(0).getPosition().latitude, 1e-9);

        // The call icon opens the dialer with a tel: URI rather than placing a call.
        details.findViewById(R.id.call_icon).performClick();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:775-555-0101", call.getDataString());
        details.findViewById(R.id.direction_icon).performClick();
        Intent directions = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // Directions use a geo: query holding the one-line address percent-encoded, with spaces as
        // %20 and commas as %2C.
        assertEquals("geo:?q=125%20W%201st%20St%2C%20Reno%2C%20NV%2089501", directions.getDataString());
    }

    @Test
    public void starKeepsTheFavoriteAcrossRestartsAndUnstarRemovesIt() throws Exception {
        DetailsActivity details = openDetails(1);
        MenuItem star = menu(details).findItem(R.id.fav);
        // Starring fills the icon at once.
        details.onOptionsItemSelected(star);
        assertEquals(R.drawable.fav_icon_filled, shadowOf(star.getIcon()).getCreatedFromResId());
        // Dropping the in-memory copy forces getFavorites to read the store, so one entry proves
        // the star was saved, not just kept in memory.
        restartFavoriteStore();
        List<Business> stored = FavoriteManager.getInstance(details).getFavorites();
        assertEquals(1, stored.size());
        assertEquals("Riverside Diner (RESTAURANT)", stored.get(0).getName());

        // A fresh screen built from the same Intent must show the star already filled. Tapping it
        // empties the icon, and after another restart the store holds nothing.
        DetailsActivity again = Robolectric.buildActivity(DetailsActivity.class, details.getIntent()).setup().get();
        star = menu(again).findItem(R.id.fav);
        assertEquals(R.drawable.fav_icon_filled, shadowOf(star.getIcon()).getCreatedFromResId());
        again.onOptionsItemSelected(star);
        assertEquals(R.drawable.fav_icon, shadowOf(star.getIcon()).getCreatedFromResId());
        restartFavoriteStore();
        assertEquals(0, FavoriteManager.getInstance(details).getFavorites().size());
    }

    @Test
    public void favoritesTabRefreshesFromServerAndDropsGoneOnes() throws Exception {
        FavoriteManager favorites = FavoriteManager.getInstance(RuntimeEnvironment.getApplication());
        // stale leaves everything but id and name blank or zero. Of the two stale entries, the
        // server knows one id and not the other.
        favorites.addFavorite(stale("FA1014", "Old Market Name"));
        favorites.addFavorite(stale("GONE1", "Closed Long Ago"));
        MainActivity main = launch();
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        RecyclerView rows = main.fragments.get(2).getView().findViewById(R.id.list);
        // Waiting for a single row proves the unknown id was dropped. The row that remains shows
        // the server's name, address and distance, not the stale ones.
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("Highland Market (MARKET) | 240 E 7th Ave, Sun Valley, NV 89433 | 5.53 mi", row(rows, 0));
        // After a restart the stored favorite carries the refreshed name, so the refresh was
        // saved, not only shown.
        restartFavoriteStore();
        assertEquals("Highland Market (MARKET)", FavoriteManager.getInstance(main).getFavorites().get(0).getName());

        tapRow(rows, 0);
        // Tapping a favorite starts DetailsActivity.
        assertEquals(DetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFavoritesSayNoFavorites() throws Exception {
        MainActivity main = launch();
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        // The page must be resumed before its view holds the no_favorites text.
        waitFor(() -> main.fragments.get(2).isResumed());
        assertEquals(main.getString(R.string.no_favorites), shown(main.fragments.get(2).getView().findViewById(R.id.no_favorite)));
    }

    @Test
    public void inspectionShowsItsCriticalAndNonCriticalViolations() throws Exception {
        DetailsActivity details = openDetails(1);
        details.findViewById(R.id.inspection_history).performClick();
        // The history and violation screens both use R.id.list, so findViewById returns whichever
        // is showing; this wait marks the history screen.
        waitFor(() -> details.findViewById(R.id.no_inspection_history) != null);
        RecyclerView inspections = details.findViewById(R.id.list);
        // Row 1's business has two inspections.
        assertEquals(2, inspections.getAdapter().getItemCount());
        assertEquals("Routine Inspection | November 05, 2026 | cond", row(inspections, 0));
        tapRow(inspections, 0);
        // A visible layout_header marks the violation screen. Waiting on R.id.list alone could
        // still find the history list.
        waitFor(() -> details.findViewById(R.id.layout_header) != null
                && details.findViewById(R.id.layout_header).getVisibility() == View.VISIBLE);
        RecyclerView violations = details.findViewById(R.id.list);
        // Four rows (critical heading, critical violation, non-critical heading, non-critical
        // violation), laid out as ViolationTypeAdapter builds them.
        assertEquals(4, violations.getAdapter().getItemCount());
        assertEquals("Critical Violations:", row(violations, 0));
        assertEquals("14 | Food held at improper temperature", row(violations, 1));
        assertEquals("Non-Critical Violations:", row(violations, 2));
        assertEquals("38 | Floors not clean", row(violations, 3));
        assertEquals("FA1002", shown(details.findViewById(R.id.permit_no_val)));
        TextView score = details.findViewById(R.id.score_val);
        assertEquals("cond", score.getText().toString());
        // A "cond" score is painted with the yellow colour.
        assertEquals(details.getColor(R.color.yellow), ((ColorDrawable) score.getBackground()).getColor());

        // This share button sends one inspection: type, permit, date and both violation sections.
        details.findViewById(R.id.share_button).performClick();
        String text = shared(details);
        assertTrue(text, text.startsWith("Inspection Type: Routine Inspection\nPermit: FA1002\nInspection Date: November 05, 2026"));
        assertTrue(text, text.contains("Critical Violations:\n14\nFood held at improper temperature\n"));
        assertTrue(text, text.contains("Non-Critical Violations:\n38\nFloors not clean\n"));
    }

    @Test
    public void shareSendsDetailsWithOrWithoutInspectionHistory() throws Exception {
        DetailsActivity details = openDetails(1);
        // ViewModelProviders.of on the activity returns the instance the screen uses, so this is
        // the business shown.
        Business business = ViewModelProviders.of(details).get(BusinessViewModel.class).getSelected().getValue();
        // The details screen collects each inspection's violations for sharing.
        waitFor(() -> business.getInspectionHistory().get(0).getViolations().size() == 2);

        shadowOf(details).clickMenuItem(R.id.share);
        // The menu's share first asks whether to add inspection history. The negative button sends
        // only name, rating text, address and call line.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        String basic = shared(details);
        assertEquals("Riverside Diner (RESTAURANT)\nRating Status Details:\n" + details.getString(R.string.text_cond_pass_verbiage)
                + "\n17 S Virginia St, Reno, NV 89501\nCall: 775-555-0102\n", basic);

        shadowOf(details).clickMenuItem(R.id.share);
        // The positive button appends each inspection's type, permit, date, score and violations
        // to the basic text. An inspection without violations says "No violation found" on both
        // section lines.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        String full = shared(details);
        assertTrue(full, full.startsWith(basic + "\nInspection History:\nInspection Type: Routine Inspection\nPermit # : FA1002\n"
                + "Inspection Date : November 05, 2026\nScore : cond\nCritical Violations:\n14\nFood held at improper temperature\n"
                + "Non-Critical Violations:\n38\nFloors not clean\n"));
        assertTrue(full, full.endsWith("Score : pass\nCritical Violations: No violation found\nNon-Critical Violations: No violation found\n\n"));

        // Recreated, as on rotation, the screen still asks and shares.
        DetailsActivity rotated = Robolectric.buildActivity(DetailsActivity.class, details.getIntent()).setup().recreate().get();
        shadowOf(rotated).clickMenuItem(R.id.share);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        // The recreated screen's basic text is identical, so the selected business survives
        // recreation.
        assertEquals(basic, shared(rotated));
    }

    @Test
    public void eachViolationRequestGetsItsOwnAnswer() throws Exception {
        ViolationViewModel model = new ViolationViewModel();
        // Only business id and dateServer are filled in, and the requests still get answers; type,
        // date and score stay empty.
        LiveData<List<Violation>> first = model.getViolations("FA1002", new InspectionHistory("", "FA1002", null, "", "2026-11-05"));
        LiveData<List<Violation>> second = model.getViolations("FA1001", new InspectionHistory("", "FA1001", null, "", "2026-10-02"));
        // Each call returns its own LiveData. If they shared one, the second answer would
        // overwrite the first, and the counts of 3 and 0 could not both hold.
        waitFor(() -> first.getValue() != null && second.getValue() != null);
        assertEquals(3, first.getValue().size());
        assertEquals(0, second.getValue().size());
    }

    @Test
    public void complaintNeedsDescriptionAndValidEmailThenSendsEmail() throws Exception {
        DetailsActivity details = openDetails(0);
        details.findViewById(R.id.file_complaint).performClick();
        waitFor(() -> details.findViewById(R.id.submit) != null);
        // The incident date defaults to today, formatted MM/dd/yyyy in the US locale.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()),
                ((TextView) details.findViewById(R.id.incident_date)).getText().toString());
        assertEquals("Truckee Grill (RESTAURANT)", shown(details.findViewById(R.id.business_name)));
        EditText description = details.findViewById(R.id.description);
        EditText email = details.findViewById(R.id.email);

        details.findViewById(R.id.submit).performClick();
        // Submitting the empty form flags the description first.
        assertEquals(details.getString(R.string.description_required), description.getError().toString());
        description.setText("Found a hair in the soup");
        email.setText("not an address");
        details.findViewById(R.id.submit).performClick();
        // With a description present, an invalid email moves the error to the email field and
        // clears the description error.
        assertEquals(details.getString(R.string.invalid_email), email.getError().toString());
        assertNull(description.getError());
        // Clearing the started-activity queue makes the next read return only what the valid
        // submit starts.
        shadowOf(details).clearNextStartedActivities();
        assertNull(shadowOf(details).getNextStartedActivity());

        email.setText("diner@mail.example");
        details.findViewById(R.id.submit).performClick();
        // The submit starts a chooser; the real send Intent is its EXTRA_INTENT.
        Intent send = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("complaints@county.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Description: Found a hair in the soup\n"));
        // The body splits the address: the street stands alone, then city and state separated by a
        // space. Empty name and contact fields show "--", and the business id ends the body.
        assertTrue(body, body.contains("Business name: Truckee Grill (RESTAURANT)\nBusiness address: 125 W 1st St\nCity and state: Reno NV\n"));
        assertTrue(body, body.endsWith("Name: --\nContact number: --\nE-mail: diner@mail.example\nBusiness ID: FA1001"));
    }

    /** Taps the row at position of the launch list and opens the details it asks for. */
    private static DetailsActivity openDetails(int position) throws InterruptedException {
        // launch waits for the first list, so the row exists before the tap.
        MainActivity main = launch();
        tapRow(list(main), position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    /** The options menu as the action bar builds it. */
    private static Menu menu(DetailsActivity details) {
        Menu menu = new MenuBuilder(details);
        // onCreatePanelMenu with FEATURE_OPTIONS_PANEL goes through the activity's options-menu
        // callbacks and fills the menu with the same items and icons.
        details.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    private static Fragment detailFragment(DetailsActivity details) {
        // The details content fragment sits in R.id.container.
        return details.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The text of the ACTION_SEND that the chooser last started offers. */
    private static String shared(DetailsActivity details) throws InterruptedException {
        // The chooser may start after background work, so the test waits for it. peek leaves the
        // Intent queued for the read below.
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent send = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static Business stale(String id, String name) {
        // Empty address, 0,0 position, "-" distance and zero resources, so any real value shown
        // later must come from the server refresh.
        return new Business(id, name, new Address("", "", "", ""), "", new LatLng(0, 0), "-", 0, 0, "Market", false, "pass");
    }
}
