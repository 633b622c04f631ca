package com.selmedor.dealer;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Installs an app that opens the links of one scheme, as a browser or the store would. */
final class OtherApps {
    static void install(Context context, String packageName, String scheme) {
        // The activity name is arbitrary; resolution matches on the filter: VIEW, BROWSABLE and
        // the one scheme.
        ComponentName app = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(app, filter);
    }
}
