/*
 * Robolectric tests of LoginActivity's web login and of how other screens react when a login is
 * cancelled. setUp clears the saved session and stores a push ID; login() starts the activity with
 * type and url extras, and page() feeds a URL to the web view's client as if the page had
 * navigated. A login takes two steps, in this order: a success scheme URL stores the chosen
 * options, then a load of the home URL, with the site's session cookie present, ends the activity
 * with RESULT_OK.
 */
package com.selmedor.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/** Job 5: LoginActivity saves the login choices and the session, and answers RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String LOGIN_URL = "https://auth.shop.example/login?sReturnUrl=x";

    @Before
    public void setUp() {
        // An empty saved session keeps a session left by an earlier test out of the assertions.
        PreferenceManager.setSessionCookie(RuntimeEnvironment.getApplication(), "");
        PreferenceManager.setPushID(RuntimeEnvironment.getApplication(), "push-token");
    }

    private LoginActivity login(String url) {
        Intent intent = new Intent().putExtra("type", "login").putExtra("url", url);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static boolean page(Activity activity, String url) {
        WebView webView = activity.findViewById(R.id.WV_webview);
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void loadsGivenOrDefaultLoginUrlWithCookies() {
        PreferenceManager.setSaveId(RuntimeEnvironment.getApplication(), true);
        PreferenceManager.setId(RuntimeEnvironment.getApplication(), "kim");
        LoginActivity login = login(LOGIN_URL);
        assertEquals(LOGIN_URL, ((WebView) login.findViewById(R.id.WV_webview)).getUrl());
        assertTrue(CookieManager.getInstance().getCookie(BaseActivity.WRITE_COOKIE_KEY).contains("dasysMobileInfo=push-token"));
        // With saveId on, the stored id is expected as a saveId cookie on the site's domain.
        assertTrue(CookieManager.getInstance().getCookie(".selmedor.com").contains("saveId=kim"));

        // Without a url extra the default login URL is used, with the home URL as its sReturnUrl.
        login = login(null);
        assertEquals("https://auth.selmedor.com/login?sReturnUrl=" + UrlConst.HOME_URL,
                ((WebView) login.findViewById(R.id.WV_webview)).getUrl());
    }

    @Test
    public void successSchemeThenSessionCookieSavesSessionAndReturnsOk() {
        LoginActivity login = login(LOGIN_URL);
        // The client is expected to consume the scheme and store memberID and the two flags from
        // its query.
        assertTrue(page(login, "danawalogin://success?memberID=kim&memberSeq=3&autoLogin=true&saveId=true"));
        assertTrue(PreferenceManager.getAutoLogin(login));
        assertTrue(PreferenceManager.getSaveId(login));
        assertEquals("kim", PreferenceManager.getId(login));

        // The session cookie is set before the home URL load so that it is present when that load
        // ends the login.
        CookieManager.getInstance().setCookie("m.auto.selmedor.com", "dasysMSeq=5");
        page(login, UrlConst.HOME_URL);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        assertTrue(PreferenceManager.getSessionCookie(login).contains("dasysMSeq=5"));
    }

    @Test
    public void sessionIsNotKeptWithoutAutoLogin() {
        LoginActivity login = login(LOGIN_URL);
        page(login, "danawalogin://success?memberID=kim&autoLogin=false&saveId=false");
        assertEquals("", PreferenceManager.getId(login));
        CookieManager.getInstance().setCookie("m.auto.selmedor.com", "dasysMSeq=5");
        page(login, UrlConst.HOME_URL);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertFalse(PreferenceManager.getAutoLogin(login));
        // Without auto-login the activity still answers RESULT_OK but leaves the user logged out.
        assertFalse(PreferenceManager.isLogin(login));
    }

    @Test
    public void cancelledLoginFinishesScreensOtherThanHome() {
        Intent intent = new Intent().putExtra("url", "https://auth.selmedor.com/login?sReturnUrl=x");
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
        // The popup is expected to start a login for its login URL; cancelling that result
        // finishes the popup, while HomeActivity below stays open.
        shadowOf(popup).receiveResult(shadowOf(popup).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(popup.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        page(home, LOGIN_URL);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(home.isFinishing());
    }
}
