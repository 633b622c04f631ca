/*
 * Robolectric tests that hand app-scheme URLs to HomeActivity's WebViewClient and check what each
 * one does: a share chooser, a JavaScript call, a logout and a close. page() calls
 * shouldOverrideUrlLoading directly, as if the page had navigated. Each test reads the outcome
 * from shadows of the activity, web view, application and cookie store.
 */
package com.selmedor.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;

/** Job 3: the app schemes that the page sends through the web view. */
@RunWith(RobolectricTestRunner.class)
public class AppSchemesTest {
    private HomeActivity home;
    private WebView webView;

    @Before
    public void setUp() {
        PreferenceManager.setPushID(RuntimeEnvironment.getApplication(), "push-token");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        webView = home.findViewById(R.id.WV_webview);
    }

    private void page(String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void putMetaInfoOpensShareChooser() throws Exception {
        String shared = "http://dealer.example/car/1?tab=info";
        // Both values are URL-encoded so the nested URL's own ? and = stay inside currentUrl; the
        // test expects the decoded currentUrl as the share text and ogTitle as the subject, and
        // does not check title.
        page("auto://putMetaInfo?title=Car&ogTitle=" + URLEncoder.encode("Blue car", "UTF-8")
                + "&currentUrl=" + URLEncoder.encode(shared, "UTF-8"));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(shared, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Blue car", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void setDeviceRunsSetDeviceWithTokenAndVersion() {
        page("autodealer://setDevice");
        // The expected call quotes the push ID stored in setUp and the version string 1.0.0.
        assertEquals("setDevice('push-token', '1.0.0')", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void logoutClearsSessionCookiesAndUnreadCount() {
        PreferenceManager.setSessionCookie(home, "dasysMSeq=1");
        CookieManager.getInstance().setCookie(BaseActivity.WRITE_COOKIE_KEY, "dasysMSeq=1");
        // The reload count is read before logout so the check below asks for exactly one more
        // reload, whatever building the activity did.
        int reloads = shadowOf(webView).getReloadInvocations();
        page("autodealer://logout");
        assertFalse(PreferenceManager.isLogin(home));
        assertFalse(PreferenceManager.getAutoLogin(home));
        assertFalse(CookieManager.getInstance().hasCookies());
        // The first broadcast the application sent is expected to be the unread-count reset,
        // carrying 0 as a string.
        Intent unread = shadowOf(home.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.selmedor.dealer.push.receiver", unread.getAction());
        assertEquals("0", unread.getStringExtra("unreadCount"));
        assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void closeGoesBackThenFinishes() {
        ShadowWebView shadow = shadowOf(webView);
        shadow.pushEntryToHistory(UrlConst.HOME_URL);
        shadow.pushEntryToHistory("http://dealer.example/car/1");
        // With a page behind the current one, the first close goes back; once no history is left,
        // the same close finishes the activity.
        page("auto://close?type=self");
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(home.isFinishing());
        page("auto://close?type=self");
        assertTrue(home.isFinishing());
    }
}
