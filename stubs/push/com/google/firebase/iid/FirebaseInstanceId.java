package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for the push service's instance id (Firebase): hands out one instance token for the
 * life of the process.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    /**
     * Never null here, unlike Firebase's getToken.
     */
    private final String mToken = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public String getToken() {
        return mToken;
    }
}
