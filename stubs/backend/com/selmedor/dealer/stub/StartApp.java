package com.selmedor.dealer.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selmedor.dealer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

/**
 * The start: runs the back-end stand-in (BackEnd, with the data in stubs/www) and launches the app
 * as Android does, with the launcher intent, under Robolectric. At each step it prints what a user
 * would see: the screen, a dialog's title and message, the URL loaded in the web view.
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackEnd backEnd = BackEnd.start(new File("stubs/www"));
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            while (intent != null) {
                intent = show(intent);
            }
        } finally {
            backEnd.stop();
        }
    }

    /** Starts the screen, prints what it shows, and returns the app's next screen, if any. */
    @SuppressWarnings("unchecked")
    private Intent show(Intent intent) throws Exception {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println("screen: " + screen.getSimpleName());
        Intent next = null;
        AlertDialog dialog = null;
        for (int i = 0; i < 100 && next == null && dialog == null && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(activity).getNextStartedActivity();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && !dialog.isShowing()) {
                dialog = null;
            }
        }
        WebView webView = activity.findViewById(R.id.WV_webview);
        if (webView != null) {
            System.out.println("web view: " + webView.getUrl());
            View intro = activity.findViewById(R.id.introLayout);
            System.out.println("intro overlay: " + (intro != null && intro.isShown() ? "shown" : "hidden"));
        }
        if (dialog != null) {
            View view = shadowOf(dialog).getView();
            CharSequence message = view instanceof TextView ? ((TextView) view).getText() : shadowOf(dialog).getMessage();
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + message);
            return null;
        }
        if (next == null) {
            System.out.println(activity.isFinishing() ? "finished" : "stays");
            return null;
        }
        if (next.getComponent() == null || !next.getComponent().getPackageName().equals(activity.getPackageName())) {
            System.out.println("opens: " + next.getAction() + " " + next.getDataString());
            return null;
        }
        return next;
    }
}
