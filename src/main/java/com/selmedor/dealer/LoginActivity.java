/*
 * Drives a WebView login page and records the outcome in PreferenceManager. When the launching
 * intent's type is "login", onCreate puts the push registration id in a cookie, adds a saved-id
 * cookie if the user chose that, and loads either the given url or a default login page that
 * returns to home. shouldOverrideUrlLoading then watches each navigation. A success-scheme URL
 * carries autoLogin, saveId, memberID and redirectUrl query values, which are stored. Any other
 * URL triggers a check of the session cookie for a dasysMSeq entry; if one is found, the cookies
 * are stored, RESULT_OK is set and the screen finishes. The bAutoLogin field carries the success
 * URL's choice into that later cookie check, so it stays false unless a success URL was seen
 * first.
 */
package com.selmedor.dealer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.selmedor.dealer.pref.PreferenceManager;
import com.selmedor.dealer.util.IntentUtil;
import com.selmedor.dealer.util.Microlog;
import com.selmedor.dealer.web.UrlConst;

public class LoginActivity extends BaseActivity {

	/**
	 * Set only from the success URL's autoLogin value and read later in the session-cookie branch.
	 */
	boolean bAutoLogin = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Microlog.debug("LoginActivity :::::: onCreate");
        buildAutoPushLayout(LayoutType.LOGIN);
		
		// Any other type, or no extra, loads nothing into the page.
		String type = getIntent().getStringExtra("type");
		if ("login".equalsIgnoreCase(type)) {
			String regId = PreferenceManager.getPushID(this);
			Microlog.debug("Login>regId>="+ regId);
			//login 시에는 regId를 Cookie에 추가해준다.
			CookieManager cookieManager = CookieManager.getInstance();
			// A null registration id becomes the literal text null in this cookie value.
			cookieManager.setCookie(WRITE_COOKIE_KEY, "dasysMobileInfo="+ regId);
			
			boolean bSaveId = PreferenceManager.getSaveId(this);
			if (bSaveId) {
				// Prefills the login page's id only when the user chose to save it.
				cookieManager.setCookie(".selmedor.com", "saveId="+ PreferenceManager.getId(this));
			}
			
			String loginUrl = getIntent().getStringExtra("url");
			if (loginUrl != null) {
				Microlog.debug("LoginActivity :::::: loginUrl : " + loginUrl);
				loadUrl(loginUrl);
			} else {
				// 지정된 주소가 없다면 홈으로 로그인 처리 
				loadUrl("https://auth.selmedor.com/login?sReturnUrl="+ UrlConst.HOME_URL);
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Closes without walking back through WebView history and sets no result, so a caller
		// waiting for a result gets RESULT_CANCELED.
		finish();
	}

	@Override
	protected void onPushReceive(Context context, Intent intent) {
	}

	@Override
	protected boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		Microlog.debug("shouldOverrideUrlLoading :::::: "+ url);
		Uri uri;
		try {
			// Uri.parse throws NullPointerException on a null url, and that case is reported as
			// handled.
			uri = Uri.parse(url);
		} catch (NullPointerException e) {
			return true;
		}
		
		// Only these two exact strings match; a query string or another scheme falls through.
		if (url.equals("http://m.selmedor.com/") || url.equals("http://m.selmedor.com/index.html")) {
			// 다나와 앱의 홈 화면을 연다.
			IntentUtil.startActionViewUrlIntent(this, "intent://home#Intent;scheme=danawaapp;package=com.sktelecom.Selmedor.Main;end");
			return true;
		} else if (url.startsWith("danawalogin://success")) {

			// danawalogin 이면 로그인 성공한것임.
			String memberId = "";
            if(uri != null) {
                memberId = uri.getQueryParameter("memberID");
                String memberSeq = uri.getQueryParameter("memberSeq");
                Microlog.debug("login success! memberId : " + memberId+", memberSeq : "+memberSeq);
            }

			// Needs exactly "true"; for example, autoLogin=TRUE or autoLogin=1 gives false.
			String autoLogin = uri.getQueryParameter("autoLogin");
            bAutoLogin = "true".equals(autoLogin);
			PreferenceManager.setAutoLogin(this, bAutoLogin);
			
			String saveIdYn = uri.getQueryParameter("saveId");
			boolean bSaveId = "true".equals(saveIdYn);
			PreferenceManager.setSaveId(this, bSaveId);
			// 아이디 저장을 하지 않으면 아이디를 없앰.
			if (bSaveId) {
				// With saveId=true and memberID=abc, "abc" is stored; otherwise the stored id is
				// emptied.
				PreferenceManager.setId(this, memberId);
			} else {
				PreferenceManager.setId(this, "");
			}

			String redirectUrl = uri.getQueryParameter("redirectUrl");
			// Without a redirectUrl the screen stays open and only the preferences change.
			if (!TextUtils.isEmpty(redirectUrl)) {
					// 특정 URL이동을 지정해야 한다면 이동시킨다.
				  loadUrl(redirectUrl);

                  // PopupActivity sets subType to intentLogin when it hands a login URL to this
                  // screen.
                  String subType = getIntent().getStringExtra("subType");
                  if (!TextUtils.isEmpty(subType)) {
                      // Without auto login, the screen finishes right after starting the redirect
                      // load.
                      if (subType.equals("intentLogin") && bAutoLogin == false) {
                          finish();
                      }
                      else if (subType.equals("intentLogin") && bAutoLogin == true) {
						// With auto login, the cookies are saved and the screen closes only if the
						// session cookie exists; otherwise it stays open.
						CookieManager cookieManager = CookieManager.getInstance();
						String cookie = cookieManager.getCookie("m.auto.selmedor.com");
						if(cookie != null) {
							PreferenceManager.setSessionCookie(this, cookie);
							String  selmedorCookie = cookieManager.getCookie(".selmedor.com");
							PreferenceManager.setSelmedorCookie(this, selmedorCookie);
							PreferenceManager.setAutoLogin(this, true);
							finish();
						}
                      }
                      // Set for any non-empty subType; PopupActivity.onResume uses it to reload
                      // once, then clears it.
                      PreferenceManager.setLoginFromPopupFlag(this, true);
                  }
			}
			// Returns true for every success URL, whichever branch ran.
			return true;
		} else {
			// The path is used only for logging; a URL without a path logs an empty string.
			String path = Uri.parse(url).toString();
			Microlog.debug("login_success path uri : " + path);
			if (Uri.parse(url).getPath() != null) {
				path = Uri.parse(url).getPath();
			} else {
				path = "";
			}
			Microlog.debug("login_success path : " + path);

			CookieManager cookieManager = CookieManager.getInstance();
			// Runs on every other navigation, so the session check happens on each page and not
			// only after the form is sent.
			String cookie = cookieManager.getCookie("m.auto.selmedor.com");
			Microlog.debug("login-----process---cookie : " + cookie);

			boolean sessionFlag = false;
			if(cookie != null) {
				// For example, "a=1; dasysMSeq=42" splits into two parts, and the second matches;
				// the match is on a prefix, so any name starting with dasysMSeq counts.
				for (String t : cookie.split("; ")) {
					//세션 체크 : dasysMSeq 쿠키 유무 체크
					if (t.startsWith("dasysMSeq")) {
						Microlog.debug("Login>Success!!!");
						Microlog.debug("login success : " + cookie);
						sessionFlag = true;
						break;
					}
				}

				if (sessionFlag) {
					// 세션 정보 저장
					PreferenceManager.setSessionCookie(this, cookie);
					String selmedorCookie = cookieManager.getCookie(".selmedor.com");
					PreferenceManager.setSelmedorCookie(this, selmedorCookie);

			    	// Without auto login, the cookies saved just above are cleared again, so only
			    	// the auto-login case keeps them in preferences.
			    	if (bAutoLogin) {
			    		// 자동로그인이면 쿠키를 지우지 않는다.
			    		PreferenceManager.setAutoLogin(this, true);
			    	} else {
			    		// 자동로그인이 아닌 경우 쿠키는 지워줘야 한다.
			    		PreferenceManager.setAutoLogin(this, false);
			    		PreferenceManager.setSessionCookie(this, "");
			    		PreferenceManager.setSelmedorCookie(this, "");
			    	}
			    	boolean autologin = PreferenceManager.getAutoLogin(this);
			    	Microlog.debug("Login>set session/autologin : "+autologin);
			    	// A caller that used startActivityForResult, such as PopupActivity with
			    	// REQUEST_LOGIN, receives RESULT_OK.
			    	setResult(RESULT_OK);
					finish();
				} 
			}
			// Returns false for every URL in this branch, even after finish.
			return false;
		}
	}

	@Override
	protected void onPageStarted(WebView view, String url, Bitmap favicon) {
		Microlog.debug("onPageStarted :::::: "+ url);
	}

	@Override
	protected void onPageFinished(WebView view, String url) {
		Microlog.debug("onPageFinished :::::: "+ url);
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
		
    }

	@Override
	public boolean onClick(View v) {
		return false;
	}
}
