/*
 * Runs the main three-tab screen (map, business list, favorites) and drives the business search.
 * On creation it asks for location permission, then getLastLocation adds the last known position
 * to searchCriteria and asks BusinessViewModel for businesses. The view model's LiveData feeds
 * handleBusinessResponse, which updates the list and map and re-enables searching. The search
 * button opens SearchActivity for a result whose Search replaces the criteria and reruns the
 * query. Meanwhile checkAppSecrets fetches a remote notice into AppSecret, and shouldDisplayPopUp
 * decides from its dates, flags and version whether that notice is shown instead of searching.
 */
package com.cytario.washoeeats.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.cytario.washoeeats.Common;
import com.cytario.washoeeats.Constants;
import com.cytario.washoeeats.R;
import com.cytario.washoeeats.UpdateDialog;
import com.cytario.washoeeats.adapters.MainPagerAdapter;
import com.cytario.washoeeats.datastructures.Business;
import com.cytario.washoeeats.datastructures.Search;
import com.cytario.washoeeats.fragments.BusinessFragment;
import com.cytario.washoeeats.fragments.FavoriteFragment;
import com.cytario.washoeeats.fragments.MapFragment;
import com.cytario.washoeeats.universalmessaging.AppSecret;
import com.cytario.washoeeats.viewmodels.BusinessViewModel;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements
        BusinessFragment.OnListFragmentInteractionListener,
        FavoriteFragment.OnListFragmentInteractionListener,
        MapFragment.OnListFragmentInteractionListener {

    /**
     * Order is relied on: index 0 must be the map, 1 the business list and 2 favorites, since
     * initializeViewsAndFragments casts by position and a finished search jumps to page 1.
     */
    public ArrayList<Fragment> fragments;
    public ConstraintLayout progressContainer;
    /**
     * Gates the search button: false until a response or an error arrives, and false again while a
     * submitted search runs; handleBusinessResponse, dismissLoading and a denied permission set it
     * back to true.
     */
    public boolean canSearch;
    public Search searchCriteria;
    FusedLocationProviderClient fusedLocationClient;
    Button searchButton;
    ViewPager viewPager;
    MapFragment mapFragment;
    BusinessFragment businessFragment;
    BusinessViewModel businessModel;
    /**
     * Set once a SearchActivity result is applied; only then does a response redraw the map
     * markers.
     */
    boolean fromSearch;
    private LatLng latLng;

    AppSecret appSecret;
    /**
     * Refilled on every shouldDisplayPopUp call and read there for the installed versionName.
     */
    PackageInfo info = null;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must come before the adapter below, which receives the fragment list built there.
        initializeViewsAndFragments();

        // Init location services
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Set default search
        canSearch = false;

        // Set action bar title
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.activity_title));
        }

        // Keyboard is hidden by default
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Set view pager
        MainPagerAdapter adapter = new MainPagerAdapter(MainActivity.this, getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        // Link tabs with view pager
        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Init business response view model
        businessModel = ViewModelProviders.of(this).get(BusinessViewModel.class);
        // Start observing businessModel changes
        businessModel.getLiveData().observe(this, this::handleBusinessResponse);

        // Init business responses
        searchCriteria = Search.updateInstance("", "", "", "5");
        // The starting criteria carry no position; getLastLocation sets coordinates on that same
        // object when a location is found. If the permission is not yet held, the check inside
        // getLastLocation fails and no search starts; onRequestPermissionsResult calls
        // getLastLocation again after a grant.
        Common.checkPermission(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1, true);
        getLastLocation();

        searchButton.setOnClickListener(view -> {

            // The notice wins over searching: while shouldDisplayPopUp returns true, every tap
            // only shows the notice, so a blocking notice keeps the search screen unreachable.
            if (shouldDisplayPopUp()) {
                runOnUiThread(() -> Common.alertDialog(MainActivity.this, appSecret.getTitle(), appSecret.getMessage(), getString(R.string.txt_msg_ok), dialogClickListener));
            } else {
                if (canSearch) {
                    Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                    startActivityForResult(intent, Constants.REQUEST_SEARCH);
                    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.cannot_search), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Checks app update
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        // Runs asynchronously; only an available update that allows the immediate flow opens
        // UpdateDialog, and a failed check has no listener and shows nothing. The lambda's info is
        // the update info, not the field of the same name.
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(info -> {
                    // Show update dialog if update is available
                    if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        new UpdateDialog(MainActivity.this);
                    }

                });

        checkAppSecrets();
    }

    /**
     * Fetches the notice settings with two credential headers while a non-cancelable,
     * indeterminate progress dialog covers the screen. A fresh AppSecret is created first, so a
     * tap before the response sees its defaults.
     */
    private void checkAppSecrets() {
        progressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.txt_loading), getString(R.string.txt_pleasewait), true, false);
        appSecret = new AppSecret();
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("accela_app_id", Constants.ACCELA_APP_ID);
        client.addHeader("accela_app_secret", Constants.ACCELA_APP_SECRET);
        Log.e("URL", Constants.URL_GET_SECRETS);
        client.get(Constants.URL_GET_SECRETS, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // onFinish also runs after success or failure, so every handler checks isShowing
                // before dismissing to avoid dismissing twice.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    Log.e("getSecrets", "response" + response);
                    // Every key is read before any setter runs, so one missing key or wrong type
                    // throws here and leaves appSecret entirely at its defaults.
                    JSONObject secretJObject = response.getJSONObject("android");
                    String title = secretJObject.getString("title");
                    String message = secretJObject.getString("message");
                    String startDate = secretJObject.getString("startDate");
                    String endDate = secretJObject.getString("endDate");
                    Boolean blockingCall = secretJObject.getBoolean("blockingCall");
                    Boolean blockingCallVersionCheck = secretJObject.getBoolean("blockingCallVersionCheck");
                    Double versionCheck = secretJObject.getDouble("versionCheck");

                    // Empty strings leave the AppSecret defaults in place rather than overwriting
                    // them.
                    if (!title.isEmpty()) {
                        appSecret.setTitle(title);
                    }
                    if (!message.isEmpty()) {
                        appSecret.setMessage(message);
                    }
                    if (!startDate.isEmpty()) {
                        appSecret.setStartDate(startDate);
                    }
                    if (!endDate.isEmpty()) {
                        appSecret.setEndDate(endDate);
                    }
                    appSecret.setBlockingCall(blockingCall);
                    appSecret.setBlockingCallVersionCheck(blockingCallVersionCheck);

                    if (versionCheck != null) {
                        appSecret.setVersionCheck(versionCheck);
                    }
                } catch (JSONException e) {
                    Log.d("AppSecrets JSONException", e.toString());
                }
                // Sits after the try, so the notice decision still runs when parsing failed, then
                // against default values.
                if (shouldDisplayPopUp()) {
                    runOnUiThread(() -> Common.alertDialog(MainActivity.this, appSecret.getTitle(), appSecret.getMessage(), getString(R.string.txt_msg_ok), dialogClickListener));
                }
            }

            // The three failure overloads cover JSON object, plain text and JSON array error
            // bodies; each only hides the dialog, leaving appSecret at its defaults with no retry.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds new fragment instances on every onCreate; the map and business references are kept so
     * later callbacks can reach them directly.
     */
    private void initializeViewsAndFragments() {
        searchButton = findViewById(R.id.search_button);
        progressContainer = findViewById(R.id.progress_container);
        viewPager = findViewById(R.id.viewpager);

        fragments = new ArrayList<>();
        fragments.add(new MapFragment());
        fragments.add(new BusinessFragment());
        fragments.add(new FavoriteFragment());

        mapFragment = (MapFragment) fragments.get(0);
        businessFragment = (BusinessFragment) fragments.get(1);
    }

    /**
     * Runs for every LiveData change. A response whose first business is named "internet not
     * working" or "Empty" marks an error rather than results: for example a one-item list named
     * "Empty" is still passed to prepareMap after a search and then shows the no-business toast.
     * An empty list only hides the progress and refreshes the list.
     */
    private void handleBusinessResponse(List<Business> businesses) {
        Log.e("MainActivity", "handleBusinessResponse call");
        canSearch = true;
        progressContainer.setVisibility(View.GONE);

        // The list fragment's adapter may not exist yet, hence the null check.
        if (businessFragment.adapter != null) {
            businessFragment.adapter.notifyDataSetChanged();
        }

        if (businesses.size() > 0) {
            if (fromSearch) mapFragment.prepareMap(businesses, false);

            switch (businesses.get(0).getName()) {
                case "internet not working":
                    Toast.makeText(this, getString(R.string.check_internet), Toast.LENGTH_LONG).show();
                    break;
                case "Empty":
                    Toast.makeText(this, getString(R.string.no_business_found), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * Lint is suppressed because checkPermission is verified right before the location call. A
     * null or failed last location sends the search without a fresh position.
     */
    @SuppressLint("MissingPermission")
    public void getLastLocation() {

        // Checks run network first, then location services, then permission; the first two
        // failures end the loading state with a toast, while a missing permission does nothing and
        // waits for onRequestPermissionsResult.
        if (Common.isNetworkAvailable(this)) {
            if (Common.checkLocationServices(MainActivity.this)) {
                // Check of if app has location permission
                if (Common.checkPermission(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1, false)) {
                    // A success with a null location and an outright failure both still search,
                    // using whatever coordinates searchCriteria already holds.
                    fusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                        if (location != null) {
                            latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            searchCriteria.setLatLng(latLng);
                        }
                        businessModel.getBusinesses(searchCriteria, false);
                    }).addOnFailureListener(this, e -> businessModel.getBusinesses(searchCriteria, false));
                }
            } else {
                dismissLoading(getString(R.string.enable_location_services));
            }
        } else {
            dismissLoading(getString(R.string.check_internet));
        }
    }

    /**
     * Error exit of a load: re-enables searching so the user can retry and hides the progress
     * overlay.
     */
    private void dismissLoading(String s) {
        canSearch = true;
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
        progressContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == Constants.REQUEST_SEARCH) {
                if (data != null) {
                    // Prevent the user form clicking the search button while searching
                    canSearch = false;
                    // The criteria come from SearchActivity; if location is usable,
                    // getLastLocation below adds the current position to this new object,
                    // otherwise it is searched as returned.
                    searchCriteria = (Search) data.getSerializableExtra("search");
                    // Clear previous search response
                    businessModel.clear();
                    // After the previous results are cleared, the list tab (page 1) is shown while
                    // the new search runs.
                    viewPager.setCurrentItem(1);
                    fromSearch = true;
                    if (!Common.checkLocationServices(MainActivity.this) || !Common.checkPermission(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1, false)) {
                        businessModel.getBusinesses(searchCriteria, false);
                    } else {
                        getLastLocation();
                    }
                    progressContainer.setVisibility(View.VISIBLE);
                    // googleMap may still be null if the map fragment has no map yet, so clearing
                    // is skipped then.
                    if (mapFragment.googleMap != null) {
                        mapFragment.googleMap.clear();
                    }
                }
            } else if (requestCode == Constants.REQUEST_CHECK_LOCATION_SERVICE) {
                // Back from the location-settings screen with permission held: the list's error
                // and turn-on button are hidden, and the location fetch is delayed by
                // Constants.POST_DELAYED milliseconds on a Handler bound to the main thread.
                if (Common.checkPermission(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1, false)) {
                    // Since the user turn on the location
                    // hide the error and the turn on button
                    businessFragment.errorMessage.setVisibility(View.GONE);
                    businessFragment.turnOnLocation.setVisibility(View.GONE);
                    new Handler().postDelayed(this::getLastLocation, Constants.POST_DELAYED);
                    progressContainer.setVisibility(View.VISIBLE);
                    mapFragment.setMapToCurrentLocation();
                }
            }
        } else {
            // A cancelled search, with location services and permission available, sets the list
            // fragment's message to the no-business text and hides its turn-on button.
            if (requestCode == Constants.REQUEST_SEARCH) {
                if (Common.checkLocationServices(MainActivity.this)) {
                    if (Common.checkPermission(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1, false)) {
                        businessFragment.errorMessage.setText(getString(R.string.no_business_found));
                        businessFragment.turnOnLocation.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_info, menu);
        return true;
    }

    @Override
    public void onListFragmentInteraction(Business item) {
        // Passes the business as a Serializable extra under "business", the key DetailsActivity
        // reads.
        startActivity(new Intent(MainActivity.this, DetailsActivity.class).putExtra("business", item));
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the permission dialog is interrupted; indexing it then throws
        // and is caught below along with any other error.
        try {
            // Only the first result is read; every request made here asks for the single
            // fine-location permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Common.checkLocationServices(MainActivity.this)) {
                    businessFragment.turnOnLocation.setVisibility(View.GONE);
                }

                // The error message stays visible unless both location services and network are
                // available.
                if (Common.checkLocationServices(MainActivity.this) && Common.isNetworkAvailable(this)) {
                    businessFragment.errorMessage.setVisibility(View.GONE);
                } else {
                    businessFragment.errorMessage.setVisibility(View.VISIBLE);
                }

                progressContainer.setVisibility(View.VISIBLE);
                getLastLocation();
                mapFragment.setMapToCurrentLocation();
            } else {
                // On denial searching is re-enabled and the overlay hidden without running any
                // search.
                canSearch = true;
                progressContainer.setVisibility(View.GONE);
                Common.handlePermissionResultIfDenied(MainActivity.this, permissions[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.info_icon:
                startActivity(new Intent(this, InfoActivity.class));
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    DialogInterface.OnClickListener dialogClickListener =
            (dialog, which) -> dialog.dismiss();

    /**
     * Decides whether to show the notice. With start day S and end day E, it returns false when
     * today is before S, after E, or outside S..E when both are set; a day equal to S or E counts
     * as inside. Inside the window a blocking notice always shows; otherwise a versionCheck of 0.0
     * shows it, and a nonzero one shows it only if it exceeds the installed version and
     * blockingCallVersionCheck is set. For example versionCheck 2.1 against versionName "2.0"
     * returns blockingCallVersionCheck.
     */
    private boolean shouldDisplayPopUp() {
        try {
            info = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Date startDate = null;
        Date endDate = null;
        Date today = null;
        // Dates in the settings use the "yyyy/MM/dd" form. Locale.US keeps the digits ASCII
        // whatever the device locale. A date in another form parses to null and counts as absent.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        try {
            if (appSecret.hasValidDate(appSecret.getStartDate())) {
                startDate = format.parse(appSecret.getStartDate(), new ParsePosition(0));
            } else {
                startDate = null;
            }
            if (appSecret.hasValidDate(appSecret.getEndDate())) {
                endDate = format.parse(appSecret.getEndDate(), new ParsePosition(0));
            } else {
                endDate = null;
            }
            // Formatting then parsing cuts today to midnight, the same time of day the parsed
            // settings dates get, so equals, before and after compare whole days.
            today = format.parse(format.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Without both a title and a message there is nothing to show, whatever the dates say.
        if (!appSecret.getTitle().equals("") && !appSecret.getMessage().equals("")) {

            if (startDate != null && endDate == null && !today.equals(startDate) && !today.after(startDate)) {

                return false;

            } else if (endDate != null && startDate == null && !today.before(endDate) && !today.equals(endDate)) {

                return false;

            } else if (startDate != null && endDate != null && !today.equals(startDate) && !today.equals(endDate) && !(today.after(startDate) && today.before(endDate))) {

                return false;

            } else {
                if (appSecret.isBlockingCall()) {
                    return true;
                } else {
                    if (appSecret.getVersionCheck() != 0.0) {
                        // Double.parseDouble needs versionName to be a plain decimal such as 2.0.
                        if (appSecret.getVersionCheck() > Double.parseDouble(info.versionName)) {
                            if (appSecret.isBlockingCallVersionCheck()) {
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return true;
                    }
                }
            }
        } else {
            return false;
        }
    }
}
