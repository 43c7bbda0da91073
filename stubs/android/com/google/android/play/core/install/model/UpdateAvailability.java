/*
 * App-store stand-in for the Play Store's in-app update service: it answers that no update is
 * available; only a test's own call to AppUpdateManager.setUpdateAvailable makes one available.
 */
package com.google.android.play.core.install.model;

public class UpdateAvailability {
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;
}
