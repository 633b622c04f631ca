/*
 * Loads a settings page, either the url extra or the config page under BASE_URL. After each page
 * finishes, it copies the auto-login choice from that URL's query into PreferenceManager.
 * shouldOverrideUrlLoading returns false for every URL.
 */
package com.selmedor.dealer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.selmedor.dealer.pref.PreferenceManager;
import com.selmedor.dealer.util.Microlog;
import com.selmedor.dealer.web.UrlConst;

public class SettingWebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Microlog.debug("SettingWebActivity :::::: onCreate");
        buildAutoPushLayout(BaseActivity.LayoutType.SETTING);

        String url = getIntent().getStringExtra("url");
        if(url != null) {
            loadUrl(url);
        } else {
            loadUrl(UrlConst.BASE_URL+"/set/?Work=config");
        }

    }
    
    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {
    }
    
    @Override
    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String configAct = uri.getQueryParameter("configAct");
        // Only pages whose URL has configAct=save change the setting; other pages leave it as it
        // is.
        if ("save".equals(configAct)) {
            String autoLogin = uri.getQueryParameter("autoLogin");
            Microlog.debug("setting save autoLogin : " + autoLogin);
            // Only the exact value "O" turns auto login on. Any other value, such as
            // ?configAct=save&autoLogin=X, or a missing value turns it off.
            if ("O".equals(autoLogin)) {
                PreferenceManager.setAutoLogin(this, true);
            } else {
                PreferenceManager.setAutoLogin(this, false);
            }
        }
    }

	@Override
	public boolean onClick(View v) {
		return false;
	}
}
