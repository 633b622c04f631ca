/*
 * Background job that reads the current Firebase instance token, saves it to preferences, writes
 * it into the WebView cookie store and signals completion. enqueueWork is the entry point the
 * token-refresh service calls, and onHandleWork processes each queued intent off the main thread.
 */
package com.selmedor.dealer.push;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.CookieManager;

import com.selmedor.dealer.BaseActivity;
import com.selmedor.dealer.HomeActivity;
import com.selmedor.dealer.pref.PreferenceManager;
import com.selmedor.dealer.util.Microlog;
import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseRegistrationJobIntentService extends JobIntentService {

    static final int JOB_ID = 1211;
    private static final String TAG = "FirebaseRegistrationJobIntentService";

    public static void enqueueWork(Context context, Intent work) {
        // Every enqueue for this class uses the same job id, which JobIntentService expects for a
        // given service class.
        enqueueWork(context, FirebaseRegistrationJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@Nullable Intent intent) {

        String refreshedToken = null;

        try {
            // 푸시 토큰
            refreshedToken = FirebaseInstanceId.getInstance().getToken();

            // With a token, the sent flag and the token are saved and the token is set as the
            // cookie "dasysMobileInfo=<token>" under WRITE_COOKIE_KEY. With a null or empty token,
            // "" is stored so getPushID reads empty.
            if(refreshedToken != null && !"".equals(refreshedToken)){
                PreferenceManager.setPushIdSended(this, true);
                PreferenceManager.setPushID(this, refreshedToken);
                CookieManager.getInstance().setCookie(BaseActivity.WRITE_COOKIE_KEY, "dasysMobileInfo=" + refreshedToken);
                Microlog.w(TAG, "onRegistered!! token length=" + refreshedToken.length());
            }else{
                PreferenceManager.setPushID(this, "");
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // Sent in every case, even after an exception, with a null "token" extra when none was
        // obtained. Only receivers inside this app get this local broadcast.
        Intent completeIntent = new Intent(HomeActivity.BROADCAST_FCM_REGISTRATION_COMPLETE);
        completeIntent.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(completeIntent);

    }
}
