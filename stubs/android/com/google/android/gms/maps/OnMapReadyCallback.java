/*
 * Stand-in for the Google Maps SDK (Google Play services draws the map on a device; Robolectric has
 * no such service). It draws nothing: it keeps what the app hands it so that tests can read it.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
