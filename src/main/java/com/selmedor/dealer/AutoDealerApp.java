/*
 * Keeps the application Context in a static field, set in onCreate, for code that holds no Context
 * of its own.
 */
package com.selmedor.dealer;

import android.app.Application;
import android.content.Context;

public class AutoDealerApp extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
