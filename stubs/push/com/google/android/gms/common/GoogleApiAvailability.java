package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Play services' availability check: the push stand-in is always there.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    /**
     * Always SUCCESS in this stub, unlike Play services, which returns an error code when the
     * services are missing or out of date.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
