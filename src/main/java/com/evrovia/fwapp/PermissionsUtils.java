/*
 * Checks an activity's runtime permissions and asks the system only for those not yet granted,
 * reporting the outcome to an IPermissionsResult. chekPermissions stores the listener in the
 * shared instance, then either answers at once or starts the system request. The activity must
 * forward its own onRequestPermissionsResult here, and that method answers the stored listener.
 */
package com.evrovia.fwapp;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions an activity still lacks and reports the outcome to one
 * IPermissionsResult.
 */
public class PermissionsUtils {

    /**
     * Sent with the request and checked again in onRequestPermissionsResult, so results for the
     * activity's other requests are ignored.
     */
    private static final int REQUEST_CODE = 100;
    /**
     * Created lazily by getInstance, so chekPermissions and the forwarded result both reach the
     * same stored listener.
     */
    private static PermissionsUtils permissionsUtils;
    /**
     * Replaced on each chekPermissions call, so if a second check starts before the first is
     * answered, only the newer listener hears the result.
     */
    private IPermissionsResult mPermissionsResult;

    public static PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    /**
     * Answers synchronously when nothing is missing; otherwise the answer comes later through
     * onRequestPermissionsResult.
     */
    public void chekPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult) {
        mPermissionsResult = permissionsResult;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Each permission is checked on its own, so the request below holds just the ungranted
            // subset, for example one of three.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When every permission is already granted, no dialog appears and passPermissons runs
        // before this method returns.
        if (missing.isEmpty()) {
            permissionsResult.passPermissons();
        } else {
            context.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * Answers only the request made by chekPermissions: every permission granted passes, any
     * denial forbids.
     */
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        // A null listener means chekPermissions never ran, so there is nobody to answer.
        if (requestCode != REQUEST_CODE || mPermissionsResult == null) {
            return;
        }
        // One denial is enough to forbid; an empty grantResults array finds no denial and so ends
        // in passPermissons.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                mPermissionsResult.forbitPermissons();
                return;
            }
        }
        mPermissionsResult.passPermissons();
    }

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }
}
