/*
 * Abstract base activity that hosts one WebView and routes its navigation, file picking, photo
 * upload, fullscreen video and login state. A subclass calls buildAutoPushLayout, which inflates
 * the web view layout, binds the views and installs the shared WebViewClient and WebChromeClient.
 * Each navigation goes through the client's shouldOverrideUrlLoading: it first tries the app URL
 * schemes in checkUrlScheme, then login and logout URLs, external links and the newwindow query
 * value, and finally the subclass's own shouldOverrideUrlLoading. The camera scheme posts to
 * mHandlerUrlscheme, and the photo then comes back through onActivityResult, gets cropped, resized
 * and uploaded, and the resulting URL is pushed into the page with changeImg. Login state is kept
 * in bIsLogin and compared with the stored preference in each onResume.
 */
package com.selmedor.dealer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selmedor.dealer.network.NetworkManager;
import com.selmedor.dealer.network.response.Response;
import com.selmedor.dealer.network.response.ResponseUploadImage;
import com.selmedor.dealer.pref.PreferenceManager;
import com.selmedor.dealer.util.CommonUtil;
import com.selmedor.dealer.util.IntentUtil;
import com.selmedor.dealer.util.Microlog;
import com.selmedor.dealer.util.PhotoUtil;
import com.selmedor.dealer.view.CSWebViewLayout;
import com.selmedor.dealer.web.SchemeConst;
import com.selmedor.dealer.web.UrlConst;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Subclasses must supply onClick, onPushReceive and the three page hooks; the size-change
 * callbacks from CSWebViewLayout are empty here.
 */
public abstract class BaseActivity extends Activity implements CSWebViewLayout.OnSizeChangedListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Message.what that checkUrlScheme posts to mHandlerUrlscheme; the handler acts on no other
	 * value.
	 */
	public static final int OPEN_CAMERA = 0;

	/**
	 * Passed to the CommonUtil permission checks and matched again in onRequestPermissionsResult.
	 */
	public static final int REQUEST_PERMISSION_CAMERA_STORAGE = 200;
	public static final int REQUEST_PERMISSION_GALLERY = 300;
	/**
	 * On RESULT_OK the page reloads; on any other result every activity except HomeActivity
	 * finishes.
	 */
	public static final int REQUEST_LOGIN = 2000;
	public static final int REQUEST_LOGIN_SETTING = 3000;
	public static final int REQUEST_LOAD_URL = 5000;

	/**
	 * Mutable static; initWebViewSetting writes the same literal back on each run.
	 */
	public static String WRITE_COOKIE_KEY = "m.car.shop.example";
	
	/**
	 * Both codes are answered in onActivityResult, but only the Lollipop code is started in this
	 * class.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1000;
	private static final int FILE_CHOOSER_LOLLIPOP_RESULTCODE = 1001;
	
	/**
	 * Pending WebView file-chooser callbacks; onActivityResult hands each its single value and
	 * then nulls it.
	 */
	ValueCallback<Uri> mUploadMessage;
    ValueCallback<Uri[]> mUploadMessageLollipop;
    
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Black holder that wraps the page's fullscreen video view while it sits on the decor view.
     */
    private FullscreenHolder mFullscreenContainer;
    
    /**
     * Evaluated once when the class loads; each camera shot is saved under this folder with a
     * generated name.
     */
    public static final String PICTURE_DIR = Environment.getExternalStorageDirectory() + "/SelmedorAuto";
    
    /**
     * Also stored in preferences, so onActivityResult can restore it when the field is null after
     * the activity was recreated.
     */
    protected String mPicturePath;
    /**
     * Temp paths in the external cache dir, reassigned at the start of each onActivityResult.
     */
    protected String mResizeFilePath;
	protected String mCopyFilePath;
	/**
	 * Last login state this activity acted on; onResume reloads when the preference differs, and
	 * both logout paths reset it to false.
	 */
	private boolean bIsLogin = false;
	protected String mCropFilePath;
	/**
	 * Set by onRefresh and cleared in onPageFinished, so that onPageStarted keeps the progress bar
	 * hidden during a pull-to-refresh reload.
	 */
	private boolean isSwipeRefreshReloading = false;
	private SwipeRefreshLayout mSwipeRefreshLayout = null;

	enum LayoutType {
		HOME,LOGIN,SETTING,POPUP
	}

	/**
	 * Consumes every touch that the video view does not handle, so touches never reach the WebView
	 * beneath.
	 */
	static class FullscreenHolder extends FrameLayout {
		public FullscreenHolder(Context context) {
			super(context);
			setBackgroundColor(context.getResources().getColor(android.R.color.black));
		}
		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}
	}

	private Dialog mProcessDialog;

	/**
	 * Appended after the app version name in the WebView user agent.
	 */
	public static final String AGENT_VERSION = " (AutoDealer, 2)";
	private ProgressBar pbLoadingState = null;

	private ImageButton ibRefreshBtn = null;

	private boolean isRefreshCookie = false;

	public WebView mWebview = null;
	private View mWebViewClientCustomView;
	/**
	 * Static, so all instances share the time of the last back press on the home URL that
	 * confirmAppExit measures against.
	 */
	static long		mBackClickTime = 0;

	/**
	 * The type query parameter of the camera scheme; "custom" selects the other crop mode, and the
	 * value is also kept in preferences.
	 */
	protected String mOpenCameraType;
	private AlertDialog mOpenCameraDialog;
	private View mAddContentView; // 추가된 content view
	private ViewGroup rootView;
	FrameLayout layout;

	private ValueCallback<String> mJavascriptValueCallback;

	/**
	 * Set per page host in onPageStarted and checked first by the scroll listener.
	 */
	private boolean mTopScrollUpButtonEnable = true;

	private void initStatusBar() {

		// API 19 and 20 get a translucent status bar with a tint view behind it; API 21 and later
		// color the status bar directly.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);

			tintManager.setStatusBarTintColor(getResources().getColor(R.color.colorStatusbarDefault));
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.colorStatusbarDefault));

		}
	}

	/**
	 * Read-modify-write of the window flags: OR sets the bit and AND-NOT clears it, leaving every
	 * other flag untouched.
	 */
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	public void enableTopScrollUpButton(boolean enable) {
		mTopScrollUpButtonEnable = enable;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Goes through super because the override below does not replace the layout; base_activity
		// is filled later by buildAutoPushLayout.
		super.setContentView(R.layout.base_activity);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			disableAutoFill();
		}

		// Root of the decor view, where setContentView(int) stacks its overlay view.
		rootView = (ViewGroup) getWindow().getDecorView().getRootView(); // 추가된 View를 추가할 위치.

		// 푸시 입수
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.selmedor.dealer.push.receiver");
		// Registered with the system and unregistered in onDestroy; the logout paths also send
		// this action with an unreadCount of "0".
		registerReceiver(mPushReceiver, intentFilter);

		// 광고 동의 체크
		IntentFilter intentFilterAgree = new IntentFilter();
		// Local broadcast registration, paired with the unregister call in onDestroy.
		intentFilterAgree.addAction(MSG_CHECK_ADVER_AGREE);
		LocalBroadcastManager.getInstance(BaseActivity.this).registerReceiver(mLocalReceiver, intentFilterAgree);
	}

	@TargetApi(Build.VERSION_CODES.O)
	private void disableAutoFill() {
		getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
	}

	@Override
	protected void onResume() {
		// The WebView is resumed before super.onResume, and the login check runs after it.
		if (mWebview != null) {
			mWebview.onResume();
		}

		super.onResume();

		boolean rePreLogin = PreferenceManager.isLogin(this);

		Microlog.debug("onResume :::::: curLogin1 : " + bIsLogin + ", PrefLogin : " + rePreLogin );

		// Example: bIsLogin is false, and another activity stored a login, so the preference is
		// true; the field becomes true and the page reloads with the new session.
		if (bIsLogin != rePreLogin) {
			bIsLogin = rePreLogin;
			reload();
		}

		Microlog.debug("onResume :::::: curLogin2 : " + bIsLogin + ", PrefLogin : " + rePreLogin );

	}

	@Override
	public void setContentView(int layoutResID)
	{
		// Inflates the resource as an overlay on the window root instead of replacing
		// base_activity, after removing any earlier overlay, so at most one overlay exists;
		// onBackPressed removes it.
		if(mAddContentView != null)
			rootView.removeView(mAddContentView);

		mAddContentView = LayoutInflater.from(this).inflate(layoutResID, null);
		rootView.addView(mAddContentView);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);

	}


	@Override
	public void setContentView(View view) {
		super.setContentView(view);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Recomputed before the switch, so the crop and resize steps have valid paths even after
		// the activity is recreated.
		mCopyFilePath = getExternalCacheDir() + "/copy_temp.jpg";
		mCropFilePath = getExternalCacheDir() + "/crop_temp.jpg";
		mResizeFilePath = getExternalCacheDir() + "/resize_temp.jpg";
		

		Uri resultUri;
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {

				case FILECHOOSER_RESULTCODE:
					if (null == mUploadMessage)
						return;
					resultUri = null;
					if (data != null && resultCode == Activity.RESULT_OK)
						resultUri = data.getData();
					mUploadMessage.onReceiveValue(resultUri);
					mUploadMessage = null;
					break;
				case FILE_CHOOSER_LOLLIPOP_RESULTCODE:
					if (null == mUploadMessageLollipop)
						return;
					// parseResult turns the result intent into the Uri array that the page
					// expects.
					mUploadMessageLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
					mUploadMessageLollipop = null;
					break;
				case REQUEST_LOAD_URL:
					String loadurl = data.getStringExtra("url");
					Microlog.debug("onActivityResult :::::: loadurl : " + loadurl );
					// The url extra from the finished activity is loaded into this WebView only
					// when it is present.
					if (loadurl != null) mWebview.loadUrl(loadurl);
					break;

				case REQUEST_LOGIN:
					Microlog.debug("login REQUEST_LOGIN ok : "+isRefreshCookie);
					reload();
					break;

				case REQUEST_LOGIN_SETTING:
					// After a login started for settings succeeds, the settings screen opens.
					startActivity(new Intent(this, SettingWebActivity.class));
					break;

				case IntentUtil.REQUEST_CODE_ACTION_IMAGE_CROP:
					// The crop output at mCropFilePath is resized into mResizeFilePath with the
					// limit 2.097152E06 (2 × 1024 × 1024); only on success is the resized file
					// uploaded.
					if (PhotoUtil.resizeFileSizeDown(this, mCropFilePath, mResizeFilePath, 2.097152E06)) {
						uploadImage(this, new File(mResizeFilePath));
					} else {
						Toast.makeText(this, "파일을 불러오는 중 문제가 발생하였습니다. 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
					}
					break;

				case IntentUtil.REQUEST_CODE_ACTION_IMAGE_CAPTURE:
				// Camera and gallery share this path; a gallery pick carries a data URI, otherwise
				// the saved camera picture path is used.
				case IntentUtil.REQUEST_CODE_ACTION_READ:

					// Falls back to the stored type when the field was lost with a recreated
					// activity.
					if (mOpenCameraType == null) {
						mOpenCameraType = PreferenceManager.getOpenCameraType(this);
					}

					Uri cropUri;
					
					if(data != null && data.getData() != null) {
						Uri getUri = data.getData();
						startActionCropImage(mOpenCameraType, getUri);
					}else {
						Microlog.debug("upload uri ok");

						if (mPicturePath == null) {
							mPicturePath = PreferenceManager.getSavePicturePath(this);
						}

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							cropUri = FileProvider.getUriForFile(this, "com.selmedor.dealer.provider", new File(mPicturePath));
						} else {
							cropUri = Uri.fromFile(new File(mPicturePath));
						}

						if (cropUri != null) {
							Microlog.debug("onActivityResult :::::: upload getLastImageUri : " + cropUri.toString() + ", opencameraType : "+mOpenCameraType);
							startActionCropImage(mOpenCameraType, cropUri);
						} else {
							Microlog.debug("upload uri is null");
							Toast.makeText(this, "사진을 불러오는 중 문제가 발생하였습니다.", Toast.LENGTH_LONG).show();
						}
					}
					break;

			}
		} else {
			// Results other than RESULT_OK: the chooser callbacks receive null so the page's file
			// input is released.
			switch (requestCode) {

				case FILECHOOSER_RESULTCODE:
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
					break;
				case FILE_CHOOSER_LOLLIPOP_RESULTCODE:
					mUploadMessageLollipop.onReceiveValue(null);
					mUploadMessageLollipop = null;
					break;
				case REQUEST_LOGIN:

					// HomeActivity stays open after a cancelled login; the other activities close.
					if (!(this instanceof HomeActivity)) {
						finish();
					}
					break;
			}
		}
	}

	private void startActionCropImage(String type, Uri uri) {
		// Only "custom" passes true; the crop result always lands at mCropFilePath, which the crop
		// case in onActivityResult reads.
		if ("custom".equals(type)) {
			IntentUtil.startActionCropImage(this, uri, mCropFilePath, true);
		} else {
			IntentUtil.startActionCropImage(this, uri, mCropFilePath, false);
		}
	}

	public boolean closeWebViewClientCustomView() {
		// Returns true after asking the chrome client to hide the fullscreen view, which lets
		// onBackPressed consume the press.
		if (mWebViewClientCustomView != null) {
			mWebChromeClient.onHideCustomView();
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {

		// The overlay is removed, but the press still goes on through the checks below.
		if(isAddContentView())
			removeContentView();

		if ( closeWebViewClientCustomView()) {
			return;
		}

		// On the home URL a back press only exits when it is confirmed by a second press.
		if (UrlConst.HOME_URL.equals(mWebview.getUrl())) {
			confirmAppExit();
			return;
		}

		if (mWebview.canGoBack()) {
			mWebview.goBack();
		} else {
			Intent intent = getIntent();
			// A screen opened from a push with from=gcm loads the home URL instead of closing when
			// there is no history left.
			if (intent.hasExtra("from") && "gcm".equals(intent.getStringExtra("from"))) {
				mWebview.loadUrl(UrlConst.HOME_URL);
			} else {
				super.onBackPressed();
			}
		}
	}

	public void confirmAppExit() {
		// Example: a press at t=0 shows the toast and stores 0; a press at t=3000 exits since 3000
		// < 5000; a press at t=6000 shows the toast again and stores 6000.
		long currentTime = System.currentTimeMillis();
		if (currentTime - mBackClickTime < 5 * 1000) {
			super.onBackPressed();
		} else {
			Toast.makeText(this, getString(R.string.comfirm_app_exit), Toast.LENGTH_LONG).show();
			mBackClickTime = currentTime;
		}
	}

	public void uploadImage(final Context context, File file) {
		// The modal dialog is shown first, and each of the three network callbacks dismisses it
		// before anything else.
		showProcessDialog();

		ArrayList<File> uploadFiles = new ArrayList<File>();
		uploadFiles.add(file);

		Microlog.debug("uploadImage :::::: upload file size : " + file.length() + "byte");

		NetworkManager.getInstance().requestImageUpload(new NetworkManager.OnDataListener() {

			@Override
			public void onResponseSuccess(int requestCode, Response response) {
				dismissProcessDialog();

				ResponseUploadImage responseUploadImage = (ResponseUploadImage) response;
				Microlog.debug("upload success : " + responseUploadImage.getUrl());
				// Only a success response code pushes the uploaded URL into the page through the
				// changeImg JavaScript function; other codes show the failure toast.
				if (responseUploadImage.getResponseCode() == Response.RESPONSE_SUCCESS) {
					String url = responseUploadImage.getUrl();
					if (mOpenCameraType == null) {
						mOpenCameraType = PreferenceManager.getOpenCameraType(BaseActivity.this);
					}
					loadUrl("javascript:changeImg('"+url+"')");
					Microlog.debug("uploadImage :::::: upload javascript : " + "javascript:changeImg('"+url+"')");
				} else {
					Toast.makeText(BaseActivity.this, "이미지 업로드를 실패하였습니다. 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onResponseFail(int requestCode, Response response) {
				dismissProcessDialog();
				Toast.makeText(BaseActivity.this, "이미지 업로드를 실패하였습니다. 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onResponseTimeOut(int requestCode) {
				dismissProcessDialog();
				Toast.makeText(BaseActivity.this, "이미지 업로드를 실패하였습니다. 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
			}

		}, null, uploadFiles);
	}

	private Dialog getProcessDialog() {
		// A touch outside does not cancel the dialog, but a back-button cancel dismisses it and
		// finishes the activity.
		Dialog dialog = new Dialog(this, R.style.Dialog);
		dialog.setContentView(R.layout.layout_loading);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
		return dialog;
	}

	public void showProcessDialog() {
		// Created lazily once and then reused for every later show.
		if (mProcessDialog == null) {
			mProcessDialog = getProcessDialog();
		}
		mProcessDialog.show();
	}

	public void dismissProcessDialog() {
		if (mProcessDialog == null) {
			return;
		}
		mProcessDialog.dismiss();
	}

	BroadcastReceiver mPushReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each matching system broadcast is forwarded to the subclass.
			onPushReceive(context, intent);
		}

	};

	public static final String MSG_CHECK_ADVER_AGREE = "com.selmedor.dealer.checkagree";

	private BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	
	@Override 
	protected void onDestroy() {
		super.onDestroy();

		// Unregisters the same two receivers that onCreate registered.
		unregisterReceiver(mPushReceiver);

		LocalBroadcastManager.getInstance(BaseActivity.this).unregisterReceiver(mLocalReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The menu key runs the page's handle() function and consumes the event.
		if( keyCode == KeyEvent.KEYCODE_MENU )
		{
			loadUrl("javascript:handle()");
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWebview != null) {
			// Pausing also hides any fullscreen video, so it does not stay on top while the
			// activity is in the background.
			mWebview.onPause();
		}
		
		closeWebViewClientCustomView();
	}

	abstract public boolean onClick(View v);

	protected void buildAutoPushLayout(LayoutType layoutType)
	{
		// Every layout type clears FL_content_layout and inflates the same web view layout;
		// SETTING differs only in not registering the size listener on child 0.
		layout = findViewById(R.id.FL_content_layout);
		layout.removeAllViews();


		switch ( layoutType ) {
			case HOME:
				LayoutInflater.from(this).inflate(R.layout.layout_webview_nomal,layout,true);

				((CSWebViewLayout) layout.getChildAt(0)).setOnSizeChangedListener(this);

				// initCommonMatchingView must run first, because initWebViewSetting returns at
				// once while mWebview is null.
				initCommonMatchingView();
					initWebViewSetting();
				break;
			case LOGIN:
				LayoutInflater.from(this).inflate(R.layout.layout_webview_nomal,layout,true);
				((CSWebViewLayout) layout.getChildAt(0)).setOnSizeChangedListener(this);
				initCommonMatchingView();
				initWebViewSetting();
				break;

			case SETTING:
				LayoutInflater.from(this).inflate(R.layout.layout_webview_nomal,layout,true);
				initCommonMatchingView();
				initWebViewSetting();
				break;

			case POPUP:
				LayoutInflater.from(this).inflate(R.layout.layout_webview_nomal,layout,true);
				((CSWebViewLayout) layout.getChildAt(0)).setOnSizeChangedListener(this);
				initCommonMatchingView();
				initWebViewSetting();
				break;

			default:
				break;
		}

	}

	/**
	 *
	 *  WebView Setting
	 *
	 */
	private void initWebViewSetting() {
		// Returns early until initCommonMatchingView has found the WebView.
		if (mWebview == null) {
			return;
		}

		WebSettings settings = mWebview.getSettings();
		// A text zoom of 100 keeps page text at 100% regardless of the system font scale.
		settings.setTextZoom(100);

		WRITE_COOKIE_KEY = "m.car.shop.example";

		settings.setDisplayZoomControls(false);

		settings.setPluginState(WebSettings.PluginState.ON);


		settings.setJavaScriptEnabled(true);

		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);

		settings.setUseWideViewPort(true);

		// The WebView stores neither passwords nor form data.
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setLoadWithOverviewMode(true);

		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Example: with versionName 1.0 the agent becomes the default string followed by "
			// App/Android/1.0 (AutoDealer, 2)".
			String version = settings.getUserAgentString() + " App/Android/" + pi.versionName + AGENT_VERSION;
			settings.setUserAgentString(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		settings.setGeolocationEnabled(true);

		settings.setDisplayZoomControls(false);

		Microlog.debug("WebView agent : " + settings.getUserAgentString());

		mWebview.setHorizontalScrollBarEnabled(false);

		mWebview.setVerticalScrollBarEnabled(false);

		// The clients are installed last, after every setting is in place.
		mWebview.setWebChromeClient(mWebChromeClient);
		mWebview.setWebViewClient(mWebViewClient);
	}

	/**
	 *
	 *  Handles the app's URL schemes.
	 *
	 *@return true if the URL was handled here
	 **/
	public boolean checkUrlScheme(String url) throws PackageManager.NameNotFoundException
	{

		// Each recognized prefix is handled and returns true so the WebView loads nothing; an
		// unknown URL returns false so the caller goes on with its own rules.
		Microlog.debug("checkUrlScheme :::::: url : " + url);

		Uri uri = Uri.parse(url);

		if (url.startsWith(SchemeConst.OPEN_CAMERA_SCHEME)) 
		{
			String openCameraType = uri.getQueryParameter("type");

			Microlog.debug("checkUrlScheme :::::: openCamara type : " + openCameraType);
			mOpenCameraType = openCameraType;
			// Posting to the handler defers the chooser dialog until this WebView callback has
			// returned.
			Message.obtain(mHandlerUrlscheme, OPEN_CAMERA, openCameraType).sendToTarget();

			return true;

		} else if (url.startsWith(SchemeConst.PUT_META_INFO_SCHEME)) {
			try {
				String title = uri.getQueryParameter("title"); // html title tag
				String metaTitle = uri.getQueryParameter("metaTitle"); // meta title
				String ogTitle = uri.getQueryParameter("ogTitle"); // og:title

				String ogDescription = uri.getQueryParameter("ogDescription"); // og:description

				// URLDecoder.decode throws on a missing currentUrl; the catch below absorbs it and
				// the method still returns true.
				String currentUrl =  URLDecoder.decode(uri.getQueryParameter("currentUrl"), "UTF-8");

				if (!TextUtils.isEmpty(currentUrl)) {
					createShareChooser(title, metaTitle, ogTitle, ogDescription, currentUrl);
				}
			} catch (UnsupportedEncodingException e) {
				Microlog.e("UnsupportedEncodingException : " + e.getMessage());
			} catch (Exception e) {
				Microlog.e("Exception : " + e.getMessage());
			}

			return true;

		} else if (url.startsWith(SchemeConst.READ_META_HTML_SCHEME)) {

			String html = uri.getQueryParameter("html");

			Microlog.debug("checkUrlScheme :::::: readMetaHtml html : " + html);

			// Hands the html parameter to the pending JavaScript value callback.
			getMetaData(html);

			return true;
		} else if (url.startsWith(SchemeConst.SEND_DEVICE_TOKEN)) {

			Microlog.debug("checkUrlScheme :::::: device token : " + PreferenceManager.getPushID(this) + ", versionName : " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName );

			// Sends the stored push ID and the app version name to the page's setDevice function.
			loadUrl("javascript:setDevice('" + PreferenceManager.getPushID(this) + "', '"+getPackageManager().getPackageInfo(getPackageName(), 0).versionName+"')");
			return true;
		} else if (url.startsWith(SchemeConst.SET_LOGOUT)) {
			bIsLogin = false;

			Microlog.debug("SET_LOGOUT");

			// Logout clears the WebView cookies, the stored cookies and the cache, then broadcasts
			// an unread count of "0" to the push receiver action.
			PreferenceManager.setAutoLogin(this, false);
			CookieManager.getInstance().removeAllCookie(); 
			PreferenceManager.setSessionCookie(this, "");
			PreferenceManager.setSelmedorCookie(this, "");
			mWebview.clearCache(false);

			Intent intent = new Intent();
			intent.setAction("com.selmedor.dealer.push.receiver");
			intent.putExtra("unreadCount", "0");
			sendBroadcast(intent);

			// A popup closes, while the activity under it still reloads for the logged-out state.
			if (this instanceof PopupActivity) {
				finish();
			}
			reload();
			return true;
		} else if (url.startsWith(SchemeConst.NEED_FLOATING_MENU_SCHEME)) {

			// Consumed without any action.
			return true;

		} else if (url.startsWith(SchemeConst.SELF_CLOSE_SCHEME)) {

			// Popups always close; other activities step back in history, or finish when there is
			// none.
			if (this instanceof PopupActivity) {
					finish();
			} else {

				if(mWebview != null && mWebview.canGoBack() ) {
					mWebview.goBack();
				} else {
					finish();
				}
			}
			return true;
		}

		return false;
	}



	/**
	 * Shared client for every subclass; its callbacks update the base views and then call the
	 * subclass hooks of the same name.
	 */
	WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			// On a load error the WebView is hidden behind the refresh button; onRefreshWebView
			// hides the button again and reloads.
			ibRefreshBtn.setVisibility(View.VISIBLE);

			mWebview.setVisibility(View.GONE);

			super.onReceivedError(view, errorCode, description, failingUrl);
		}



		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			Microlog.debug("onPageFinished :::::: url : " + url );



			// Stops the pull-to-refresh spinner on every finished page.
			mSwipeRefreshLayout.setRefreshing(false);


			
			if (pbLoadingState != null) {
				pbLoadingState.setVisibility(View.GONE);

				// The reload flag is cleared only when the progress bar exists.
				isSwipeRefreshReloading = false;
				
			}

			BaseActivity.this.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Microlog.debug("onPageStarted :::::: url : " + url );

			String host = Uri.parse(url).getHost();
			String homeHost = Uri.parse(UrlConst.HOME_URL).getHost();
			// Pages on a host other than the home host disable the scroll-up button; if the home
			// host cannot be parsed, it stays enabled.
			if ((homeHost != null) && !homeHost.equals(host)) {
				enableTopScrollUpButton(false);
			} else {
				enableTopScrollUpButton(true);
			}

			mWebview.setVerticalScrollBarEnabled(true);

			super.onPageStarted(view, url, favicon);
			
			// The progress bar appears only for loads that pull-to-refresh did not start.
			if (pbLoadingState != null && !isSwipeRefreshing() && !isSwipeRefreshReloading) {
				pbLoadingState.setVisibility(View.VISIBLE);
			}

			
			BaseActivity.this.onPageStarted(view, url, favicon);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Microlog.debug("shouldOverrideUrlLoading :::::: " + url);
			
			Uri uri = Uri.parse(url);

			try 
			{
				// App schemes win over every other rule below.
				if (checkUrlScheme(url)) {
					return true;
				}

				// Outside LoginActivity, login counts as successful only if a cookie whose name
				// starts with dasysMSeq is in the "; "-separated cookie string.
				if (url.startsWith("danawalogin://success") && !(BaseActivity.this instanceof LoginActivity)) 
				{
					Microlog.debug("login_success path uri : " + uri.toString() );
					Microlog.debug("login_success path : " + (uri.getPath() != null ? uri.getPath() : ""));

					String loginCookie = CookieManager.getInstance().getCookie("m.car.shop.example");
					Microlog.debug("login-----process---cookie : " + (loginCookie != null ? "present" : "null"));

					boolean success = false;
					if( loginCookie != null )
					{
						String[] loginCookies = loginCookie.split("; ");
						for(int i=0;i<loginCookies.length;i++) {
							if( loginCookies[i].startsWith("dasysMSeq")) {
								Microlog.debug("Login>Success!!!");
								success = true;
								Microlog.debug("login success");
								break;
							}
						}

						if( success ) 
						{
							PreferenceManager.setSessionCookie(BaseActivity.this, loginCookie);

							String cookies = CookieManager.getInstance().getCookie(".shop.example");
							PreferenceManager.setSelmedorCookie(BaseActivity.this, cookies);
							PreferenceManager.getLoginInfo(BaseActivity.this);

							// Without auto-login the stored cookie copies are blanked again right
							// away, leaving only the WebView's own cookies for this session.
							if( PreferenceManager.getAutoLogin(BaseActivity.this) )
							{
								PreferenceManager.setAutoLogin(BaseActivity.this, true);
							} else
							{
								PreferenceManager.setAutoLogin(BaseActivity.this, false);
								PreferenceManager.setSessionCookie(BaseActivity.this, "");
								PreferenceManager.setSelmedorCookie(BaseActivity.this, "");
							}
						}

						return true;
					}

				} else if ( (!url.startsWith("http")
						|| (url.startsWith("http://car.shop.example/")
						&& !url.startsWith("http://car.shop.example/social"))) 
						&& !(BaseActivity.this instanceof LoginActivity)) 
				{

					try {

						IntentUtil.startActionViewUrlIntent(BaseActivity.this, url);
					} catch (ActivityNotFoundException e) {
						Microlog.e("intent not http error : " + e.getMessage());
					}

					return true;
				} else {

					String configAct = uri.getQueryParameter("configAct");
					// configAct=back closes the current screen.
					if ("back".equals(configAct)) {
						finish();
						return true;
					}

					if (url.startsWith("https://login.shop.example/mobile/mobile_member_login.php") || url.startsWith("https://auth.shop.example/login") || url.startsWith("https://auth-t.shop.example/login") ) 
					{

						Microlog.debug("loginlogin");

						// Home and Login screens start LoginActivity for a result (newwindow=1
						// opens the URL externally instead); popups open a new popup, and any
						// other activity just consumes the URL.
						if (BaseActivity.this instanceof HomeActivity || BaseActivity.this instanceof LoginActivity) 
						{
							if("1".equals(uri.getQueryParameter("newwindow"))) 
							{
								IntentUtil.startActionViewUrlIntent(BaseActivity.this, url);
								return true;
							}

							Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
							intent.putExtra("type", "login");
							intent.putExtra("url", url);
							startActivityForResult(intent, REQUEST_LOGIN);

						} else if (BaseActivity.this instanceof PopupActivity) 
						{
							Intent intent = new Intent(BaseActivity.this, PopupActivity.class);
							intent.putExtra("url", url);
							startActivity(intent);
						}

						return true;

					} else if (url.startsWith("https://login.shop.example/process_logout.php")|| url.startsWith("http://m.car.shop.example/social/logout.php")|| url.startsWith("https://auth.shop.example/logout")|| url.startsWith("https://auth-t.shop.example/logout") || url.startsWith("http://m.car-t.shop.example/social/logout.php")) {
						// Same clearing as the logout scheme, followed by a reload and a load of
						// the home URL; the method then reaches the final return true.
						bIsLogin = false;

						Microlog.debug("checkUrlScheme :::::: logout");

						PreferenceManager.setAutoLogin(BaseActivity.this, false);
						CookieManager.getInstance().removeAllCookie(); 
						PreferenceManager.setSessionCookie(BaseActivity.this, "");
						PreferenceManager.setSelmedorCookie(BaseActivity.this, "");
						mWebview.clearCache(false);

						Intent intent = new Intent();
						intent.setAction("com.selmedor.dealer.push.receiver");
						intent.putExtra("unreadCount", "0");
						sendBroadcast(intent);

						if (BaseActivity.this instanceof PopupActivity) 
						{
							finish();
						}

						reload();

						loadUrl(UrlConst.HOME_URL);

					} else {
						// Popup activities hand all remaining URLs to the subclass.
						if (BaseActivity.this instanceof PopupActivity) {
							if (BaseActivity.this.shouldOverrideUrlLoading(view, url)) {
								return true;
							} else {
								return false;
							}
						}

						// newwindow=1 opens an external intent, 2 opens a new PopupActivity, and 3
						// loads the URL in place.
						if("1".equals(uri.getQueryParameter("newwindow"))) {
							IntentUtil.startActionViewUrlIntent(BaseActivity.this, url);
							return true;
						} else if ("2".equals(uri.getQueryParameter("newwindow"))) {
							Intent intent = new Intent(BaseActivity.this, PopupActivity.class);
							intent.putExtra("url", url);
							startActivity(intent);
							return true;
						} else if ("3".equals(uri.getQueryParameter("newwindow"))) {
							return false;
						}

						if ("save".equals(uri.getQueryParameter("configAct"))) {
							Microlog.debug("setting save autoLogin=" + uri.getQueryParameter("autoLogin"));
							// Only "O" turns auto-login on; any other value turns it off, and the
							// page then loads.
							if ("O".equals(uri.getQueryParameter("autoLogin"))) {
								PreferenceManager.setAutoLogin(BaseActivity.this, true);
							} else {
								PreferenceManager.setAutoLogin(BaseActivity.this, false);
							}

							return false;
						}



						// This one exact URL is replaced by a fixed intent URL and is not loaded.
						if (url.equals("http://m.shop.example/")) {
							IntentUtil.startActionViewUrlIntent(BaseActivity.this, "intent://home?tstoreId=TSTORE_APP_ID&naverId=NAVER_APP_ID#Intent;scheme=danawaapp;package=com.sktelecom.Selmedor.Main;end");
							return true;
						}

						// Last step: the subclass hook, then the default behaviour.
						if (BaseActivity.this.shouldOverrideUrlLoading(view, url)) {
							return true;
						} else {
							return super.shouldOverrideUrlLoading(view, url);
						}
					}
				}

			} catch (Exception e) 
			{

			}

			// Reached after the login-success and logout branches and after any caught exception,
			// so those URLs never load in the WebView.
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError e) {
			super.onReceivedSslError(view, handler, e);
		}

		
		
	};

	WebChromeClient mWebChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
			
			if (pbLoadingState != null) {
				pbLoadingState.setProgress(progress);
			}

			// Above 70% progress the WebView is shown again, but only while the error refresh
			// button is hidden.
			if (progress > 70 ) {
				if( ibRefreshBtn != null && ibRefreshBtn.getVisibility() == View.GONE) {
					mWebview.setVisibility(View.VISIBLE);
				}
			}


		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// The dialog cannot be cancelled, so the page's script waits until OK confirms the
			// JsResult.
			new AlertDialog.Builder(BaseActivity.this)
			.setTitle(getString(R.string.app_name))
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			})
			.setCancelable(false)
			.create()
			.show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// Non-cancellable, so the result is settled only by the OK or Cancel button.
			new AlertDialog.Builder(BaseActivity.this)
			.setTitle(getString(R.string.app_name))
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			})
			.setCancelable(false)
			.create()
			.show();
			return true;
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			// Returning true promises a value to the stored callback, which onActivityResult
			// supplies or sets to null.
			mUploadMessageLollipop = filePathCallback;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILE_CHOOSER_LOLLIPOP_RESULTCODE);
			return true;
		}

		@Override
		public View getVideoLoadingProgressView() {

			// An empty full-size frame is shown while the video loads.
			FrameLayout frameLayout = new FrameLayout(BaseActivity.this);
			frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
        	return frameLayout;
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Sensor orientation lets the fullscreen video rotate; the portrait lock comes back in
			// onHideCustomView.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

			// A second custom view request while one is showing is refused at once through its
			// callback.
			if (mWebViewClientCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}

			hideStatusBar();
			FrameLayout decor = (FrameLayout) getWindow().getDecorView();
			mFullscreenContainer = new FullscreenHolder(BaseActivity.this);
			mFullscreenContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT);
			// The holder goes onto the decor view, so it covers the whole window, including the
			// base layout.
			decor.addView(mFullscreenContainer, ViewGroup.LayoutParams.MATCH_PARENT);
			mCustomViewCallback = callback;
			mWebViewClientCustomView = view;

			mOriginalOrientation = getRequestedOrientation();
			setRequestedOrientation(mOriginalOrientation);
		}


		private int mOriginalOrientation;

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			// Also reached through onPause when no video is showing, in which case nothing
			// changes.
			if (mWebViewClientCustomView == null) return;

			FrameLayout decor = (FrameLayout) getWindow().getDecorView();
			decor.removeView(mFullscreenContainer);
			mFullscreenContainer = null;
			{
				// The video callback is notified only below API 19.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) 
				{
					mCustomViewCallback.onCustomViewHidden();
				}
			}

			mWebViewClientCustomView = null;

			// After the video closes, the screen is locked to portrait and the status bar comes
			// back.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			showStatusBar();

		}
	};

	private void hideStatusBar() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void showStatusBar() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	protected abstract void onPushReceive( Context context, Intent intent);

	/**
	 *
	 *  Url Scheme Check
	 *
	 */
	protected Handler mHandlerUrlscheme = new Handler() {

		// Requests from the camera scheme arrive here; a request is ignored while the chooser
		// dialog is already showing.
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == BaseActivity.OPEN_CAMERA)
			{
				if (mOpenCameraDialog != null && mOpenCameraDialog.isShowing()) {
					return;
				}

				// 저장 공간 확인
				StatFs itemStat= new StatFs(Environment.getExternalStorageDirectory().getPath()); // 생성
				// The long cast keeps the byte product from overflowing; example: 2,000 free
				// blocks of 4,096 bytes are 8,192,000 bytes, which integer division turns into 7
				// MB, below 10, so the toast shows.
				if (((long) itemStat.getFreeBlocks() * itemStat.getBlockSize()) / 1024 / 1024 < 10) {
					Toast.makeText(BaseActivity.this, "저장 공간이 부족합니다.(10MB 이상)", Toast.LENGTH_LONG).show();
					return;
				}

				mOpenCameraType = (String) msg.obj;

				// The type is saved so that onActivityResult can read it after the activity is
				// recreated.
				PreferenceManager.setOpenCameraType(BaseActivity.this, mOpenCameraType);
				Microlog.debug("openCameraType : " + mOpenCameraType );
				mOpenCameraDialog = new AlertDialog.Builder(BaseActivity.this)
						.setTitle(getString(R.string.app_name))
						.setItems(getResources().getStringArray(R.array.array_camera_open), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which)
								{
									case 0: // camera open

										// 폴더 생성
										File file = new File(PICTURE_DIR);

										if (!file.exists()) {
											file.mkdir();
										}

										// The path is fixed and saved before the permission check,
										// so the camera started from onRequestPermissionsResult
										// writes to the same file.
										mPicturePath = PICTURE_DIR + "/" + PhotoUtil.makeFileName(getString(R.string.picture_file_name));

										PreferenceManager.setSavePicturePath(BaseActivity.this, mPicturePath);

										// If the permissions are missing, the camera starts later
										// from onRequestPermissionsResult.
										if (CommonUtil.checkGrantedCameraAndStoragePermission( BaseActivity.this,REQUEST_PERMISSION_CAMERA_STORAGE)) {
											IntentUtil.startActionCamera(BaseActivity.this, mPicturePath);
										}

										break;

									case 1: // Gallery open
										if (CommonUtil.checkGrantedGalleryPermission( BaseActivity.this, REQUEST_PERMISSION_GALLERY)) {
											IntentUtil.startActionRead(BaseActivity.this, "image/*");
										}

										break;
								}
							}
						})
						.create();
				mOpenCameraDialog.setCanceledOnTouchOutside(true);

				mOpenCameraDialog.show();
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_PERMISSION_CAMERA_STORAGE:
				// The camera path needs three grants, and the length check guards indexes 0 to 2;
				// any denial closes the chooser and offers the settings dialog.
				if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
					IntentUtil.startActionCamera(BaseActivity.this, mPicturePath);
				} else {
					if(mOpenCameraDialog != null) {
						mOpenCameraDialog.dismiss();
					}
					CommonUtil.showMoveSettingDialog(BaseActivity.this, R.string.message_camera_external_read_permission);
				}

				break;

			case REQUEST_PERMISSION_GALLERY:
				// The gallery path needs only the first grant.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					IntentUtil.startActionRead(BaseActivity.this, "image/*");
				} else {
					if(mOpenCameraDialog != null) {
						mOpenCameraDialog.dismiss();
					}
					CommonUtil.showMoveSettingDialog(BaseActivity.this, R.string.message_gallery_external_read_permission);
				}

				break;
		}
	}

	/**
	 *
	 *  SwipeRefreshLayout(Pull to Refresh System)
	 *
	 */
	private void initCommonMatchingView() {
		// Must run after the layout is inflated, since every view is looked up by id in it.
		mWebview = findViewById(R.id.WV_webview);
		ibRefreshBtn = findViewById(R.id.IB_refresh);
		pbLoadingState = findViewById(R.id.PB_loading_state);
		mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
		// Pull-to-refresh calls onRefresh below.
		mSwipeRefreshLayout.setOnRefreshListener(this);

		mWebview.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				if (!mTopScrollUpButtonEnable) {
					return;
				}

				int webHeight = mWebview.getHeight();

				int pos = webHeight / 2;

			}
		});
	}

	public void onRefreshWebView(View v) {
		// The button is hidden first, so onProgressChanged can show the WebView again once the
		// reload passes 70%.
		ibRefreshBtn.setVisibility(View.GONE);
		reload();
	}

	@Override
	public void onRefresh() {

            // A blank page steps back in history instead of reloading the empty page.
            if( "about:blank".equals(mWebview.getUrl()) ){
                    mWebview.goBack();
            }else{
                    mWebview.reload();
            }

		// Set after the reload starts; onPageFinished clears it.
		isSwipeRefreshReloading = true;
	}

	@Override
	public void onScaleUp() {

	}

	@Override
	public void onScaleDown() {

	}


	private synchronized boolean isSwipeRefreshing() {
		return mSwipeRefreshLayout.isRefreshing();
	}

	/**
	 *
	 * swipe Loading
	 *
	 */

	public void enableSwipeRefresh(boolean enable) {
		// Turns pull-to-refresh on or off; the layout must already be built.
		mSwipeRefreshLayout.setEnabled(enable);
	}


	/**
	 * Hooks called by the shared WebViewClient after the base handling of each event.
	 */
	protected abstract void onPageFinished(WebView view, String url);

	protected abstract void onPageStarted(WebView view, String url, Bitmap favicon);

	protected abstract boolean shouldOverrideUrlLoading(WebView view, String url);

	public void onNaviClick(View v) {
		int id = v.getId();
	}

	 /**
	  * The callback is cleared in finally, so each pending callback receives at most one value.
	  */
	 public void getMetaData (String html) 
	 {
		  try {
			  mJavascriptValueCallback.onReceiveValue(html);
		  } finally {
			  mJavascriptValueCallback = null;
		  }
	 }

	 private void createShareChooser(String title, String metaTitle, String ogTitle, String ogDescription, String currentUrl) {
		  // Title priority is ogTitle, then metaTitle, then title, then the app name; example:
		  // with an empty ogTitle, metaTitle "A" and title "B", the subject is "A".
		  if (ogTitle != null && ogTitle.length() != 0) {
			  metaTitle = ogTitle;
		  }
		  if (metaTitle != null && metaTitle.length() != 0) {
			  title = metaTitle;
		  }
		  if (title == null || title.length() == 0) {
			  title = getString(R.string.app_name);
		  }

		  Intent share = new Intent(Intent.ACTION_SEND);
		  share.setType("text/plain");
		  share.putExtra(Intent.EXTRA_SUBJECT, title);
		  share.putExtra(Intent.EXTRA_TEXT, currentUrl);

		  startActivity(Intent.createChooser(share, getString(R.string.share)));
	 }



	// content view 삭제
	public void removeContentView()
	{
		// The field is nulled even when nothing was attached, so isAddContentView reports false
		// afterwards.
		if(mAddContentView != null)
			rootView.removeView(mAddContentView);
		mAddContentView = null;
	}

	// content view 가 추가되었는지 리턴
	protected boolean isAddContentView()
	{
		// True while an overlay from setContentView(int) is attached to the window root.
		return (mAddContentView != null);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 *
	 * Url Load
	 *
	 */
	public void loadUrl(String url) {
		 // From API 19, javascript: URLs run through evaluateJavascript with every "javascript:"
		 // removed; example: "javascript:handle()" runs "handle()".
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && url.startsWith("javascript:") ) 
		 {

			 String jsStr = url.replace("javascript:", "");

			 mWebview.evaluateJavascript(jsStr, null);
		 } 
		 else 
		 {
			 mWebview.loadUrl(url);
		 }
	}

	/**
	 *
	 * reload
	 *
	 */
	public void reload() {
		// Before any page has loaded, the intent's url extra is loaded; after that the current
		// page reloads.
		if (mWebview != null) {
			if (mWebview.getUrl() == null) {
				loadUrl(getIntent().getStringExtra("url"));
			} else {
				mWebview.reload();
			}

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mWebview != null) {
			// The WebView is destroyed only when the activity is finishing, so a stopped activity
			// keeps its page.
			if (isFinishing()) {
				mWebview.destroy();
			}

		}
	}

}
