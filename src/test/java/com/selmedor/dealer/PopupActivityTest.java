/*
 * Drives PopupActivity under Robolectric, building each popup from an intent whose "url" extra
 * names its page. The tests check what the popup loads and how its web view client sends home and
 * login URLs to other screens. They also check that a login finished in LoginActivity makes the
 * popup reload on its next resume. The client is reached through the shadow of the popup's web
 * view, so URLs go straight to shouldOverrideUrlLoading and nothing is fetched.
 */
package com.selmedor.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.selmedor.dealer.pref.PreferenceManager;
import com.selmedor.dealer.web.UrlConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 6: PopupActivity. */
@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {
    private static final String PAGE = "http://dealer.example/car/1";

    /**
     * setup() runs create, start and resume, so by the time the controller returns, the popup has
     * already acted on its url extra.
     */
    private static ActivityController<PopupActivity> popup(String url) {
        return Robolectric.buildActivity(PopupActivity.class, new Intent().putExtra("url", url)).setup();
    }

    private static WebView webView(PopupActivity popup) {
        return popup.findViewById(R.id.WV_webview);
    }

    @Test
    public void loadsItsUrlOrBlankWithPullToRefreshOff() {
        PopupActivity popup = popup(PAGE).get();
        assertEquals(PAGE, webView(popup).getUrl());
        assertFalse(popup.findViewById(R.id.swipeRefreshLayout).isEnabled());
        // A null url extra is expected to leave the web view on about:blank.
        assertEquals("about:blank", webView(popup(null).get()).getUrl());
    }

    @Test
    public void authLoginUrlOpensLoginAsIntentLogin() {
        String url = "https://auth.selmedor.com/login?sReturnUrl=" + PAGE;
        // Here the login URL is the popup's own start URL. The LoginActivity intent is therefore
        // expected right after setup, carrying the whole URL unchanged.
        Intent login = shadowOf(popup(url).get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("intentLogin", login.getStringExtra("subType"));
        assertEquals(url, login.getStringExtra("url"));
    }

    @Test
    public void homeUrlOpensHomeAndLoginUrlAnotherPopup() {
        PopupActivity popup = popup(PAGE).get();
        // A true result means the client took the navigation itself instead of letting the web
        // view load it.
        assertTrue(shadowOf(webView(popup)).getWebViewClient().shouldOverrideUrlLoading(webView(popup), UrlConst.HOME_URL));
        Intent home = shadowOf(popup).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(UrlConst.HOME_URL, home.getStringExtra("url"));

        // This login URL has a different host from the one in the previous test. From inside the
        // popup it is expected to open another PopupActivity rather than LoginActivity.
        String login = "https://auth.shop.example/login?sReturnUrl=" + PAGE;
        assertTrue(shadowOf(webView(popup)).getWebViewClient().shouldOverrideUrlLoading(webView(popup), login));
        Intent next = shadowOf(popup).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(login, next.getStringExtra("url"));
    }

    @Test
    public void reloadsAfterLoginMadeFromPopup() {
        ActivityController<PopupActivity> popup = popup(PAGE);
        // The subType intentLogin marks this login as one started from a popup.
        Intent intent = new Intent().putExtra("type", "login").putExtra("subType", "intentLogin");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        WebView loginView = login.findViewById(R.id.WV_webview);
        // A success callback URL with a redirect is fed to the login screen's client, which is
        // expected to finish LoginActivity.
        shadowOf(loginView).getWebViewClient().shouldOverrideUrlLoading(loginView,
                "danawalogin://success?memberID=kim&autoLogin=false&redirectUrl=" + PAGE);
        assertTrue(login.isFinishing());

        // Reloads are counted before the pause/resume cycle, so the assertion measures just the
        // one reload that resume causes.
        int reloads = shadowOf(webView(popup.get())).getReloadInvocations();
        popup.pause().resume();
        assertEquals(reloads + 1, shadowOf(webView(popup.get())).getReloadInvocations());
        // Once that resume has reloaded the page, the login-from-popup flag is expected to read
        // false again.
        assertFalse(PreferenceManager.getLoginFromPopupFlag(popup.get()));
    }
}
