/*
 * Robolectric tests of what HomeActivity does when it starts: putting the saved session back into
 * the cookie store, loading the home URL, hiding the intro overlay after push registration and
 * acting on launch intents. setUp saves a session cookie string and a second cookie before each
 * test. launch() builds the activity through setup(), so every check runs against a fully resumed
 * HomeActivity.
 */
package com.selmedor.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.selmedor.dealer.pref.PreferenceManager;
import com.selmedor.dealer.web.UrlConst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 2: Home's intro overlay, saved session, home URL and launch intents. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Three cookies are saved, yet the first test expects only dasysMSeq and dasysMlevel to
        // come back, so recentSearch shows that restoring picks cookies by name.
        PreferenceManager.setSessionCookie(app, "dasysMSeq=77; dasysMlevel=1; recentSearch=car");
        PreferenceManager.setSelmedorCookie(app, "memberKey=abc");
    }

    private HomeActivity launch(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    @Test
    public void savedSessionIsPutBackOnlyWithAutoLogin() {
        launch(new Intent());
        String site = CookieManager.getInstance().getCookie(BaseActivity.WRITE_COOKIE_KEY);
        assertTrue(site, site.contains("dasysMSeq=77") && site.contains("dasysMlevel=1") && !site.contains("recentSearch"));
        assertTrue(CookieManager.getInstance().getCookie(".carsite.example").contains("memberKey=abc"));

        // With auto-login off, the second launch is expected to drop the saved session: no
        // dasysMSeq cookie, an empty saved string and a logged-out state.
        PreferenceManager.setAutoLogin(app, false);
        launch(new Intent());
        assertFalse(CookieManager.getInstance().getCookie(BaseActivity.WRITE_COOKIE_KEY).contains("dasysMSeq"));
        assertEquals("", PreferenceManager.getSessionCookie(app));
        assertFalse(PreferenceManager.isLogin(app));
    }

    @Test
    public void homeUrlIsLoadedWithMobileInfoCookie() {
        PreferenceManager.setPushID(app, "push-token");
        HomeActivity home = launch(new Intent());
        String url = ((WebView) home.findViewById(R.id.WV_webview)).getUrl();
        assertEquals(UrlConst.HOME_URL, url);
        assertTrue(url, url.startsWith("https://"));
        // The push ID set above is expected inside a dasysMobileInfo cookie under the page's
        // cookie key.
        assertTrue(CookieManager.getInstance().getCookie(BaseActivity.WRITE_COOKIE_KEY).contains("dasysMobileInfo=push-token"));
    }

    @Test
    public void registrationBroadcastHidesIntroOverlay() {
        HomeActivity home = launch(new Intent());
        View intro = home.findViewById(R.id.introLayout);
        assertEquals(View.VISIBLE, intro.getVisibility());
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(HomeActivity.BROADCAST_FCM_REGISTRATION_COMPLETE));
        // The overlay is checked after 1.5 s of main-looper time, so a hide posted with a delay up
        // to that long still passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, intro.getVisibility());
    }

    @Test
    public void launchIntentsAreHandled() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("autodealer://login"));
        // Resolving the intent first shows that the manifest routes this scheme to HomeActivity,
        // not only that the activity handles it when started directly.
        assertEquals(HomeActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        HomeActivity home = launch(link);
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("login", login.getStringExtra("type"));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 2450 is posted first; a launch with from=gcm is expected to
        // cancel it and to load the url extra.
        notifications.notify(2450, new Notification());
        home = launch(new Intent().putExtra("url", UrlConst.BASE_URL + "/car/1").putExtra("from", "gcm"));
        assertEquals(UrlConst.BASE_URL + "/car/1", ((WebView) home.findViewById(R.id.WV_webview)).getUrl());
        assertNull(shadowOf(notifications).getNotification(2450));
    }
}
