/*
 * Turns incoming push intents into a system notification. handleIntent reads the "message" extra
 * and, when it is present, posts showSelmedorMessage to the Handler created with the service. That
 * method parses the message as JSON and broadcasts the unread count. It then builds an intent for
 * HomeActivity carrying the link and count, and posts a notification under a fixed id, registering
 * the channel first on Android O and later.
 */
package com.selmedor.dealer.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.selmedor.dealer.HomeActivity;
import com.selmedor.dealer.R;
import com.selmedor.dealer.web.UrlConst;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseIntentService extends FirebaseMessagingService {

    /**
     * Created with the service, so it is bound to the looper of the thread that constructs the
     * service.
     */
    Handler mHandler = new Handler();

    @Override
    public void onMessageReceived(RemoteMessage aMessage) {
        super.onMessageReceived(aMessage);
    }

    @Override
    public void handleIntent(Intent aIntent) {
        final Bundle data = aIntent.getExtras();
        // Intents with no "message" extra are dropped and show nothing.
        if(data.getString("message") != null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showSelmedorMessage(getApplicationContext(), data);
                }
            });
        }
    }

    private void showSelmedorMessage(Context aContext, Bundle aBundle) {

        Intent notiIntent = new Intent(aContext, HomeActivity.class);
        notiIntent.putExtra("from", "gcm");
        // Read as alternating off and on durations in milliseconds: wait 100, vibrate 300, wait
        // 100, vibrate 300, wait 100.
        long[] pattern = new long[]{100, 300, 100, 300, 100};
        String msg = aBundle.getString("message");
        String url = null;
        String unreadCount = null;
        String msgMessage = null;
        JSONObject json = null;

        try {
            json = new JSONObject(msg);
            // A missing unreadCount becomes "0". If the JSON fails to parse, unreadCount stays
            // null and no broadcast is sent.
            unreadCount = json.has("unreadCount") ? json.getString("unreadCount") : "0";
            msgMessage = json.has("msg") ? json.getString("msg") : null;
            url = json.has("linkUrl") ? json.getString("linkUrl") : null;
            // The "checkPushAllow" marker passes through unchanged. A relative link such as
            // "/notice/1" becomes BASE_URL + "/notice/1".
            if(url != null && !"checkPushAllow".equals(url)) {
                url = url.startsWith("http") ? json.getString("linkUrl") : UrlConst.BASE_URL + json.getString("linkUrl");
            }

            Intent intent = new Intent();
            intent.setAction("com.selmedor.dealer.push.receiver");
            intent.putExtra("unreadCount", unreadCount);
            sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A link is attached only when it is non-empty. The marker value is passed to the activity
        // as it stands.
        if (url != null && url.length() > 0) {
            if (!"checkPushAllow".equals(url)) {
                if (url.startsWith("http")) {
                    notiIntent.putExtra("url", url);
                } else {
                    notiIntent.putExtra("url", UrlConst.BASE_URL + url);
                }
            } else {
                notiIntent.putExtra("url", url);
            }
        }

        if (unreadCount != null) {
            notiIntent.putExtra("unreadCount", unreadCount);
        }

        // The same channel id goes to both the builder and the channel created below.
        String channelId = getString(R.string.noti_channel_default_id);
        String channelDescription = getString(R.string.noti_channel_default_name);

        PendingIntent pendingIntent = PendingIntent.getActivity(aContext, 0, notiIntent, 268959744);
        NotificationManager notificationManager = (NotificationManager) aContext.getSystemService(NOTIFICATION_SERVICE);

        // msgMessage is null when the payload has no "msg", and the title always comes from the
        // app name.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(aContext, channelId)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msgMessage)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setVibrate(pattern)
                .setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msgMessage));

        // Oreo에서부터 반드시 Channel을 이용해야 됨.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Runs on every push. Registering an existing channel id again leaves settings the
            // user has already changed on that channel in place.
            NotificationChannel channel = new NotificationChannel(
                    channelId
                    , channelDescription
                    , NotificationManager.IMPORTANCE_DEFAULT
            );
            channel.enableVibration(true);
            channel.enableLights(true);
            channel.setVibrationPattern(pattern);
            notificationManager.createNotificationChannel(channel);
        }

        // The id is constant, so each push replaces the previous notification instead of adding
        // another.
        notificationManager.notify(2450 , builder.build());

    }
}
