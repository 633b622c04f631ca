/*
 * Follows the settings path end to end. HomeActivity started with loginFor=setting first opens
 * LoginActivity, and an OK result for that login makes it start SettingWebActivity. The settings
 * screen is then built from that same intent and is expected to load the config page. Its client's
 * onPageFinished reads the autoLogin value of a save URL: O turns auto-login on and X turns it
 * off.
 */
package com.selmedor.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selmedor.dealer.pref.PreferenceManager;
import com.selmedor.dealer.web.UrlConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 7: settings are reached through a login, and their save page sets auto-login. */
@RunWith(RobolectricTestRunner.class)
public class SettingWebActivityTest {

    @Test
    public void loginForSettingOpensSettingsWhichSaveAutoLogin() {
        Intent intent = new Intent().putExtra("loginFor", "setting");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The result is delivered against the login intent itself, which lets Robolectric match it
        // to the request HomeActivity made.
        shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingWebActivity.class.getName(), settings.getComponent().getClassName());

        SettingWebActivity setting = Robolectric.buildActivity(SettingWebActivity.class, settings).setup().get();
        WebView webView = setting.findViewById(R.id.WV_webview);
        assertEquals(UrlConst.BASE_URL + "/set/?Work=config", webView.getUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Both saves go through onPageFinished on the same client, so the second call must
        // overwrite what the first stored.
        client.onPageFinished(webView, UrlConst.BASE_URL + "/set/?configAct=save&autoLogin=O");
        assertTrue(PreferenceManager.getAutoLogin(setting));
        client.onPageFinished(webView, UrlConst.BASE_URL + "/set/?configAct=save&autoLogin=X");
        assertFalse(PreferenceManager.getAutoLogin(setting));
    }
}
