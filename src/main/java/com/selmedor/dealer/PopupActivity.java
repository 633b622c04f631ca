/*
 * Shows a URL taken from the intent in a WebView with swipe refresh turned off. Login URLs are not
 * loaded here; they go to LoginActivity instead. Navigation to the home URL opens HomeActivity on
 * a cleared task. onResume reloads the page once after LoginActivity has set the login-from-popup
 * flag.
 */
package com.selmedor.dealer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.selmedor.dealer.pref.PreferenceManager;
import com.selmedor.dealer.util.Microlog;
import com.selmedor.dealer.web.UrlConst;

public class PopupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	Microlog.debug("PopupActivity :::::: onCreate");
        buildAutoPushLayout(BaseActivity.LayoutType.POPUP);

        // 팝업에선 webview 새로고침 차단
        enableSwipeRefresh(false);

    	String url = getIntent().getStringExtra("url");
        if(url != null) {
        	// The popup stays blank while LoginActivity, marked with subType intentLogin, handles
        	// the login, and its result returns under REQUEST_LOGIN.
        	if (url.startsWith("https://auth.selmedor.com/login")) {
        		Intent i = new Intent(this, LoginActivity.class);
        		i.putExtra("type", "login");
        		i.putExtra("url", url);
                i.putExtra("subType", "intentLogin");
        		startActivityForResult(i, REQUEST_LOGIN);
        	} else {
                loadUrl(url);
            }
        } else {
            // Without a url extra the popup shows an empty page.
            loadUrl("about:blank");
        }
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {

    }

    @Override
    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
    }

    @Override
	protected boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Only an exact string match redirects; every other URL returns false.
		if (url.equals(UrlConst.HOME_URL)) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("url", UrlConst.HOME_URL);
			startActivity(intent);
		    return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onResume() {
        // Clearing the flag right after the reload limits the refresh to once per login.
        if (PreferenceManager.getLoginFromPopupFlag(this)) {
            reload();
            PreferenceManager.setLoginFromPopupFlag(this, false);
        }

		super.onResume();
	}

	@Override
	public boolean onClick(View v) {
		return false;
	}
}
