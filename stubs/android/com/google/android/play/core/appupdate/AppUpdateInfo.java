/*
 * App-store stand-in for the Play Store's in-app update service: it answers that no update is
 * available; only a test's own call to AppUpdateManager.setUpdateAvailable makes one available.
 */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {

    private final int availability;

    AppUpdateInfo(int availability) {
        this.availability = availability;
    }

    public int updateAvailability() {
        return availability;
    }

    /** Every update type is allowed for an available update, none otherwise. */
    public boolean isUpdateTypeAllowed(int type) {
        return availability == UpdateAvailability.UPDATE_AVAILABLE;
    }
}
