/*
 * Collects search criteria and hands them back to the calling screen as a Search extra named
 * "search" with RESULT_OK, then finishes. There are two paths: a text search built from business
 * name, address, a city chosen from a list loaded over HTTP and an inspection condition, or a
 * current-location search that sends only the digits of the chosen radius. The location path
 * checks location services, then permission, then network. When location services are off,
 * onActivityResult presses that button again once they are on. shouldDisplayPopUp decides from
 * appSecret whether a message or update dialog applies.
 */
package com.cytario.washoeeats.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cytario.washoeeats.Common;
import com.cytario.washoeeats.Constants;
import com.cytario.washoeeats.R;
import com.cytario.washoeeats.UpdateDialog;
import com.cytario.washoeeats.datastructures.Search;
import com.cytario.washoeeats.universalmessaging.AppSecret;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works as a form: views are bound once in initializeViews, the click handlers read them, and the
 * result goes back through setResult rather than by starting another screen.
 */
public class SearchActivity extends AppCompatActivity {

    EditText businessName;
    EditText address;
    RadioGroup radioGroup;
    Spinner cities;
    ConstraintLayout progressLayout;
    ArrayList<String> cityList;
    Button searchByCurrentLocation;
    /**
     * Filled by shouldDisplayPopUp, whose version check parses versionName from it as a double.
     */
    PackageInfo info;
    /**
     * Replaced with a new instance on every button press that passes the network check;
     * shouldDisplayPopUp reads it.
     */
    AppSecret appSecret;
    Search search;
    /**
     * Set to true only on the location path just before it finishes, and copied into whichever
     * Search is returned.
     */
    public boolean searchByLocation;
    Switch toggleSearch;
    Spinner spinnerCondition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.search));
        }
        // Must run before the listeners below are used, because they read radioGroup, cities,
        // spinnerCondition and the text fields.
        initializeViews();
        // The search button's handler declares its own local search that shadows this field, so
        // the Search it returns comes from updateInstance.
        search = Search.getInstance();
        searchByLocation = false;

        searchByCurrentLocation = findViewById(R.id.search_current_loc);
        searchByCurrentLocation.setOnClickListener(v -> {
            Log.e("SearchActivity", "searchByCurrentLocation tapped");
            // Gates run in order: location services, then permission (request code 1), then
            // network. If checkPermission returns false, this handler does nothing more, and any
            // denial is handled in onRequestPermissionsResult.
            if (Common.checkLocationServices(SearchActivity.this)) {
                if (Common.checkPermission(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1, true)) {
                    if (Common.isNetworkAvailable(this)) {
                        appSecret = new AppSecret();
                        searchByLocation = true;
                        // With no button checked, the id is -1, so findViewById gives null,
                        // indexOfChild gives -1 and getChildAt(-1) gives null, which lands in the
                        // toast branch below.
                        int selectedId = radioGroup.getCheckedRadioButtonId();
                        View radioButton = radioGroup.findViewById(selectedId);
                        int idx = radioGroup.indexOfChild(radioButton);

                        RadioButton chk = (RadioButton) radioGroup.getChildAt(idx);
                        // A checked but disabled radio button, as left by changeMileState(false),
                        // is treated the same as no selection.
                        if (chk != null && chk.isEnabled()) {
                            // Keeps only the digits of the label, so a label such as "5 Miles"
                            // becomes "5".
                            String txt = chk.getText().toString().replaceAll("\\D+", "");
                            // The name, address and city are blank, so the only criterion carried
                            // is the radius digits in the fourth argument.
                            Search locationSearch = Search.updateInstance("", "",
                                    "", txt);
                            locationSearch.setSearchByCurrentLocation(searchByLocation);
                            Intent intent = new Intent();
                            intent.putExtra("search", locationSearch);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // No location search is made, so a later text search is not one.
                            searchByLocation = false;
                            Toast.makeText(SearchActivity.this, getString(R.string.please_select_value), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Once location services come back on, onActivityResult simulates a tap on this
                // button so the user need not tap again.
                Common.statusCheck(SearchActivity.this);
            }
        });

        Button searchButton = findViewById(R.id.search);
        searchButton.setOnClickListener(v -> {
            if (Common.isNetworkAvailable(this)) {
                appSecret = new AppSecret();
                String selectedCity = "";
                // The placeholder entry, or no selection at all (the list failed to load), means
                // no city. The search is refused only if the name, the address and the condition
                // are all unset too.
                if (cities.getSelectedItem() != null) {
                    selectedCity = cities.getSelectedItem().toString();
                    if (selectedCity.equalsIgnoreCase(getString(R.string.select_city))) {
                        // The literal "Please select" must equal the first entry of
                        // Constants.conditionList, or this check never matches.
                        if (businessName.getText().toString().equals("") && address.getText().toString().equals("") && spinnerCondition.getSelectedItem().equals("Please select")) {
                            Toast.makeText(SearchActivity.this, getString(R.string.please_select_value), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // The placeholder text itself is never sent as a city; a real city is
                            // sent in the upper case the loader gave it.
                            selectedCity = "";
                        }
                    }
                } else {
                    if (businessName.getText().toString().equals("") && address.getText().toString().equals("") && spinnerCondition.getSelectedItem().equals("Please select")) {
                        Toast.makeText(SearchActivity.this, getString(R.string.please_select_value), Toast.LENGTH_SHORT).show();
                        return;
                    } else
                        selectedCity = "";
                }
                // The fourth argument is empty because a text search carries no radius.
                Search search = Search.updateInstance(
                        businessName.getText().toString(),
                        address.getText().toString(),
                        selectedCity,
                        "");
                // Maps each display label to the code sent with the search, for example "Condition
                // Pass" becomes "cond". Any other label, including "Please select", leaves the
                // condition as updateInstance set it.
                if(spinnerCondition.getSelectedItem().equals("Pass"))
                    search.setCondition("pass");
                else if(spinnerCondition.getSelectedItem().equals("Condition Pass"))
                    search.setCondition("cond");
                else if(spinnerCondition.getSelectedItem().equals("Closed"))
                    search.setCondition("close");
                else if(spinnerCondition.getSelectedItem().equals("Fail"))
                    search.setCondition("fail");
                else if(spinnerCondition.getSelectedItem().equals("Food Safety Award"))
                    search.setCondition("food_safety_award");

                // Sends whatever the field holds at this point. The location button either finishes
                // with its own search or sets it back to false, so a text search sends false.
                search.setSearchByCurrentLocation(searchByLocation);
                Intent intent = new Intent();
                intent.putExtra("search", search);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        });
        // Created before the request so the success callback has a list to fill.
        cityList = new ArrayList<>();

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(Constants.getCitiesUrl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The placeholder goes in at index 0, so the spinner starts on it and the
                    // search handler can recognise it by text.
                    cityList.add(getString(R.string.select_city));
                    for (int i = 0; i < response.length(); i++) {
                        String city = response.getString(i);
                        // Empty names are skipped and the rest are upper-cased before the
                        // duplicate check. For example, "Reno", "reno", "" and "Sparks" give the
                        // placeholder, RENO and SPARKS.
                        if (city.length() > 0) {
                            if(!cityList.contains(city.toUpperCase()))
                                cityList.add(city.toUpperCase());
                        }
                    }
                    ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(SearchActivity.this, android.R.layout.simple_spinner_item, cityList);
                    // Specify the layout to use when the list of choices appears
                    cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Apply the adapter to the spinner
                    cities.setAdapter(cityAdapter);
                } catch (JSONException e) {
                    // On a JSON error no adapter is set, so getSelectedItem stays null and the
                    // search handler treats the city as unset.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Only a status of 0 is reported to the user, as a connectivity problem; other
                // failures leave the city list empty without a message.
                if (statusCode == 0) {
                    Toast.makeText(SearchActivity.this, getString(R.string.check_internet), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows both success and failure, so the loading overlay is hidden
                // either way.
                progressLayout.setVisibility(View.GONE);
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are not checked, so any returning result re-runs the location
        // button's flow once services are on.
        if (Common.checkLocationServices(this)) {
            Log.e("onActivityResult", "Common.checkLocationServices call");
            searchByCurrentLocation.performClick();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission's result is checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // permissions[0] is passed so Common can respond to the specific permission that was
            // refused.
            Common.handlePermissionResultIfDenied(this, permissions[0]);
        }
    }

    /**
     * Binds every view the handlers read and fills the condition spinner; its selection listener
     * only logs the chosen label.
     */
    public void initializeViews() {
        businessName = findViewById(R.id.business_name);
        address = findViewById(R.id.address);
        radioGroup = findViewById(R.id.radio_group);
        cities = findViewById(R.id.cities);
        progressLayout = findViewById(R.id.progress_layout);
        spinnerCondition = findViewById(R.id.drop_down_condition);

        // The condition labels must match the strings compared in the search handler.
        ArrayAdapter<String> conditionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Constants.conditionList);
        conditionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCondition.setAdapter(conditionAdapter);

        spinnerCondition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                String selectedItem = adapterView.getItemAtPosition(i).toString();
                Log.e("selectedItem", "onItemClick: " + selectedItem);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Enables or disables every radio button. When disabled, the location button shows the "please
     * select" toast even if a button is checked.
     */
    public void changeMileState(boolean state) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(state);
        }
    }

    /**
     * Enables or disables the three text-search inputs together.
     */
    public void changeEditTextState(boolean state) {
        address.setEnabled(state);
        businessName.setEnabled(state);
        cities.setEnabled(state);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the back navigation so the exit uses the left-to-right slide.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Also called from onPause; hiding again here does nothing if the keyboard is already
        // gone.
        hideKeyboard();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        // Acts only when the focused view is an EditText attached to a window, since hiding needs
        // that view's window token.
        if ( v == null || v.getWindowToken() == null || !EditText.class.isAssignableFrom(v.getClass()))
            return;
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        } else {
            // If the input service is unavailable, the window's soft-input mode is set to keep the
            // keyboard hidden instead.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow enabled in onCreate, is handled as back so the
        // same exit animation plays.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when the title and message are non-empty, today falls in the optional date
     * window, and the call is blocking or has no version check. Version mismatches show their own
     * dialog and return false.
     */
    private boolean shouldDisplayPopUp(Boolean firstAttempt) {
        try {
            info = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Date userChosenStartDate = null;
        Date userChosenEndDate = null;
        Date currentDate = null;
        // Today is formatted and parsed again so it becomes midnight, making equals comparisons
        // against the parsed start and end dates work by day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        try {
            if (appSecret.hasValidDate(appSecret.getStartDate()))
                userChosenStartDate = sdf.parse(appSecret.getStartDate());
            if (appSecret.hasValidDate(appSecret.getEndDate()))
                userChosenEndDate = sdf.parse(appSecret.getEndDate());
            currentDate = sdf.parse(sdf.format(new Date()));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (appSecret.getTitle().equals("") || appSecret.getMessage().equals("")) {
            return false;
        }
        //check the start and end dates against today
        if (appSecret.getStartDate() != null && appSecret.getEndDate() == null) {//only a start date is available
            // With only a start date, today must be on or after it; for example, a start on the
            // 10th and today the 9th returns false.
            if (!currentDate.equals(userChosenStartDate)) {
                if (!currentDate.after(userChosenStartDate))
                    return false;
            }
        }
        // With only an end date, today must be on or before it.
        if (appSecret.getEndDate() != null && appSecret.getStartDate() == null) {//only an end date is available
            if (!currentDate.before(userChosenEndDate)) {
                if (!currentDate.equals(userChosenEndDate)) {
                    return false;
                }
            }
        }
        if (appSecret.getStartDate() != null && appSecret.getEndDate() != null) { //start date and end date both are available
            // With both dates the window is inclusive at each end; for a window from the 10th to
            // the 12th, the 10th, 11th and 12th all pass.
            if (!currentDate.equals(userChosenStartDate) && !currentDate.equals(userChosenEndDate)) { //today's date is not equal to the end and start date
                if (!currentDate.after(userChosenStartDate) || !currentDate.before(userChosenEndDate)) { //today's date is not between two dates
                    return false;
                }
            }
        }

        //blocking call handling
        if (appSecret.isBlockingCall()) {
            return true;
        }

        //version check call handling
        if (appSecret.getVersionCheck() == 0) { //no version check call,show popup
            return true;
        } else {
            // For example, versionName "1.4" parses to 1.4; a check value of 1.4 or lower means
            // this build is current, and 1.5 falls through to the update handling.
            if (appSecret.getVersionCheck() <= Double.parseDouble(info.versionName)) {
                return false;
            } else {
                if (appSecret.isBlockingCallVersionCheck()) {
                    // The update dialog is shown here directly, so false tells the caller not to
                    // show the generic popup as well.
                    runOnUiThread(() -> new UpdateDialog(SearchActivity.this));
                    return false;
                } else {
                    // A non-blocking update notice appears only on later attempts, never on the
                    // first one.
                    if (!firstAttempt) {
                        runOnUiThread(() -> Common.alertDialog(SearchActivity.this, appSecret.title, appSecret.message, getString(R.string.txt_msg_ok), (dialog, which) -> dialog.dismiss()));
                    }
                    return false;
                }
            }
        }
    }

    /**
     * Only dismisses the dialog; the alert in shouldDisplayPopUp passes its own equivalent lambda.
     */
    DialogInterface.OnClickListener dialogClickListener = ((dialog, which) -> dialog.dismiss());
}
