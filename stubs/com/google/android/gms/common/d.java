/*
 * Stand-in for Google Play services' availability check under its shrunk name: answers from
 * whether the Play services package is installed on this device.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class d {
    static final int SUCCESS = 0, SERVICE_MISSING = 1;

    /** isGooglePlayServicesAvailable */
    public static int a(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }
}
