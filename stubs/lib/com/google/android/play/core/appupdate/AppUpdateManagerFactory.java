// Stand-in for Play Core's AppUpdateManagerFactory: the Play Store is not here, so the manager
// answers "no update available". Only tests set updateAvailable; a started update flow is only
// recorded (startedFlows, lastFlowRequestCode), no store screen is shown.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManagerFactory {
    /** Set by tests only: whether the stand-in store offers an update. */
    public static volatile boolean updateAvailable = false;
    /** Update flows started while an update was available, and the request code of the last one. */
    public static volatile int startedFlows = 0;
    public static volatile int lastFlowRequestCode = -1;

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager() {
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                return Task.forResult(new AppUpdateInfo(updateAvailable
                        ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE));
            }

            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
                if (!info.isUpdateTypeAllowed(appUpdateType)) return false;
                startedFlows++;
                lastFlowRequestCode = requestCode;
                return true;
            }
        };
    }
}
