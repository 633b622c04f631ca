/*
 * Exercises the WebViewClient on HomeActivity's web view by feeding it URLs and load errors
 * directly. Outcomes are read from preferences, CookieManager, started intents, alert dialogs and
 * view visibility. setUp builds a resumed HomeActivity for every test and calls OtherApps.install
 * with a package name and the http scheme. next() pops the oldest started intent from the shadow's
 * queue, so each step reads exactly the intent it produced.
 */
package com.selmedor.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selmedor.dealer.pref.PreferenceManager;
import com.selmedor.dealer.web.UrlConst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 4: how BaseActivity's WebViewClient routes the page's navigation. */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {
    private HomeActivity home;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        webView = home.findViewById(R.id.WV_webview);
        client = shadowOf(webView).getWebViewClient();
        OtherApps.install(home, "com.example.browser", "http");
    }

    private Intent next() {
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void loginSuccessKeepsSessionOnlyWithAutoLogin() {
        // The saved session is cleared first, so any cookie found afterwards can only have been
        // taken from CookieManager by the success callback.
        PreferenceManager.setSessionCookie(home, "");
        CookieManager.getInstance().setCookie("m.car.shop.example", "dasysMSeq=9");
        // The success callback is expected to copy the web view's cookie into the saved session
        // and parse dasysMSeq out of it, giving "9".
        assertTrue(client.shouldOverrideUrlLoading(webView, "danawalogin://success"));
        assertTrue(PreferenceManager.getSessionCookie(home).contains("dasysMSeq=9"));
        assertEquals("9", PreferenceManager.getLoginInfo(home).get("dasysMSeq"));

        // With auto-login off, the same callback is expected to leave no login in place.
        PreferenceManager.setAutoLogin(home, false);
        client.shouldOverrideUrlLoading(webView, "danawalogin://success");
        assertFalse(PreferenceManager.isLogin(home));
    }

    @Test
    public void outsideUrlsGoToOtherAppsOrTheStore() {
        // An ordinary http link is handed out as an intent whose data string is the link itself.
        client.shouldOverrideUrlLoading(webView, "http://car.shop.example/used");
        assertEquals("http://car.shop.example/used", next().getDataString());

        // For an intent: URL the client is expected to show a dialog whose positive button opens
        // the store page for the package the URL names.
        assertStoreOffered("intent://open#Intent;scheme=dealerapp;package=com.example.dealerapp;end", "com.example.dealerapp");
        // A link without data reaches the same dialog.
        assertStoreOffered("intent:#Intent;package=com.example.someapp;end", "com.example.someapp");
    }

    private void assertStoreOffered(String url, String packageName) {
        // reset() drops dialogs from earlier calls, so getLatestAlertDialog can only return the
        // one raised by this URL.
        ShadowAlertDialog.reset();
        client.shouldOverrideUrlLoading(webView, url);
        AlertDialog store = ShadowAlertDialog.getLatestAlertDialog();
        store.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted, so the store intent is in the
        // started queue before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=" + packageName + "&hl=ko", next().getDataString());
    }

    @Test
    public void loginUrlOpensLoginAndReloadsAfterIt() {
        String url = "https://auth.shop.example/login?sReturnUrl=" + UrlConst.HOME_URL;
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(url, login.getStringExtra("url"));
        int reloads = shadowOf(webView).getReloadInvocations();
        // Delivering RESULT_OK for that same login intent is expected to cause exactly one reload
        // of the home web view.
        shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void logoutUrlClearsSessionAndLoadsHome() {
        // A saved session and a non-home page are set up first, so each logout effect can be
        // observed. Those effects are no login, no cookies and the web view moved to HOME_URL.
        PreferenceManager.setSessionCookie(home, "dasysMSeq=1");
        home.loadUrl("http://dealer.example/my");
        client.shouldOverrideUrlLoading(webView, "https://auth.shop.example/logout");
        assertFalse(PreferenceManager.isLogin(home));
        assertFalse(CookieManager.getInstance().hasCookies());
        assertEquals(UrlConst.HOME_URL, webView.getUrl());
    }

    @Test
    public void newWindowOpensBrowserPopupOrStaysInPage() {
        // The newwindow value picks the route. With 1 an ACTION_VIEW intent is started, and with 2
        // a PopupActivity gets the full URL. With 3 the call returns false, so the page loads in
        // the current web view.
        String page = "http://dealer.example/car/1?newwindow=";
        assertTrue(client.shouldOverrideUrlLoading(webView, page + "1"));
        assertEquals(Intent.ACTION_VIEW, next().getAction());
        assertTrue(client.shouldOverrideUrlLoading(webView, page + "2"));
        Intent popup = next();
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(page + "2", popup.getStringExtra("url"));
        assertFalse(client.shouldOverrideUrlLoading(webView, page + "3"));
    }

    @Test
    public void configActSavesAutoLoginOrGoesBack() {
        PreferenceManager.setAutoLogin(home, false);
        // configAct=save with autoLogin=O turns auto-login on but returns false, so the save page
        // still loads. configAct=back is consumed and finishes the activity.
        assertFalse(client.shouldOverrideUrlLoading(webView, UrlConst.BASE_URL + "/set/?configAct=save&autoLogin=O"));
        assertTrue(PreferenceManager.getAutoLogin(home));
        assertTrue(client.shouldOverrideUrlLoading(webView, UrlConst.BASE_URL + "/set/?configAct=back"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void pageErrorShowsRefreshButtonThatReloads() {
        View refresh = home.findViewById(R.id.IB_refresh);
        // A host lookup failure on the page is expected to hide the web view and show the refresh
        // button in its place.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", UrlConst.HOME_URL);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        // Two reloads are expected from here. The refresh button gives one and also hides itself;
        // home.onRefresh() gives the other.
        int reloads = shadowOf(webView).getReloadInvocations();
        refresh.performClick();
        assertEquals(View.GONE, refresh.getVisibility());
        home.onRefresh();
        assertEquals(reloads + 2, shadowOf(webView).getReloadInvocations());
    }
}
