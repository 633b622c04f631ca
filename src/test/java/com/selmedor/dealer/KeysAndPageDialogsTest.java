/*
 * Robolectric tests of HomeActivity's key handling and of the WebChromeClient it sets on the web
 * view: the back key's exit prompt and history step, the menu key's script call, alert and confirm
 * dialogs, the file chooser's result and a full-screen custom view. setUp resets the static
 * back-press time and takes the chrome client from the web view's shadow. Each test calls the
 * activity or client directly and reads the outcome from shadows.
 */
package com.selmedor.dealer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import com.selmedor.dealer.web.UrlConst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/** Job 10: the back and menu keys, the page's JavaScript dialogs, file chooser and full-screen video. */
@RunWith(RobolectricTestRunner.class)
public class KeysAndPageDialogsTest {
    private HomeActivity home;
    private WebView webView;
    private WebChromeClient chrome;

    @Before
    public void setUp() {
        // mBackClickTime is static, so a press left over from an earlier test could turn the first
        // press here into an exit.
        BaseActivity.mBackClickTime = 0;
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        webView = home.findViewById(R.id.WV_webview);
        chrome = shadowOf(webView).getWebChromeClient();
    }

    @Test
    public void backOnHomeAsksFirstThenExits() {
        // On the home page the first back press only shows the exit toast; a second press right
        // after it finishes.
        home.onBackPressed();
        assertEquals(home.getString(R.string.comfirm_app_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backElsewhereGoesBackInHistory() {
        ShadowWebView shadow = shadowOf(webView);
        shadow.pushEntryToHistory(UrlConst.HOME_URL);
        shadow.pushEntryToHistory("http://dealer.example/car/1");
        // Loading a URL other than the home page makes back step through web history instead of
        // prompting.
        home.loadUrl("http://dealer.example/car/1");
        home.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(home.isFinishing());
    }

    @Test
    public void menuKeyRunsHandle() {
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertEquals("handle()", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void alertAndConfirmAnswerThePage() {
        final boolean[] confirmed = {false};
        // The receiver records the result, so confirmed[0] turns true once the alert's OK button
        // confirms it.
        JsResult alert = new JsResult(r -> confirmed[0] = r.getResult());
        assertTrue(chrome.onJsAlert(webView, UrlConst.HOME_URL, "Saved", alert));
        assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        JsResult confirm = new JsResult(r -> { });
        assertTrue(chrome.onJsConfirm(webView, UrlConst.HOME_URL, "Delete?", confirm));
        // The negative button is expected to cancel the confirm; idling the looper runs queued
        // dialog callbacks before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);
        assertTrue(shadowOf(confirm).wasCancelled());
    }

    @Test
    public void fileChooserGetsPickedFileOrNull() throws Exception {
        // The system's WebView provider parses the chooser's result; Robolectric has none.
        ClassLoader loader = getClass().getClassLoader();
        // The Statics proxy answers any call with an array holding the result's Uri for RESULT_OK,
        // and with null otherwise.
        Object statics = Proxy.newProxyInstance(loader, new Class<?>[]{WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> args[0].equals(Activity.RESULT_OK) ? new Uri[]{((Intent) args[1]).getData()} : null);
        Field provider = WebViewFactory.class.getDeclaredField("sProviderInstance");
        provider.setAccessible(true);
        // Setting the factory's private provider field makes WebView's statics come from the
        // proxy; the finally block clears it so later tests do not inherit it.
        provider.set(null, Proxy.newProxyInstance(loader, new Class<?>[]{WebViewFactoryProvider.class},
                (proxy, method, args) -> statics));
        try {
            final Uri[][] picked = new Uri[2][];
            Uri photo = Uri.parse("content://media/external/images/1");
            chrome.onShowFileChooser(webView, value -> picked[0] = value, null);
            shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
            assertArrayEquals(new Uri[]{photo}, picked[0]);

            // picked[1] starts non-null, so the null assertion proves the callback ran with null.
            picked[1] = new Uri[0];
            chrome.onShowFileChooser(webView, value -> picked[1] = value, null);
            shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
            assertNull(picked[1]);
        } finally {
            provider.set(null, null);
        }
    }

    @Test
    public void fullScreenVideoShowsOverPageUntilBack() {
        View video = new View(home);
        chrome.onShowCustomView(video, () -> { });
        // The decor view being the grandparent shows the video sits in a container added over the
        // whole window.
        assertSame(home.getWindow().getDecorView(), video.getParent().getParent());
        // Back while the video shows removes it instead of leaving the activity.
        home.onBackPressed();
        assertNull(video.getParent().getParent());
        assertFalse(home.isFinishing());
    }
}
