/*
 * Small UI and device helpers shared by activities: a guarded root check, a blocking dialog that
 * closes the activity, runtime permission checks that also launch the system permission request,
 * and a dialog that sends the user to this app's system settings page. The permission checks
 * return false as soon as a request is launched. The caller then learns the user's answer later,
 * through the activity's permission result callback with the same requestCode. getCompatDialog
 * supplies the themed builder that showMoveSettingDialog fills in and shows.
 */
package com.selmedor.dealer.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.selmedor.dealer.R;

public class CommonUtil {
    /**
     * Returns what Root.isDeviceRooted() reports. Any exception from creating or querying Root is
     * printed and treated as not rooted, so a failing check never blocks the caller.
     */
    public static boolean cN(Context context) {
        boolean dangerous = false;
        try {
            Root root = new Root();
            dangerous = root.isDeviceRooted();

        } catch (Exception e) {
            e.printStackTrace();
        }


        return dangerous;
    }

    /**
     * Builds but does not show a non-cancelable dialog whose single close button finishes the
     * given activity. The caller must call show(). Since back and outside taps are disabled, the
     * only way out is closing the activity.
     */
    public static AlertDialog tA(final Activity activity) {

        return new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.app_name))
                .setMessage(activity.getString(R.string.a_t))
                .setPositiveButton(activity.getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).setCancelable(false).create();
    }

    public static String gDmf() {
        return Build.MANUFACTURER;
    }

    /**
     * Returns true only when camera, read storage and write storage are all granted. If any one is
     * missing, it requests all three together under requestCode and returns false. The user's
     * answer arrives in onRequestPermissionsResult with that code.
     */
    public static boolean checkGrantedCameraAndStoragePermission(Activity activity, int requestCode) {

        int cameraPermissionCheck = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA);

        int readStoragePermissionCheck = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        int writeStoragePermissionCheck = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED
                || readStoragePermissionCheck != PackageManager.PERMISSION_GRANTED
                || writeStoragePermissionCheck != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)
                    &&!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            }
            // No explanation needed, we can request the permission.

            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);

            return false;
        }
        return true;
    }

    /**
     * Same pattern as the camera check, but for read storage alone: true when granted, otherwise
     * it requests the permission under requestCode and returns false.
     */
    public static boolean checkGrantedGalleryPermission(Activity activity, int requestCode) {

        int readStoragePermissionCheck = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        if (readStoragePermissionCheck != PackageManager.PERMISSION_GRANTED) {


            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {

            }
            // No explanation needed, we can request the permission.

            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    requestCode);

            return false;
        }
        return true;
    }


    /**
     * Shows a non-cancelable dialog with the text of messageResId right away. The positive button
     * opens this app's page in system settings, and cancel only closes the dialog.
     */
    public static void showMoveSettingDialog(final Activity activity, @StringRes int messageResId) {

        AlertDialog.Builder moveSettingDialog = CommonUtil.getCompatDialog(activity);
        moveSettingDialog.setTitle(activity.getString(R.string.app_name));
        moveSettingDialog.setMessage(activity.getString(messageResId));
        moveSettingDialog.setCancelable(false);

        moveSettingDialog.setPositiveButton(activity.getString(R.string.app_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // ACTION_APPLICATION_DETAILS_SETTINGS needs a package: URI naming this app to open
                // the right app's page.
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });
        moveSettingDialog.setNegativeButton(activity.getString(R.string.alert_btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        moveSettingDialog.show();

    }


    /**
     * Returns an unshown builder with the AppCompat light alert theme, so the caller sets the
     * content and calls show.
     */
    public static AlertDialog.Builder getCompatDialog(Context context) {

        return new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Light_Dialog_Alert);
    }
}
