package com.cytario.washoeeats.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cytario.washoeeats.Constants;
import com.cytario.washoeeats.datastructures.InspectionHistory;
import com.cytario.washoeeats.datastructures.Violation;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the violations recorded for one inspection of one business.
 */
public class ViolationViewModel extends ViewModel {

    /**
     * Connects to service to feed view with violation data from server.
     * @param businessId (String): Business id is one of params we used to get result from server
     * @param inspectionHistory (InspectionHistory): InspectionHistory object is one of params we
     *                         used to get result from server
     * @return (List<Violation>)MutableLiveData for violations.
     *
     */
    public LiveData<List<Violation>> getViolations (String businessId, InspectionHistory inspectionHistory){

        AsyncHttpClient client = new AsyncHttpClient();

        // A new LiveData per call. Observers of an earlier call never see these results, and the
        // answer goes to this call's LiveData even when a later call has begun.
        final MutableLiveData<List<Violation>> answer = new MutableLiveData<>();
        // The URL template contains the B_ID and I_DATE placeholders, which are replaced by the
        // given values as they are.
        String url = Constants.getViolationsUrl.replace("B_ID", businessId);
        url = url.replace("I_DATE", inspectionHistory.getDateServer());

        client.get(url, new JsonHttpResponseHandler(){
            // This overload is called only when the response body is a JSON array. A JSON object
            // at the top level does not arrive here.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    List<Violation> violations = new ArrayList<>();
                    for (int j = 0; j < response.length(); j++) {
                        JSONObject object = response.getJSONObject(j);
                        String id = object.getString("business_id");
                        String inspectDate = object.getString("insp_date");
                        String description = object.getString("description");
                        String code = object.getString("code");
                        // A violation is critical only when the value is exactly "Y".
                        boolean critical = object.getString("critical").equals("Y");
                        Violation violation = new Violation(code, description, id, inspectDate, critical);
                        violations.add(violation);
                    }
                    // If any record lacks a required key, nothing is posted for the whole
                    // response.
                    answer.postValue(violations);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Status 0 means no response reached the app. A single placeholder with code "no
                // internet" is posted, and other failures post nothing.
                if(statusCode==0){
                    List<Violation> violations = new ArrayList<>();
                    Violation violation = new Violation("no internet", "", "", "", false);
                    violations.add(violation);
                    answer.postValue(violations);
                }
            }
        });

        return answer;
    }
}
