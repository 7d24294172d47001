// Stand-in for Play services com.google.android.gms.common.GooglePlayServicesUtil: the stand-in
// Play services (stubs/com/google/android/gms) are always there, so the check answers SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
