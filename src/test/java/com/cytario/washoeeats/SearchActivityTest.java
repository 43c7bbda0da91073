/*
 * Exercises SearchActivity on its own and as a child of MainActivity. The helper clicks the main
 * search button, builds the search screen from the started intent, lets each test fill the form,
 * and hands the result intent back to the main screen. Tests then check list rows and map pins
 * there, or read the Search object the form put in its result. Input checks cover an empty form
 * and how the condition spinner's labels turn into server status strings.
 */
package com.cytario.washoeeats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.cytario.washoeeats.activities.MainActivity;
import com.cytario.washoeeats.activities.SearchActivity;
import com.cytario.washoeeats.datastructures.Search;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Jobs 5 and 6 of shared/JOBS.md, and SearchActivity's input checks. */
public class SearchActivityTest extends AppTest {

    @Test
    public void searchByNameAndCityListsTheMatches() throws Exception {
        MainActivity main = launch();
        searchFrom(main, search -> {
            Spinner cities = search.findViewById(R.id.cities);
            List<String> entries = new ArrayList<>();
            for (int i = 0; i < cities.getCount(); i++) {
                entries.add((String) cities.getItemAtPosition(i));
            }
            // The city spinner holds a prompt entry at index 0 and then the cities as loaded.
            assertEquals("[Select City, INCLINE VILLAGE, RENO, SPARKS, SUN VALLEY, VERDI]", entries.toString());
            // Selecting by the index found in the read list keeps the test from hard-coding a
            // spinner position.
            cities.setSelection(entries.indexOf("RENO"));
            ((EditText) search.findViewById(R.id.business_name)).setText("grill");
            search.findViewById(R.id.search).performClick();
            // A valid search finishes the search screen at once.
            assertTrue(search.isFinishing());
        });
        // Sparks Marina Grill is left out by the city.
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertTrue(row(list(main), 0).startsWith("Truckee Grill (RESTAURANT) | 125 W 1st St"));
        assertEquals(1, map(main).getMarkers().size());

        // Without a location fix the search still goes out. Fairgrounds Concessions has no
        // coordinates and no pin; the other nine share eight latitudes.
        shadowOf(main.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // Position 2 is RENO in the list read above, and no name is typed this time.
        searchFrom(main, search -> {
            ((Spinner) search.findViewById(R.id.cities)).setSelection(2);
            search.findViewById(R.id.search).performClick();
        });
        assertEquals(10, list(main).getAdapter().getItemCount());
        assertEquals(8, map(main).getMarkers().size());
    }

    @Test
    public void searchAroundCurrentLocationKeepsToTheChosenDistance() throws Exception {
        MainActivity main = launch();
        searchFrom(main, search -> {
            ((RadioButton) search.findViewById(R.id.one_mile)).setChecked(true);
            // Searching around the current location uses the checked radio button's distance,
            // which reaches the criteria as the string "1".
            search.findViewById(R.id.search_current_loc).performClick();
            Search criteria = (Search) shadowOf(search).getResultIntent().getSerializableExtra("search");
            assertEquals("1", criteria.getMiles());
        });
        // Three businesses fall within a mile; the last row is the farthest, at 0.48 mi.
        assertEquals(3, list(main).getAdapter().getItemCount());
        assertTrue(row(list(main), 2).endsWith("0.48 mi"));
    }

    @Test
    public void searchNeedsAValue() throws Exception {
        SearchActivity search = openSearch(new Intent());
        // With no name, city or condition chosen, the button only shows a toast.
        search.findViewById(R.id.search).performClick();
        assertEquals(search.getString(R.string.please_select_value), ShadowToast.getTextOfLatestToast());
        // No distance chosen either.
        search.findViewById(R.id.search_current_loc).performClick();
        assertEquals(search.getString(R.string.please_select_value), ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
    }

    @Test
    public void conditionLabelsMapToServerStatuses() throws Exception {
        SearchActivity search = openSearch(new Intent());
        Spinner condition = search.findViewById(R.id.drop_down_condition);
        String[] expected = {"pass", "cond", "fail", "close", "food_safety_award"};
        for (int i = 0; i < expected.length; i++) {
            // Position 0 is the prompt, so i + 1 walks the real labels; each label must yield its
            // status string while the city stays empty.
            condition.setSelection(i + 1);
            search.findViewById(R.id.search).performClick();
            Search criteria = (Search) shadowOf(search).getResultIntent().getSerializableExtra("search");
            assertEquals(Constants.conditionList.get(i + 1), expected[i], criteria.getCondition());
            assertEquals("", criteria.getCity());
        }
    }

    /**
     * Opens search with the main screen's button, lets fill work the search screen, hands its
     * result back and waits for the list.
     */
    private static void searchFrom(MainActivity main, Consumer<SearchActivity> fill) throws InterruptedException {
        main.findViewById(R.id.search_button).performClick();
        // The intent is kept so the result goes back against the request that started it.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SearchActivity search = openSearch(intent);
        fill.accept(search);
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // The main screen's progress container hides once the search load ends.
        waitFor(() -> !main.progressContainer.isShown());
    }

    private static SearchActivity openSearch(Intent intent) throws InterruptedException {
        // setup runs the full lifecycle up to resume.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // loopj parses on its own thread, so the city list may come in after the overlay is gone.
        waitFor(() -> search.findViewById(R.id.progress_layout).getVisibility() == View.GONE
                && ((Spinner) search.findViewById(R.id.cities)).getAdapter() != null);
        return search;
    }
}
