/*
 * Covers push handling under Robolectric in three tests. Registration is driven by calling the job
 * service's onHandleWork directly and checked through preferences, the cookie jar and a local
 * broadcast. A token refresh is checked by the job it leaves pending in the shadow JobScheduler.
 * An incoming message is checked through the notification it posts and the broadcast it sends.
 * Tests whose work posts to the main thread idle the main looper before asserting.
 */
package com.selmedor.dealer.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.CookieManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.selmedor.dealer.BaseActivity;
import com.selmedor.dealer.HomeActivity;
import com.selmedor.dealer.pref.PreferenceManager;
import com.selmedor.dealer.web.UrlConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Job 9: push token registration, token refresh and messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void registrationSavesTokenSetsCookieAndBroadcasts() {
        final List<Intent> received = new ArrayList<>();
        // The receiver is registered before the work runs, so the completion broadcast is captured
        // in the list.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(HomeActivity.BROADCAST_FCM_REGISTRATION_COMPLETE));

        // Calling onHandleWork on the test thread, instead of going through enqueueWork, makes
        // registration run at once. The following idle delivers the local broadcast, which
        // LocalBroadcastManager posts to the main looper.
        Robolectric.buildService(FirebaseRegistrationJobIntentService.class).create().get().onHandleWork(new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        // The expected token is whatever FirebaseInstanceId returns. The same value must then
        // appear in preferences, in the cookie under dasysMobileInfo and in the broadcast's token
        // extra.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, PreferenceManager.getPushID(app));
        assertTrue(CookieManager.getInstance().getCookie(BaseActivity.WRITE_COOKIE_KEY).contains("dasysMobileInfo=" + token));
        assertEquals(token, received.get(0).getStringExtra("token"));
    }

    @Test
    public void tokenRefreshEnqueuesRegistration() throws Exception {
        // JobIntentService keeps its enqueuer, and with it an earlier test's JobScheduler, in a static map.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        // Starting the service with the instance-ID event intent is expected to enqueue
        // registration work under JOB_ID.
        Robolectric.buildService(FirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        // getPendingJob returns the JobInfo scheduled with that id, and its service component
        // shows which class the job will run.
        JobInfo job = shadowOf((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getPendingJob(FirebaseRegistrationJobIntentService.JOB_ID);
        assertEquals(FirebaseRegistrationJobIntentService.class.getName(), job.getService().getClassName());
    }

    @Test
    public void messageBecomesNotificationWithUnreadCountAndLink() {
        // The payload is a JSON string in the message extra. Its relative linkUrl is expected to
        // be prefixed with BASE_URL, so /car/1 becomes BASE_URL + "/car/1".
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("message", "{\"msg\":\"New offer\",\"unreadCount\":\"3\",\"linkUrl\":\"/car/1\"}");
        Robolectric.buildService(FirebaseIntentService.class, push).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id the service is expected to post it under.
        Notification notification = shadowOf(manager).getNotification(2450);
        assertNotNull(notification);
        assertEquals("New offer", shadowOf(notification).getContentText());
        // getSavedIntent recovers the intent wrapped in the PendingIntent, so the tap target can
        // be checked without firing it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(UrlConst.BASE_URL + "/car/1", tap.getStringExtra("url"));
        assertEquals("gcm", tap.getStringExtra("from"));

        // The first broadcast sent through the application is expected to carry the unread count
        // as the string "3".
        Intent unread = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.selmedor.dealer.push.receiver", unread.getAction());
        assertEquals("3", unread.getStringExtra("unreadCount"));
    }
}
