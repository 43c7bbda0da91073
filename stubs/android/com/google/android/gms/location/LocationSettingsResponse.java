/*
 * Stand-in for Google Play services' location service (fused location and location settings),
 * which a device provides: it hands on to the platform's LocationManager.
 */
package com.google.android.gms.location;

/** The answer of a successful location settings check. */
public class LocationSettingsResponse {
}
