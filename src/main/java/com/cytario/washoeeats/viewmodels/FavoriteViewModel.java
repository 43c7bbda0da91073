/*
 * Refreshes the favorites stored through FavoriteManager against the server. It sends every
 * favorite's id, plus the user's location when one is given, in one POST. In the reply handler it
 * rebuilds each business the server returned and puts it in place of the local entry, drops
 * favorites the server left out, and posts the result to a LiveData created for that call. The
 * ViewModel itself keeps no state between calls. With no favorites, no request is made.
 */
package com.cytario.washoeeats.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cytario.washoeeats.Application;
import com.cytario.washoeeats.Constants;
import com.cytario.washoeeats.FavoriteManager;
import com.cytario.washoeeats.R;
import com.cytario.washoeeats.datastructures.Address;
import com.cytario.washoeeats.datastructures.Business;
import com.cytario.washoeeats.datastructures.InspectionHistory;
import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteViewModel extends ViewModel {

    /**
     * Requests fresh data from the server for the favorites stored in FavoriteManager,
     * rebuilds each business object from the JSON response and drops favorites the server
     * did not return.
     *
     * @param latLng (LatLng): User's current location.
     * @return (List<Business>) LiveData of businesses fetched from server.
     */
    public LiveData<List<Business>> updateFavorites(LatLng latLng) {
        // Every call creates a new LiveData, so callers must observe the one returned by this
        // call. Its ids are this call's own too, so the answer below stays with this call even
        // when a later call has begun.
        MutableLiveData<List<Business>> favorites = new MutableLiveData<>();
        // Starts with every local id; each id found in the reply is removed. The ids left
        // afterwards are favorites the server did not return. Example: favorites A, B, C and a
        // reply with A and C leave only B here.
        ArrayList<String> checkedFavorites = new ArrayList<>();
        // The callback edits this same list object with set and remove rather than building a new
        // one.
        final List<Business> localFavorites = FavoriteManager.getInstance(Application.context).getFavorites();
        // With an empty list no request is sent and the returned LiveData never gets a value, so
        // an observer is not called at all rather than getting an empty list.
        if (localFavorites.size() > 0) {
            RequestParams params = new RequestParams();
            for (int i = 0; i < localFavorites.size(); i++) {
                checkedFavorites.add(localFavorites.get(i).getId());
                // Ids go out as indexed keys business_ids[0], business_ids[1] and so on, in the
                // order of the local list.
                params.put("business_ids[" + i + "]", localFavorites.get(i).getId());
            }
            // lat and lng are sent only with a location. If the reply then has no distance, miles
            // stays "-".
            if(latLng != null) {
                params.put("lat", latLng.latitude);
                params.put("lng", latLng.longitude);
            }

            AsyncHttpClient client = new AsyncHttpClient();
            client.post(Constants.updateFavsUrl, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // A missing "result" key throws and is caught below, so nothing is posted
                        // for this call.
                        JSONArray jsonArray = response.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Each reply record is checked against every local favorite. Every
                            // local entry whose id matches is replaced, not just the first.
                            for (int k = 0; k < localFavorites.size(); k++) {
                                Business business = localFavorites.get(k);
                                if (business.getId().equals(object.getString("business_id"))) {
                                    // Removes by value, and only the first equal id in the list.
                                    checkedFavorites.remove(business.getId());
                                    String id = object.getString("business_id");
                                    String name = object.getString("name");
                                    String number = object.getString("phone");
                                    String status = object.getString("status");
                                    String miles = "-";
                                    if (object.has("distance")) {
                                        miles = object.getString("distance");
                                    }

                                    // Shadows the method's latLng parameter. (0, 0) is kept when
                                    // the record has no usable coordinates.
                                    LatLng latLng = new LatLng(0.0, 0.0);

                                    String zip = "";
                                    if (object.has("zip")) {
                                        zip = object.getString("zip").trim();
                                    }
                                    Address address = new Address(object.getString("address").trim().replaceAll("\\s+"," "), object.getString("city").trim(), zip, object.getString("state").trim());

                                    // A JSON null reads back from getString as the text "null".
                                    // Coordinates are parsed only when both lat and long are
                                    // neither "null" nor empty.
                                    if ((!object.getString("lat").equals("null") && !object.getString("lat").equals("")) && !object.getString("long").equals("null") && !object.getString("long").equals("")) {
                                        latLng = new LatLng(object.getDouble("lat"), object.getDouble("long"));
                                    }

                                    // optString gives "" for a missing key, so a record without
                                    // the field counts as not awarded.
                                    boolean isAwarded = object.optString("food_safety_award").equals("YES");
                                    int markerId;
                                    int awardIcon;

                                    if(isAwarded){
                                        awardIcon = R.drawable.food_safety_award_icon;
                                        markerId = R.drawable.pin_green;
                                    }else {
                                        // Default icon and pin for statuses not matched below
                                        awardIcon = R.drawable.placeholder_image;
                                        markerId = R.drawable.pin_blue;

                                        // "pass" and "cond" must match the whole status, ignoring
                                        // case, while "close" only needs to appear in it. So
                                        // "Passed" matches none of the tests and keeps the
                                        // placeholder icon and blue pin.
                                        if(status.equalsIgnoreCase("pass")) {
                                            awardIcon = R.drawable.green_status;
                                            markerId = R.drawable.pin_green;
                                        }else if (status.equalsIgnoreCase("cond")) {
                                            awardIcon = R.drawable.yellow_status;
                                            markerId = R.drawable.pin_yellow;
                                        }else if (status.toLowerCase().contains("close") || status.toLowerCase().contains("closed")) {
                                            awardIcon = R.drawable.red_status;
                                            markerId = R.drawable.pin_red;
                                        } else if (status.equalsIgnoreCase("fail") || status.equalsIgnoreCase("failed")) {
                                            awardIcon = R.drawable.fail_status;
                                            markerId = R.drawable.pin_red;
                                        }
                                    }

                                    // permit_type is required: if it is missing, the exception
                                    // ends parsing of the whole reply and nothing is posted.
                                    String type = object.getString("permit_type");
                                    Business businessObject = new Business(id, name, address, number, latLng, miles, awardIcon, markerId, type, isAwarded, status);

                                    if (object.has("inspections")) {
                                        JSONArray array = object.getJSONArray("inspections");
                                        for (int j = 0; j < array.length(); j++) {

                                            JSONObject inspectionObject = array.getJSONObject(j);

                                            String inspectionType = inspectionObject.getString("type");
                                            String inspectionResult = inspectionObject.getString("result");
                                            String inspectionDate = inspectionObject.getString("insp_date");
                                            String inspectionId = inspectionObject.getString("business_id");

                                            // The parsed date is formatted in the long-month style
                                            // and parsed again, giving a Date for that day at
                                            // midnight. The raw server string is passed along as
                                            // the last argument. A bad date skips only that
                                            // inspection.
                                            SimpleDateFormat outputFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
                                            try {
                                                Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(inspectionDate);
                                                businessObject.addInspectionHistory(new InspectionHistory(inspectionType, inspectionId, outputFormat.parse(outputFormat.format(d)), inspectionResult, inspectionDate));
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // Replacing at index k keeps the favorites in their original
                                    // order.
                                    localFavorites.set(k, businessObject);
                                }
                            }
                        }
                        // For each id left over, the first local entry with that id is removed.
                        // The break matters because remove(j) shifts later entries down one index.
                        if(checkedFavorites.size() > 0){
                            for (int i = 0; i < checkedFavorites.size(); i++) {
                                for (int j = 0; j < localFavorites.size();j++) {
                                    Business business = localFavorites.get(j);
                                    if (business.getId().equals(checkedFavorites.get(i))) {
                                        localFavorites.remove(j);
                                        break;
                                    }
                                }
                            }

                        }
                        // If the reply was an empty result array, every id was left over, so every
                        // favorite is removed and an empty list is posted. postValue can be called
                        // from any thread.
                        favorites.postValue(localFavorites);

                    } catch (JSONException e) {
                        // A JSON error only prints a stack trace; no value is posted for this
                        // call.
                        e.printStackTrace();
                    }
                }
            });
        }

        // Returns before the request finishes; the value arrives later through postValue.
        return favorites;
    }
}
