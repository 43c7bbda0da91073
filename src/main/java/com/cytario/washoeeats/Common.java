/*
 * Static helpers shared by the app's screens: date formatting, a connectivity test,
 * location-provider checks, runtime-permission handling, dialogs, and storing Serializable objects
 * as strings in one private SharedPreferences file named by R.string.sp_key. serializeObject and
 * deserializeObject pair up through ObjectSerializer, so a value written under a key reads back
 * under the same key. checkLocationServices relies on checkPermission and holds the only shared
 * mutable state, the current GPS listener. statusCheck and checkPermission hand their results back
 * to the calling activity through its activity-result and permission-result callbacks, tagged with
 * the request codes passed in.
 */
package com.cytario.washoeeats;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.cytario.washoeeats.activities.SearchActivity;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Common {

    /** The GPS listener that checkLocationServices registered last. */
    private static LocationListener gpsListener;

    /**
     * A new formatter is made per call because SimpleDateFormat keeps mutable state and is not
     * thread-safe. The pattern gives the full US-English month name, a two-digit day and a
     * four-digit year, so day 5 of March prints as "March 05, " followed by the year.
     */
    public static String getDateFormat(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        return dateFormat.format(date);
    }
    /**
     * True only when a ConnectivityManager exists and its active network is present and connected;
     * a missing service or no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context){
        boolean status= false;
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                status =true;
            }
        }
        return status;
    }

    /**
     * Starts GPS updates only if both location permissions are already held (checkPermission is
     * called without prompting), then reports whether both the GPS and network providers are on.
     * The context is cast to Activity, so it must be one. The listener ignores location fixes; its
     * one effect is that when a provider is switched on while a SearchActivity is searching by
     * location, it calls changeMileState(true). A provider check that throws is logged and counts
     * as off.
     */
    public static boolean checkLocationServices(Context context){
        boolean gps_enabled= false, network_enabled = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {
                if(context instanceof SearchActivity){
                    SearchActivity searchActivity = (SearchActivity) context;
                    if(searchActivity.searchByLocation){
                        searchActivity.changeMileState(true);
                    }
                }
            }

            @Override
            public void onProviderDisabled(String s) {
            }
        };
        if(lm != null) {

            if(Common.checkPermission((Activity) context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    1, false)) {
                // One listener at a time: it replaces the one registered before and goes when its
                // activity is destroyed, so neither the activity nor the GPS outlives the screen.
                if (gpsListener != null) {
                    lm.removeUpdates(gpsListener);
                }
                gpsListener = listener;
                // The observer clears the field only if it still holds this listener, so a newer
                // listener registered before this activity is destroyed is not dropped. A context
                // that is not a LifecycleOwner gets no automatic removal.
                if (context instanceof LifecycleOwner) {
                    ((LifecycleOwner) context).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            lm.removeUpdates(listener);
                            if (gpsListener == listener) {
                                gpsListener = null;
                            }
                        }
                    });
                }
                // Updates arrive at most every 2000 ms and only after at least 10 m of movement.
                lm.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        2000,
                        10, listener);
            }
            try {
                gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch(Exception ex) {ex.printStackTrace();}

            try {
                network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch(Exception ex) {ex.printStackTrace();}
        }
        // Both providers must be on; for example GPS on with network off returns false, and a null
        // LocationManager leaves both flags false.
        if(!gps_enabled || !network_enabled){
            return false;
        }else {
            return true;
        }
    }

    /**
     * Reads the string under key and decodes it with ObjectSerializer. When the key is absent, obj
     * itself is encoded as the default and decoded back, so the caller gets an equal copy of obj.
     * obj must be Serializable or null, or the cast throws. Decoding and class-lookup errors are
     * logged and give null.
     */
    public static Object deserializeObject(Context context, String key, Object obj){
        Object rtnObj = null;
        String storedValue;
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    context.getString(R.string.sp_key)
                    , Context.MODE_PRIVATE);
            storedValue = prefs.getString(key,
                    ObjectSerializer.serialize((Serializable) obj));
            rtnObj = ObjectSerializer.deserialize(storedValue);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return rtnObj;
    }

    /**
     * Encodes obj and writes it under key with apply(), which saves asynchronously. If encoding
     * throws, the error is logged and apply() still runs with nothing put for that key, so the old
     * stored value stays.
     */
    public static void serializeObject(Context context, String key, Object obj){
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.sp_key)
                , Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        try {
            editor.putString(key, ObjectSerializer.serialize((Serializable) obj));
        } catch (IOException e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    /**
     * Returns true only if every permission is granted; an empty array gives true. With
     * shouldShowDeniedPrompt set and any permission missing, it requests the whole array at once
     * and returns false; the user's answer arrives in the activity's permission-result callback
     * tagged with code. Without the flag it only checks and never prompts.
     */
    public static boolean checkPermission(Activity activity, String[] permissions, int code, boolean shouldShowDeniedPrompt){
        boolean rtn = true;
        for(String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity,
                    permission)
                    != PackageManager.PERMISSION_GRANTED) {
                rtn = false;
            }
        }
        if(shouldShowDeniedPrompt){
            if(!rtn){
                ActivityCompat.requestPermissions(activity, permissions, code);
                return false;
            }else{
                return true;
            }
        }
        return rtn;
    }

    /**
     * Meant to run after a denial. When no rationale should be shown, a non-cancelable dialog
     * offers opening app settings or dismissing; otherwise a short toast says permissions are
     * missing.
     */
    public static void handlePermissionResultIfDenied(Activity activity, String permission){
        if (!activity.shouldShowRequestPermissionRationale(permission)) {
            // Permission denied with checking "Do not ask again".
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.missing_permissions_settings));
            builder.setNegativeButton(activity.getString(R.string.settings),
                    (dialog, i) -> openAppSettings(activity));
            builder.setPositiveButton(activity.getString(R.string.dismiss),
                    (dialog, i) -> dialog.dismiss());
            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.missing_permissions), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens this app's own page in system settings by passing its package name as the data URI.
     * The flags start it in a new task, keep it out of the history stack once left, and hide it
     * from recents.
     */
    private static void openAppSettings(Activity activity){
        Intent myAppSettings = new Intent();
        myAppSettings.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.setData(Uri.parse("package:"+activity.getPackageName()));
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(myAppSettings);
    }

    /**
     * Asks Play services whether device settings allow a high-accuracy request with a 10 s
     * interval and 5 s fastest interval. Success is only logged. A resolvable failure shows the
     * system dialog for changing settings, whose result returns to the activity's onActivityResult
     * with REQUEST_CHECK_LOCATION_SERVICE. Other failures and a failed dialog launch are ignored.
     * Both listeners are bound to the activity, so they are dropped when it stops.
     */
    public static void statusCheck(Activity context) {
        LocationRequest mLocationRequest;

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest
                .Builder();
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        builder.addLocationRequest(mLocationRequest);
        Task<LocationSettingsResponse> result =
                LocationServices.getSettingsClient(context).checkLocationSettings(builder.build());

        result.addOnSuccessListener(context, (task -> {
            Log.d("Success", "true");
        }));

        result.addOnFailureListener(context, (task -> {
            if (task instanceof ResolvableApiException) {
                ResolvableApiException resolvable = (ResolvableApiException) task;
                try {
                    resolvable.startResolutionForResult(context, Constants.REQUEST_CHECK_LOCATION_SERVICE);
                } catch (IntentSender.SendIntentException sendEx) {
                    // Ignore the error.
                }
            }
        }));
    }

    /**
     * Shows one positive button that runs onClickListener. The dialog stays cancelable, so the
     * back key closes it without calling the listener.
     */
    public static void alertDialog(Context context, String title, String message, String btnName, DialogInterface.OnClickListener onClickListener){
        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, btnName, onClickListener);
        alertDialog.show();
    }

    /**
     * Shows only a title and message, with no buttons and with cancelling turned off.
     */
    public static void alertDialog(Context context, String title, String message){
        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
