/*
 * When Firebase reports a refreshed instance token, the work is queued to
 * FirebaseRegistrationJobIntentService, which fetches and stores the token in the background.
 */
package com.selmedor.dealer.push;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Push용 Service
 */


public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseInstanceID";

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, FirebaseRegistrationJobIntentService.class);
        FirebaseRegistrationJobIntentService.enqueueWork(this, intent);
    }
}
