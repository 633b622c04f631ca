/*
 * Robolectric tests of IntroActivity's launch check, which fetches an app-data JSON file and then
 * starts HomeActivity, shows an update dialog or stops at a message dialog. setUp gives the
 * package one signing certificate, an installer and build values, and appData() writes matching
 * entries into the JSON, so each test breaks one of them to reach one outcome. launch() writes the
 * body and waits until the activity starts something or shows a dialog; press() clicks a dialog
 * button and waits again.
 */
package com.selmedor.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.util.Base64;
import android.webkit.WebView;

import com.selmedor.dealer.stub.BackEnd;
import com.selmedor.dealer.web.UrlConst;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/** Job 1: the launch-time app-data and version check, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    /**
     * Its bytes feed the newKey digest in appData, so the JSON key matches the installed signature
     * unless a test alters it.
     */
    private static final Signature SIGNATURE = new Signature("3082015e3082");

    @Rule
    public TemporaryFolder www = new TemporaryFolder();
    private BackEnd backEnd;
    private Context app;
    private IntroActivity intro;
    private Intent next;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{SIGNATURE};
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        ShadowBuild.setManufacturer("maker");
        ShadowBuild.setTags("test-keys");
        // BackEnd maps a request's host and path to a file under this root, which is how launch()
        // lays out the JSON.
        backEnd = BackEnd.start(www.getRoot());
    }

    @After
    public void tearDown() {
        backEnd.stop();
    }

    private String appData(String version, boolean force) throws Exception {
        // The digest algorithm name is read from an app string resource; Base64 flag 0 is DEFAULT,
        // whose output ends in a newline that trim() removes.
        MessageDigest md = MessageDigest.getInstance(app.getString(R.string.bb));
        String key = Base64.encodeToString(md.digest(SIGNATURE.toByteArray()), 0).trim();
        // mnc ends with the manufacturer set in setUp and ist names the installer;
        // setting.urlAction.home holds the home URL that the current-version test later finds
        // saved.
        return "{\"key\":\"auto_dealer_apk\",\"mnc\":\"other|maker\",\"ist\":\"com.android.vending\","
                + "\"setting\":{\"urlAction\":{\"home\":[\"" + UrlConst.HOME_URL + "\"]}},"
                + "\"deploy\":{\"version\":\"" + version + "\",\"isForceUpdate\":" + force
                + ",\"downloadUrl\":{\"playStore\":\"market://details?id=com.selmedor.dealer\"}},"
                + "\"newKey\":\"" + key + "\"}";
    }

    private void launch(String body) throws Exception {
        File data = new File(www.getRoot(), "www.shop.example/GenFiles/JSON/MobileApp/version/auto_dealer_apk.json");
        data.getParentFile().mkdirs();
        Files.write(data.toPath(), body.getBytes(StandardCharsets.UTF_8));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
        // The assignment inside the condition keeps the started intent in next for the asserts
        // that follow.
        Wait.until(() -> (next = shadowOf(intro).getNextStartedActivity()) != null
                || (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
    }

    private void assertWentHome() {
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Wait.until(() -> (next = shadowOf(intro).getNextStartedActivity()) != null || intro.isFinishing());
    }

    @Test
    public void serverDownOrBodyNotJsonGoesHome() throws Exception {
        launch("<html>maintenance</html>");
        assertWentHome();

        // With the back end stopped the request cannot connect, which must also go home; the next
        // HomeActivity is built from that intent to show that it loads the home URL.
        backEnd.stop();
        launch("");
        assertWentHome();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals(UrlConst.HOME_URL, ((WebView) home.findViewById(R.id.WV_webview)).getUrl());
    }

    @Test
    public void currentVersionGoesHomeAndSavesUrlActions() throws Exception {
        launch(appData("1.0.0", true));
        assertWentHome();
        String saved = app.getSharedPreferences("url_action_list", 0).getString("url_action", "");
        assertTrue(saved, saved.contains(UrlConst.HOME_URL));
    }

    @Test
    public void noDeployShortOrSuffixedVersionGoesHome() throws Exception {
        // The lazy pattern removes the deploy object up to its closing }}, so the JSON carries no
        // version to compare.
        launch(appData("1.0.0", false).replaceFirst("\"deploy\":\\{.*?\\}\\},", ""));
        assertWentHome();

        // A two-part version such as 1.1 is expected not to prompt, even though it differs from
        // 1.0.0.
        launch(appData("1.1", false));
        assertWentHome();

        // With a suffixed installed versionName, the same server version 1.0.0 is expected to go
        // home without a dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.0-debug";
        launch(appData("1.0.0", false));
        assertWentHome();
    }

    @Test
    public void forcedUpdateCancelledFinishes() throws Exception {
        launch(appData("1.1.0", true));
        assertEquals(app.getString(R.string.dialog_version_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        press(AlertDialog.BUTTON_NEGATIVE);
        // A cancelled forced update starts nothing and only finishes, unlike the optional case
        // below.
        assertNull(next);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void optionalUpdateCancelledGoesHome() throws Exception {
        launch(appData("1.0.1", false));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertWentHome();
    }

    @Test
    public void updateConfirmedOpensStore() throws Exception {
        // The store app is installed so that the market link resolves to an activity.
        OtherApps.install(app, "com.android.vending", "market");
        launch(appData("2.0.0", false));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.selmedor.dealer", next.getDataString());
        assertTrue(intro.isFinishing());
    }

    private void assertStopsAt(int message) {
        assertNull(next);
        assertEquals(app.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void eachCheckStopsAtItsDialog() throws Exception {
        // Prefixing x to newKey breaks only the key match; each later case restores the previous
        // change and breaks one other field.
        launch(appData("1.0.0", false).replace("\"newKey\":\"", "\"newKey\":\"x"));
        assertStopsAt(R.string.a_igt);

        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.other.store");
        launch(appData("1.0.0", false));
        assertStopsAt(R.string.a_igti);

        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        ShadowBuild.setManufacturer("unlisted");
        launch(appData("1.0.0", false));
        assertStopsAt(R.string.a_t);
    }
}
