/*
 * Drives BusinessViewModel against the test server and records every list its LiveData posts
 * through a forever observer. One test pages through an empty-criteria search and checks how
 * server rows become Businesses: icons, pins, coordinates, distance, inspections and address. The
 * other starts two searches back to back and checks that only the later answer is shown. waitFor
 * runs the main looper until the expected posts arrive.
 */
package com.cytario.washoeeats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cytario.washoeeats.datastructures.Business;
import com.cytario.washoeeats.datastructures.InspectionHistory;
import com.cytario.washoeeats.datastructures.Search;
import com.cytario.washoeeats.viewmodels.BusinessViewModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** BusinessViewModel's reading of the search answer, its status rules and its pages. */
public class BusinessViewModelTest extends AppTest {

    @Test
    public void pagesAccumulateIntoBusinessesWithStatusIconsAndPins() throws Exception {
        BusinessViewModel model = new BusinessViewModel();
        List<List<Business>> posted = new ArrayList<>();
        model.getLiveData().observeForever(posted::add);
        Search everything = Search.updateInstance("", "", "", "");
        // false starts a fresh search; the second call passes true and, as the assertions below
        // show, appends the next page.
        model.getBusinesses(everything, false);
        waitFor(() -> posted.size() == 1);
        // A first page holds 10 businesses, and hasMore stays true because the server has more.
        assertEquals(10, posted.get(0).size());
        assertTrue(model.hasMore);
        // The test advances offset itself, by one page index, before asking for the next page.
        model.offset += 1;
        model.getBusinesses(everything, true);
        waitFor(() -> posted.size() == 2);
        // assertSame proves the next page is appended into the list already posted, not into a new
        // one. Anyone holding the first list now sees all 20 entries.
        assertSame(posted.get(0), posted.get(1));
        assertEquals(20, posted.get(1).size());
        // With all 20 rows loaded, hasMore turns false.
        assertFalse(model.hasMore);

        Map<String, Business> byId = new HashMap<>();
        for (Business business : posted.get(1)) {
            byId.put(business.getId(), business);
        }
        // Each status picks one icon and one pin. Award and plain green share the green pin,
        // yellow gets the yellow pin, and both red and fail get the red pin.
        assertIconAndPin(byId.get("FA1001"), R.drawable.food_safety_award_icon, R.drawable.pin_green);
        assertTrue(byId.get("FA1001").isFoodSafetyAward());
        assertIconAndPin(byId.get("FA1003"), R.drawable.green_status, R.drawable.pin_green);
        assertIconAndPin(byId.get("FA1002"), R.drawable.yellow_status, R.drawable.pin_yellow);
        assertIconAndPin(byId.get("FA1005"), R.drawable.red_status, R.drawable.pin_red);
        assertIconAndPin(byId.get("FA1004"), R.drawable.fail_status, R.drawable.pin_red);
        // Coordinates given as null or "" leave the business at 0,0; no location, no distance.
        assertEquals(0.0, byId.get("FA1019").getLat(), 0);
        assertEquals(0.0, byId.get("FA1020").getLat(), 0);
        // Parsed coordinates are compared with a small tolerance, since they are doubles.
        assertEquals(39.5249, byId.get("FA1002").getLat(), 1e-9);
        assertEquals("-", byId.get("FA1002").getDistance());

        InspectionHistory inspection = byId.get("FA1002").getInspectionHistory().get(0);
        assertEquals("Routine Inspection", inspection.getType());
        // The score is the raw status text, not a number.
        assertEquals("cond", inspection.getScore());
        assertEquals("2026-11-05", inspection.getDateServer());
        // The Date built from dateServer formats back to the long form, so the server string was
        // parsed, not only stored.
        assertEquals("November 05, 2026", Common.getDateFormat(inspection.getDate()));
        assertEquals("17 S Virginia St, Reno, NV 89501", byId.get("FA1002").getAddress().getAbsoluteAddress());
    }

    @Test
    public void aNewSearchDropsTheAnswerToTheOneBefore() throws Exception {
        BusinessViewModel model = new BusinessViewModel();
        List<List<Business>> posted = new ArrayList<>();
        model.getLiveData().observeForever(posted::add);
        model.getBusinesses(Search.updateInstance("Truckee", "", "", ""), false);
        // Both requests are in flight together; the answer to the first may arrive after the
        // second.
        model.getBusinesses(Search.updateInstance("Riverside", "", "", ""), false);
        waitFor(() -> !posted.isEmpty());
        // Time for the first answer to come in too.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last posted list counts. If the earlier answer had overwritten it, this list
        // would hold the other business.
        List<Business> shown = posted.get(posted.size() - 1);
        assertEquals(1, shown.size());
        assertEquals("Riverside Diner (RESTAURANT)", shown.get(0).getName());
    }

    /**
     * The business name is the failure message, so a failing assertion names the business with the
     * wrong resource.
     */
    private static void assertIconAndPin(Business business, int icon, int pin) {
        assertEquals(business.getName(), icon, business.getStatusImageResource());
        assertEquals(business.getName(), pin, business.getPinResource());
    }
}
