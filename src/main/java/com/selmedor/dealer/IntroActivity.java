/*
 * Fetches app data through NetworkManager, then runs startup checks in a fixed order: a digest of
 * the signing certificate, the installer package, a device-name list, stored URL actions, and a
 * comparison of the deployed version with the installed one. A failed check shows a dialog and
 * stops without reaching the home screen. An update prompt lets the user open the store URL, quit,
 * or continue. A null response, missing deploy data or a network error goes straight to goHome.
 * goHome posts to startActivityHandler, whose isInited flag makes sure HomeActivity is started and
 * this activity finished at most once.
 */
package com.selmedor.dealer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selmedor.dealer.data.AppData;
import com.selmedor.dealer.data.VersionData;
import com.selmedor.dealer.network.NetworkManager;
import com.selmedor.dealer.pref.PreferenceManager;
import com.selmedor.dealer.util.CommonUtil;
import com.selmedor.dealer.util.IntentUtil;
import com.selmedor.dealer.util.Microlog;
import com.google.gson.Gson;

import java.security.MessageDigest;

public class IntroActivity extends Activity {
    /**
     * Installed versionName, or "" when the package lookup fails; it is split into numbers for the
     * version comparison.
     */
    private String mAppVersion;
    private boolean isInited = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Microlog.debug("IntroActivity :::::: onCreate");
        super.onCreate(savedInstanceState);
        // The request is asynchronous, so the fullscreen flag below is applied before any response
        // arrives.
        checkAppInfo();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void checkAppInfo() {
        try {
            PackageInfo i = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            mAppVersion = i.versionName;
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            mAppVersion="";
        }
        NetworkManager.getInstance().requestAppData(this, new Response.Listener<AppData>() {
            @Override
            public void onResponse(final AppData appData) {
                if (appData == null) {
                    goHome();
                    return;
                }

                // A mismatch shows the reinstall dialog and stops, so no later check runs.
                if (isSignatureMismatch(appData.getNewKey())) return;

                if (!isInstallerAllowed(appData.getIst())) {
                    buildInstallerErrorDialog(IntroActivity.this).show();
                    return;
                }

                String deviceName = CommonUtil.gDmf();
                String allowedDevice = "";
                try {
                    // The list is split on "|", e.g. "a|b" gives two names. The match loop runs
                    // only when cN(...) returns true, and when nothing matches, the dialog from
                    // tA(...) is shown and startup stops.
                    String[] array = appData.getMnc().split("\\|");
                    if (CommonUtil.cN(IntroActivity.this)) {
                        if (array.length > 0) {
                            for(int i=0; i<array.length; i++) {
                                if(array[i].equals(deviceName)){
                                    allowedDevice = IntroActivity.this.getString(R.string.m_e);
                                    break;
                                }
                            }
                            if (allowedDevice.equals("")) {
                                CommonUtil.tA(IntroActivity.this).show();
                                return;
                            }
                        }
                    }
                }catch (Exception e){
                    // The result is discarded; an exception here, such as from a null list, lets
                    // startup continue.
                    e.toString();
                }

                // URL actions are serialized to JSON with Gson and stored in preferences before
                // the version check.
                if( appData.getSetting() != null && appData.getSetting().getUrlAction() != null){
                    Gson gson = new Gson();
                    String json = gson.toJson(appData.getSetting().getUrlAction());
                    PreferenceManager.setUrlActionList(IntroActivity.this,json);
                }

                // 버전 확인.
                if(appData.getDeploy() == null) {
                    goHome();
                    return;
                }

                final VersionData version = appData.getDeploy();
                final String strDeployVersion = version.getVersion();
                final Boolean isForceUpdate = version.isForceUpdate();   //앱 실행 시 팝업 여부(true : 강제로 실행, false : 선택적 실행)

                boolean isRequireUpdate = false;
                // Any run of non-digits separates the parts, so a suffix such as "-debug" is dropped.
                String[] deployVersionArray = strDeployVersion.split("\\D+");
                // If mAppVersion is "", splitting gives one empty element, so the length test
                // below fails and goHome runs.
                String[] androidVersionArray = mAppVersion.split("\\D+");

                // Worked cases: deploy "2.3.1" against installed "2.2.9" sets isRequireUpdate
                // because 3 > 2. Deploy "2.2.5" against "2.2.3" sets it through the patch branch.
                // Deploy "1.9.0" against "2.0.0" goes home.
                if (deployVersionArray.length >= 3 && androidVersionArray.length >=3){
                    if (Integer.parseInt(deployVersionArray[0]) > Integer.parseInt(androidVersionArray[0]) ||
                            Integer.parseInt(deployVersionArray[1]) > Integer.parseInt(androidVersionArray[1])){
                        // Covers a higher second part with a lower first part, as in 1.9 against
                        // 2.0.
                        if (Integer.parseInt(deployVersionArray[0]) < Integer.parseInt(androidVersionArray[0])) {
                            goHome();
                            return;
                        }
                        isRequireUpdate = true;
                    } else if (Integer.parseInt(deployVersionArray[2]) > Integer.parseInt(androidVersionArray[2])){
                        // A higher third part counts only when the first two parts are equal.
                        if (Integer.parseInt(deployVersionArray[0]) == Integer.parseInt(androidVersionArray[0]) &&
                                Integer.parseInt(deployVersionArray[1]) == Integer.parseInt(androidVersionArray[1]) ){
                            isRequireUpdate = true;
                        }

                    }

                    if(isRequireUpdate){
                        String updateMessage = String.format("%s %s",getResources().getString(R.string.dialog_version_update),strDeployVersion);
                        // Wraps the activity in the Dialog_Content_Type1 style so the message
                        // TextView is themed.
                        final Context context = new ContextThemeWrapper(IntroActivity.this, R.style.Dialog_Content_Type1);
                        TextView textView = new TextView(context);
                        textView.setText(updateMessage);

                        AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this);
                        builder.setTitle(getString(R.string.dialog_version_title));
                        builder.setView(textView);
                        // Not cancelable, so the user must press one of the two buttons.
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.dialog_version_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the Play Store URL from the deploy data, then closes the
                                // intro.
                                String playStore = version.getDownloadUrl().getPlayStore();
                                IntentUtil.startActionViewUrlIntent(IntroActivity.this,playStore);
                                finish();
                            }
                        });

                        builder.setNegativeButton(R.string.dialog_version_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // isForceUpdate is a Boolean unboxed here; true closes the app,
                                // false continues to the home screen.
                                if(isForceUpdate){
                                    finish();
                                }else{
                                    goHome();
                                }
                            }
                        });
                        builder.create();
                        builder.show();

                    }else{
                        goHome();
                    }
                } else {
                    goHome();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Microlog.e("volley error : " + volleyError.getMessage());
                // Network failures do not block startup.
                goHome();
            }
        });
    }

    private void goHome(){
        // A zero delay still defers the start to the handler's message queue.
        startActivityHandler.sendEmptyMessageDelayed(0, 0);
    }

    Handler startActivityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isInited) {
                isInited = true;
                Intent homeIntent = new Intent(IntroActivity.this, HomeActivity.class);
                // If HomeActivity is already on top, it receives onNewIntent instead of a new
                // instance being created.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(homeIntent);
                // Passing 0, 0 turns off the transition animation.
                overridePendingTransition(0, 0);
                finish();
            }
        }
    };

    /**
     * Returns true only when the list is non-empty, the platform reports an installer, and one
     * entry equals it exactly; every other case, including an exception, returns false and leads
     * to the error dialog.
     */
    private boolean isInstallerAllowed(String appData) {
        try {
            if(!TextUtils.isEmpty(appData)) {
                String installer = getPackageManager().getInstallerPackageName(getPackageName());
                Log.d("@@@","===installer==>" + installer);
                String[] array = appData.split("\\|");

                if (installer != null && array.length > 0) {
                    String allowedInstaller = "";
                    for(int i=0; i<array.length; i++) {
                        if(array[i].equals(installer)){
                            allowedInstaller = getString(R.string.m_e);
                            break;
                        }
                    }

                    if(allowedInstaller.equals("")) {
                        return false;
                    }
                    return !allowedInstaller.equals("");
                }
            }
        }catch (Exception e){
            e.toString();
        }
        return false;
    }

    /**
     * The dialog's only button finishes the given activity, and it cannot be dismissed otherwise.
     */
    private AlertDialog buildInstallerErrorDialog(Activity activity) {
        final Activity act = activity;
        return new AlertDialog.Builder(activity)
                .setTitle(act.getString(R.string.app_name))
                .setMessage(act.getString(R.string.a_igti))
                .setPositiveButton(act.getString(R.string.close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * An empty expected key skips the check. A null computed hash never equals a non-empty key, so
     * it counts as a mismatch.
     */
    private boolean isSignatureMismatch(String sK) {
        try {
            if(!TextUtils.isEmpty(sK)) {
                Log.d("@@@","===sK==>" + sK);

                String shy = getSignatureHash();

                if(!sK.equals(shy)){
                    buildReinstallDialog(IntroActivity.this).show();
                    return true;
                }
            }
        }catch (Exception e){
            e.toString();
        }
        return false;
    }

    private String getSignatureHash() {
        String shy = null;
        try {
            // Only the first signature in the array is digested.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;

            if(signatures.length > 0) {
                Signature signature = signatures[0];
                // The digest algorithm name comes from the string resource bb.
                MessageDigest md = MessageDigest.getInstance(getString(R.string.bb));
                md.update(signature.toByteArray());
                // Flag 0 is Base64.DEFAULT, which ends the output with a line break; the trim
                // below removes it before comparison.
                shy = Base64.encodeToString(md.digest(), 0);
                Log.d("@@@","===shy==>" + shy);
            }
        }catch (Exception e){
            e.toString();
        }

        // A null or empty hash is returned as is.
        if(!TextUtils.isEmpty(shy)){
            return shy.trim();
        }else{
            return shy;
        }
    }

    private AlertDialog buildReinstallDialog(Activity activity) {
        final Activity act = activity;
        return new AlertDialog.Builder(activity)
                .setTitle(act.getString(R.string.app_name))
                .setMessage(act.getString(R.string.a_igt))
                .setPositiveButton(act.getString(R.string.reinstall), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The market: URI opens this package's store page; the activity finishes
                        // right after.
                        intent.setData(Uri.parse("market://details?id=com.selmedor.dealer"));
                        activity.startActivity(intent);
                        activity.finish();
                    }
                })
                .setNegativeButton(act.getString(R.string.close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setCancelable(false)
                .create();
    }
}
