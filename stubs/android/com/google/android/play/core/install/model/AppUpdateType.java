/*
 * App-store stand-in for the Play Store's in-app update service: it answers that no update is
 * available; only a test's own call to AppUpdateManager.setUpdateAvailable makes one available.
 */
package com.google.android.play.core.install.model;

public class AppUpdateType {
    public static final int IMMEDIATE = 1;
}
