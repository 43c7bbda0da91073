package com.cytario.washoeeats.viewmodels;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cytario.washoeeats.Constants;
import com.cytario.washoeeats.R;
import com.cytario.washoeeats.datastructures.Address;
import com.cytario.washoeeats.datastructures.Business;
import com.cytario.washoeeats.datastructures.InspectionHistory;
import com.cytario.washoeeats.datastructures.Search;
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

/**
 * Loads businesses page by page from the server and holds the selected business and the selected
 * inspection for other screens to observe.
 */
public class BusinessViewModel extends ViewModel {

    private final MutableLiveData<Business> selected = new MutableLiveData<>();
    private final MutableLiveData<InspectionHistory> selectedInspectionHistory = new MutableLiveData<>();
    public boolean hasMore;
    /**
     * Sent as page_number with each request. The first page is 1.
     */
    public int offset = 1;
    private List<Business> businesses = new ArrayList<>();
    /**
     * One client is shared by every request this view model makes.
     */
    private final AsyncHttpClient client = new AsyncHttpClient();
    private final MutableLiveData<List<Business>> liveDataBusinesses = new MutableLiveData<>();
    /**
     * Counts the requests sent. Only the answer to the latest is used, so an answer to an earlier
     * search cannot mix into a newer one's list.
     */
    private int requests;

    public BusinessViewModel() {
        businesses = new ArrayList<>();
    }

    /**
     * @return (List<Business>) List of businesses fetched from server.
     */
    public LiveData<List<Business>> getLiveData() {
        return liveDataBusinesses;
    }

    /**
     * @param search: Search object: contains search criteria for the request.
     * @param addMore: boolean:  If false then removes offset value and makes requests as first,
     *               If true it will make request considering there was another request before,
     * @return  liveDataBusinesses: posts List of businesses for live data.
     */
    public synchronized LiveData<List<Business>> getBusinesses(Search search, boolean addMore) {
        // A fresh search starts again from page 1 with an empty list. With addMore true, new
        // records are appended to what earlier pages returned.
        if(!addMore) {
            offset = 1;
            businesses.clear();
        }
        // Returns at once. Results arrive later, off the main thread, through postValue on the
        // returned LiveData.
        getRecords(search);
        return liveDataBusinesses;
    }

    /**
     * Posts to getBusinessesUrl: Sends a request using search criteria.
     * When the response handler returns response from server, fetch result from response and construct
     * List business objects using JSON.
     *
     * @param search: Search object: contains search criteria for the request.
     */
    private void getRecords(Search search) {
        final int request = ++requests;
        RequestParams params = new RequestParams();
        params.put("business_name", search.getBusinessName());
        params.put("miles", search.getMiles());
        params.put("address", search.getAddress());
        params.put("city", search.getCity());
        params.put("status", search.getCondition());
        // Coordinates are sent only when the search has a location.
        params.put("page_number", offset);
        if(search.getLatLng()!=null) {
            params.put("lat", search.getLatLng().latitude);
            params.put("lng", search.getLatLng().longitude);
        }

        client.post(Constants.getBusinessesUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.e("onSuccess", "onSuccess: " + response);

                super.onSuccess(statusCode, headers, response);
                if (request != requests) {
                    return;
                }

                // Any required key missing from a record throws here and ends the whole page.
                // Records already added stay in businesses, but nothing is posted for this
                // response.
                try {

                    JSONArray jsonArray = response.getJSONArray("result");
                    // has_more is read from the response root before the records, so an empty
                    // page updates it too and a missing key fails the page.
                    hasMore = response.getBoolean("has_more");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject object = jsonArray.getJSONObject(i);

                        String id = object.getString("business_id");
                        String name = object.getString("name");
                        String number = object.getString("phone");
                        String status = object.getString("status");

                        // distance is optional. "-" is shown when it is absent.
                        String miles = "-";
                        if (object.has("distance")) {
                            miles = object.getString("distance");
                        }

                        // A business keeps 0,0 unless the server sends usable coordinates below.
                        LatLng latLng = new LatLng(0.0, 0.0);

                        String zip = "";
                        if (object.has("zip"))
                            zip = object.getString("zip").trim();

                        // Runs of whitespace collapse to one space, e.g. "12  Main\n St" becomes
                        // "12 Main St".
                        Address address = new Address(
                                object.getString("address").trim().replaceAll("\\s+", " "),
                                object.getString("city").trim(), zip,
                                object.getString("state").trim());

                        // A JSON null reads back from getString as the text "null". Coordinates
                        // are used only when neither lat nor long is "null" or empty.
                        if ((!object.getString("lat").equals("null") && !object.getString("lat").equals("")) && !object.getString("long").equals("null") && !object.getString("long").equals(""))
                            latLng = new LatLng(object.getDouble("lat"), object.getDouble("long"));

                        // The match is exact and case-sensitive. A missing key gives "" from
                        // optString, so the business is not awarded.
                        boolean isAwarded = object.optString("food_safety_award").equals("YES");
                        int markerId;
                        int awardIcon;
                        // The award overrides status: an awarded business is always green whatever
                        // its status says.
                        if(isAwarded){
                            awardIcon = R.drawable.food_safety_award_icon;
                            markerId = R.drawable.pin_green;

                        }else {
                            // Default icon and pin for statuses not matched below
                            awardIcon = R.drawable.placeholder_image;
                            markerId = R.drawable.pin_blue;

                            // Matching is by substring in this order, so the first hit wins. For
                            // example "Conditional Pass" contains "pass" and turns green before
                            // "cond" is tested.
                            if(status.toLowerCase().contains("pass")) {
                                awardIcon = R.drawable.green_status;
                                markerId = R.drawable.pin_green;
                            }else if (status.toLowerCase().contains("cond")) {
                                awardIcon = R.drawable.yellow_status;
                                markerId = R.drawable.pin_yellow;
                            }else if (status.toLowerCase().contains("close") || status.toLowerCase().contains("closed")) {
                                awardIcon = R.drawable.red_status;
                                markerId = R.drawable.pin_red;
                            } else if (status.toLowerCase().contains("fail")) {
                                awardIcon = R.drawable.fail_status;
                                markerId = R.drawable.pin_red;
                            }
                        }

                        String type = object.getString("permit_type");

                        Business businessObject = new Business(id, name, address, number, latLng, miles, awardIcon, markerId, type, isAwarded, status);

                        // An inspection whose date does not parse as yyyy-MM-dd is skipped alone.
                        // The business and its other inspections are still kept.
                        if (object.has("inspections")) {

                            JSONArray array = object.getJSONArray("inspections");

                            for (int j = 0; j < array.length(); j++) {

                                JSONObject inspectionObject = array.getJSONObject(j);

                                String inspectionType = inspectionObject.getString("type");
                                String inspectionResult = inspectionObject.getString("result");
                                String inspectionDate = inspectionObject.getString("insp_date");
                                String inspectionId = inspectionObject.getString("business_id");

                                SimpleDateFormat outputFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
                                try {
                                    Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(inspectionDate);
                                    businessObject.addInspectionHistory(new InspectionHistory(inspectionType, inspectionId, outputFormat.parse(outputFormat.format(d)), inspectionResult, inspectionDate));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Appending to this same list is what carries results across pages.
                        businesses.add(businessObject);
                    }

                    // The accumulated list instance itself is posted, so observers receive the
                    // same object on every page.
                    if(businesses.size() > 0){
                        liveDataBusinesses.postValue(businesses);
                    }else{
                        // Posts a one-item placeholder only when nothing has been collected over
                        // all pages. The accumulated list is left untouched.
                        fillBusiness("Empty");
                        hasMore=false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("onFailure", "onFailure: " + errorResponse);
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (request != requests) {
                    return;
                }
                // Status 0 means no HTTP response came back, which is reported as a connectivity
                // problem. Any other failure shows the empty placeholder.
                if(statusCode==0){
                    fillBusiness("internet not working");
                }else{
                    fillBusiness("Empty");
                }
                hasMore = false;
            }
        });
    }

    /**
     * Fill empty business object with warning message to show on list view.
     * @param message : String:  error message to fill business object.
     */
    private void fillBusiness(String message){
        // The placeholder uses id "0", zero icon and marker ids and an empty address, so list code
        // can tell it from a real record.
        Business business = new Business("0", message, new Address("", "", "", ""), "", new LatLng(0.0, 0.0), "", 0, 0, "", false, "");
        // The constructor appends " ()" for the empty type; the placeholder keeps the bare message.
        business.setName(message);
        List<Business> b = new ArrayList<>();
        b.add(business);
        liveDataBusinesses.postValue(b);
    }

    /**
     * Clears business list
     */
    public void clear() {
        // Empties whatever list is currently posted without notifying observers. When that is the
        // accumulated list, later pages start from nothing.
        try {
            if (liveDataBusinesses.getValue() != null) {
                liveDataBusinesses.getValue().clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param item (Business) : Business object gives us option to set value to selected
     *             MutableLiveData.
     */
    public void select(Business item) {
        // setValue must be called on the main thread, unlike the postValue calls used for server
        // results.
        selected.setValue(item);
    }

    /**
     * @param item (InspectionHistory) : InspectionHistory object gives us option to set value to
     *             selectedInspectionHistory MutableLiveData.
     */
    public void selectInspectionHistory(InspectionHistory item) {
        selectedInspectionHistory.setValue(item);
    }

    /**
     * @return (LiveData<InspectionHistory>) get selectedInspectionHistory LiveData.
     */
    public LiveData<InspectionHistory> getSelectedInspectionHistory() {
        return selectedInspectionHistory;
    }

    /**
     * @return (LiveData<Business>) get selected LiveData.
     */
    public LiveData<Business> getSelected() {
        return selected;
    }
}
