/* Stand-in for Google Play services' availability check (no Play services here): it answers
 * ConnectionResult.SUCCESS so that the Cast stand-in in stubs/ runs. */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() { return INSTANCE; }

    public int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }
}
