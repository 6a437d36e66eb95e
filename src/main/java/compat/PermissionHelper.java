/*
 * Reports location access as a single permission result, granted when either precision level is
 * granted.
 */
package compat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionHelper {
    private PermissionHelper() {
    }

    /**
     * PERMISSION_GRANTED when fine or coarse location is granted, otherwise PERMISSION_DENIED.
     */
    public static int checkLocationAccess(Context context) {
        // checkSelfPermission needs API 23. Because of short-circuit evaluation, coarse is checked
        // only when fine is not granted.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return PackageManager.PERMISSION_GRANTED;
        }
        return PackageManager.PERMISSION_DENIED;
    }
}
