/*
 * App-store stand-in for the Play Store's in-app update service: it answers that no update is
 * available; only a test's own call to AppUpdateManager.setUpdateAvailable makes one available.
 */
package com.google.android.play.core.appupdate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManager {

    private static boolean updateAvailable;

    AppUpdateManager() {
    }

    /** For tests only: what the store answers from now on. */
    public static void setUpdateAvailable(boolean available) {
        updateAvailable = available;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Tasks.forResult(new AppUpdateInfo(updateAvailable
                ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE));
    }
}
