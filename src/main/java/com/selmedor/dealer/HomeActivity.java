/*
 * Shows an intro overlay sized to the screen, puts saved login cookies back into the WebView
 * cookie store, then loads the home page and routes the launching intent. Startup runs in a fixed
 * chain: onCreate calls getLoginInfo, which calls initIntro, which calls initHome. The overlay is
 * hidden by startActivityHandler after a 5000 ms or 1500 ms delay, or 1500 ms after the
 * FCM-registration local broadcast arrives. That receiver is only registered between onResume and
 * onPause, and isInited makes the hide happen once. On platforms before API 21, CookieSyncManager
 * is created, started, synced and stopped along the lifecycle.
 */
package com.selmedor.dealer;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selmedor.dealer.pref.PreferenceManager;
import com.selmedor.dealer.push.FirebaseRegistrationJobIntentService;
import com.selmedor.dealer.util.Microlog;
import com.selmedor.dealer.web.UrlConst;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;

public class HomeActivity extends BaseActivity {
    /**
     * Action of the local broadcast that mRegistrationBroadcastReceiver listens for; each receipt
     * reschedules the overlay hide to 1500 ms later.
     */
    public static final String BROADCAST_FCM_REGISTRATION_COMPLETE = "fcmRegistrationComplete";

    private RelativeLayout introLayout = null;
    /**
     * isInited guards the one-time hiding of the intro overlay; isDestroyed is set in onDestroy
     * and read by the registration receiver.
     */
    private boolean isInited = false, isDestroyed;
    private ImageView intro_icon = null, intro_logo = null;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Microlog.debug("HomeActivity :::::: onCreate");

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        Microlog.debug("width=" + width + ", height=" + height);

        setContentView(R.layout.layout_intro);

        introLayout = findViewById(R.id.introLayout);
        intro_icon = findViewById(R.id.intro_icon);
        intro_logo = findViewById(R.id.intro_logo);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) intro_icon.getLayoutParams();
        // Worked number: on a 1920-pixel-high display the icon's top margin is (int)(1920 * 0.28)
        // = 537 pixels.
        params.topMargin = (int) (height * 0.28);
        params = (RelativeLayout.LayoutParams) intro_logo.getLayoutParams();
        // When the framework reports a navigation bar, its height is added so the logo sits above
        // it, e.g. 1920 high with a 126-pixel bar gives 96 + 126 = 222.
        if (isUsedSoftMenu()) {
            params.bottomMargin = (int) (height * 0.05) + getSoftMenuHeight();
        } else {
            params.bottomMargin = (int) (height * 0.05);
        }

        // regId is only read here for the log line below.
        String regId =  PreferenceManager.getPushID(this);

        /**
         * 최초 푸시토큰 발급받고 푸시동의체크
         */
        Intent intent = new Intent(MSG_CHECK_ADVER_AGREE);
        // Fired once per creation on the application context, with no extras attached.
        LocalBroadcastManager.getInstance(AutoDealerApp.appContext).sendBroadcast(intent);


        Microlog.debug("HomeActivity :::::: regId : " + regId);
        /**
         * firebase 푸시토큰을 받기 한 후
         */
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                /**
                 * 푸시 토큰 받기 전에 메인화면이 종료되었을 경우에는
                 * 핸들러를 이용하지 않는다.
                 */
                if (isFinishing() && isDestroyed) {
                } else {
                    // removeMessages(0) first drops any pending 5000 ms or 1500 ms hide, so the
                    // overlay hides 1500 ms after this broadcast instead; this is skipped when the
                    // activity is both finishing and destroyed.
                    startActivityHandler.removeMessages(0);
                    startActivityHandler.sendEmptyMessageDelayed(0, 1500);
                }
            }
        };

        //쿠키 관리
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before API 21 the instance must exist before the getInstance calls in onResume,
            // onPageFinished and onPause.
            CookieSyncManager.createInstance(this);
        }

        // getLoginInfo continues the startup chain and always ends by calling initIntro.
        getLoginInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Microlog.debug("HomeActivity :::::: onResume");
        // Registration on each resume is paired with unregistration in onPause.
        LocalBroadcastManager.getInstance(HomeActivity.this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter(BROADCAST_FCM_REGISTRATION_COMPLETE));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync();
        }
    }

    @Override
    protected void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every URL itself.
        return false;
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // On platforms before API 21, cookies set by the loaded page are pushed to storage
            // after each page finishes.
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {

    }

    /**
     * Bound to the thread that builds the activity. Every message uses what 0; whichever arrives
     * first hides the overlay, and isInited makes later ones no-ops.
     */
    Handler startActivityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isInited) {
                isInited = true;
                introLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public boolean onClick(View view) {
        return false;
    }

    private void divisionPush(Intent intent) {
        // A VIEW intent whose data host is "login" opens the login screen and returns, so the
        // extras below are not checked.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && "login".equals(intent.getData().getHost())) {
            Intent newIntent = new Intent(this, LoginActivity.class);
            newIntent.putExtra("type", "login");
            newIntent.putExtra("url", "https://login.carsite.example/mobile/mobile_member_login.php");
            startActivityForResult(newIntent, REQUEST_LOGIN);
            return;
        }

        // Only the loginFor value "setting" starts the login activity; any other value does
        // nothing.
        if (intent.hasExtra("loginFor")) {
            Microlog.debug("divisionPush :::::: Extra=loginFor");
            String loginFor = intent.getStringExtra("loginFor");

            Intent offerIntent = new Intent(this, LoginActivity.class);
            offerIntent.putExtra("type", "login");
            offerIntent.putExtra("url", "https://login.carsite.example/mobile/NewLoginForm.php?sReturnUrl=http%3A%2F%2Fm.carsite.example%2F");

            if (loginFor.equals("setting")) {
                Microlog.debug("divisionPush :::::: Extra=loginFor>REQUEST_LOGIN_SETTING");
                startActivityForResult(offerIntent, REQUEST_LOGIN_SETTING);
            }

        } else if (intent.hasExtra("url") &&  intent.getStringExtra("url").startsWith("http")) {
            // The startsWith("http") test accepts both http and https URLs.
            Microlog.debug("divisionPush :::::: url : " + intent.getStringExtra("url"));

            // For intents whose "from" extra is "gcm", notification 2450 is cancelled before the
            // URL loads.
            if (intent.hasExtra("from") &&  "gcm".equals(intent.getStringExtra("from"))) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(2450);
            }

            loadUrl(intent.getStringExtra("url"));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents sent to a running instance, such as those IntroActivity starts with
        // FLAG_ACTIVITY_SINGLE_TOP, are routed the same way as the launch intent in initHome.
        divisionPush(intent);
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so the receiver's check can see it.
        isDestroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }

        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Returns true only for ConnectionResult.SUCCESS; any other status, such as missing or
     * outdated services, counts as unavailable.
     */
    private boolean checkPlayServices() {
        // Google Play Store가 있는지 체크한다.
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int result = api.isGooglePlayServicesAvailable(this);
        if (result == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    private void initIntro() {
        // With Play services present, token registration is queued and the overlay waits up to
        // 5000 ms, or less if the broadcast arrives; without them it waits a fixed 1500 ms.
        if (checkPlayServices()) {
            /**
             * fcm 토큰획득시 job schedule을 이용한다.
             * 5초안에 토큰을 받지 못할경우 강제로 메인화면 이동
             */
            FirebaseRegistrationJobIntentService.enqueueWork(this, new Intent(this, FirebaseRegistrationJobIntentService.class));
            startActivityHandler.sendEmptyMessageDelayed(0, 5000);
        } else {
            startActivityHandler.sendEmptyMessageDelayed(0, 1500);
        }
        // initHome runs right away, so the home page loads behind the overlay.
        initHome();
    }

    private void initHome() {
        buildAutoPushLayout(LayoutType.HOME);
        // The dasysMobileInfo cookie carries the stored push ID and is set before the first
        // loadUrl, so the home request sends it.
        CookieManager.getInstance().setCookie(WRITE_COOKIE_KEY, "dasysMobileInfo=" + PreferenceManager.getPushID(this));
        Microlog.debug("debug cookie : " + CookieManager.getInstance().getCookie("m.carsite.example"));
        loadUrl(UrlConst.HOME_URL);
        // The launch intent is handled after the home URL load begins, so a pushed URL or login
        // request follows the home page.
        divisionPush(getIntent());
    }

    private void getLoginInfo() {
        // All cookies are cleared first, so only those restored below exist in the store.
        CookieManager.getInstance().removeAllCookie();
        boolean loginResult;

        try {
            // loginResult is true only when the user is logged in, the login map is non-null and
            // auto-login is on; any exception in this chain makes it false.
            if (PreferenceManager.isLogin(this)) {
                HashMap<String, String> cookieMap = PreferenceManager.getLoginInfo(this);
                if(cookieMap != null){
                    if (PreferenceManager.getAutoLogin(this)) {

                        try {
                            // 포털 도메인 쿠키 세팅
                            CookieManager cm = CookieManager.getInstance();

                            Microlog.debug("----------- site cookie -------------");
                            HashMap<String, String> map = PreferenceManager.getSelmedorCookie(this);

                            boolean iscompat = false;
                            if (map != null) {
                                // Each key set on the portal domain is removed from cookieMap, so
                                // the next loop does not set it a second time.
                                for (String key : map.keySet()) {
                                    Microlog.debug(key);
                                    cm.setCookie(".carsite.example", key + "=" + map.get(key));
                                    cookieMap.remove(key);
                                }
                            } else {
                                // iscompat is true when no separate site cookie map is stored;
                                // cookieMap then holds both kinds and is split by key below.
                                iscompat = true;
                            }

                            // 자동차 사이트 쿠키 세팅
                            Microlog.debug("----------- site auto cookie -------------" + "iscompat : " + iscompat);
                            for (String key : cookieMap.keySet()) {
                                Microlog.debug(key);
                                if (key.equals("recentSearch")) {
                                    // 최근본 내역은 쿠키에 보관하지 않는다.
                                } else {
                                    if (iscompat) {
                                        // In compat mode these five keys go under WRITE_COOKIE_KEY
                                        // and all others go to ".carsite.example"; otherwise every
                                        // key goes under WRITE_COOKIE_KEY.
                                        if (key.equals("dasysMlevel") || key.equals("dasysMnote") || key.equals("loginDFType") || key.equals("dasysMkd") || key.equals("dasysMobileInfo")) {
                                            cm.setCookie(WRITE_COOKIE_KEY, key + "=" + cookieMap.get(key));
                                        } else {
                                            cm.setCookie(".carsite.example", key + "=" + cookieMap.get(key));
                                        }
                                    } else {
                                        cm.setCookie(WRITE_COOKIE_KEY, key + "=" + cookieMap.get(key));
                                    }

                                }
                            }
                            Microlog.debug("--------------------------------");
                        } catch (Exception e) {
                            // 쿠키 세팅 중 오류는 로그인 상태에 영향을 주지 않는다.
                        }

                        // Set even if setting cookies threw, since that catch only swallows the
                        // error.
                        loginResult = true;
                    } else {
                        loginResult = false;
                    }
                }else{
                    loginResult = false;
                }
            } else {
                loginResult = false;
            }
        } catch (Exception e) {
            loginResult = false;
        }

        if (!loginResult) {
            // On any failed path both stored cookie preferences are emptied.
            PreferenceManager.setSessionCookie(this, "");
            PreferenceManager.setSelmedorCookie(this, "");
        }

        // Reached on every path, so the intro always proceeds.
        initIntro();
    }

    public boolean isUsedSoftMenu() {
        boolean result = false;
        // Looks up the framework bool config_showNavigationBar; an id of 0 means it was not found
        // and is reported as false.
        int id = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            result = getResources().getBoolean(id);
        } else {
            result = false;
        }
        return result;
    }

    private int getSoftMenuHeight() {
        int result = 0;
        Resources resources = getResources();
        // Framework dimension navigation_bar_height in pixels, or 0 when the resource is absent.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }

        return result;
    }
}
