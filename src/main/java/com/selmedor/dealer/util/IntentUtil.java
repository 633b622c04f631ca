/*
 * Launches other apps through intents: opening a URL or intent: URI, picking content, capturing a
 * camera photo and cropping an image. Results are routed back to the calling activity under the
 * REQUEST_CODE constants. Each method that waits for a result casts the given Context to Activity,
 * so callers must pass an Activity there. startActionViewUrlIntent first checks that some activity
 * can handle the filtered intent; if none can and an intent: URI names a package, it offers the
 * store page instead. startActionCropImage uses setIntentLaunchTargetPackage to prefer a crop
 * activity from a system package prefix.
 */
package com.selmedor.dealer.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.selmedor.dealer.R;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class IntentUtil {

    /**
     * Request codes passed to startActivityForResult; callers compare them in onActivityResult to
     * tell which launch a result belongs to.
     */
    public static final int REQUEST_CODE_ACTION_READ = 200;
    public static final int REQUEST_CODE_ACTION_IMAGE_CROP = 202;
    public static final int REQUEST_CODE_ACTION_IMAGE_CAPTURE = 203;

    public IntentUtil() {
    }

    /**
     * Accepts both "intent:" URIs and plain URLs. The component, selector and URI-grant flags are
     * cleared and BROWSABLE is added, so the URI can only reach browsable activities, cannot name
     * an exact target and grants no access to this app's content.
     */
    public static void startActionViewUrlIntent(final Context context, String url) {
        String packageName = null;

        Intent intent = null;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setSelector(null);
            }

        } catch (URISyntaxException ex) {
            Microlog.debug("Bad URI " + url + ": " + ex.getMessage());
            ex.printStackTrace();
            return;
        }

        // An intent: URL without data gives null here, which the null check below expects.
        Uri datauri = intent.getData();
        Microlog.debug("URI datauri=" + datauri);

        // 설치 여부 체크
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            Microlog.debug("URI is instaslled. loading=" + url);

            if(datauri != null) {
                try {
                    // A requestCode query parameter switches to startActivityForResult with the
                    // parsed intent, so the result comes back to the calling activity. For
                    // example, ?requestCode=7 launches with code 7, while a value such as abc is
                    // logged, nothing is started and the method returns.
                    String requestCode = datauri.getQueryParameter("requestCode");
                    if (requestCode != null) {
                        Microlog.debug("URI is finded the requestCode. requestCode=" + requestCode);

                        try {
                            ((Activity)context).startActivityForResult(intent, Integer.valueOf(requestCode));
                        } catch (NumberFormatException  ne) {
                            Microlog.e(ne.getMessage());
                        }

                        return;
                    }
                } catch (UnsupportedOperationException uoe) {
                    // getQueryParameter throws this for opaque URIs such as mailto:x, and the code
                    // then falls through to the plain view launch below.
                    Microlog.e(uoe.getMessage());
                }
            }

            // Without a requestCode, a fresh ACTION_VIEW intent carries only the data URI. Any
            // action, package or extras from an intent: URI are therefore dropped here.
            Intent intentView = new Intent(Intent.ACTION_VIEW, datauri);
            intentView.addCategory(Intent.CATEGORY_BROWSABLE);
            intentView.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            context.startActivity(intentView);
            return;

        } else if (url.startsWith("intent:")) {
            packageName = intent.getPackage();
            if (packageName == null) return;

            showAlertDialogMoveGoogleStore(context, packageName, datauri);
        }

    }

    /**
     * Asks whether to open the install page for packageName. OK opens the Play Store web details
     * URL for it, which the system can hand to a store app or a browser; cancel or back just
     * dismisses the dialog.
     */
    private static void showAlertDialogMoveGoogleStore(final Context context, final String packageName, final Uri datauri) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.app_name))
                .setMessage("설치되어 있지 않은 어플리케이션입니다. 설치 페이지로 연결하시겠습니까?")

                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.dismiss();

                        try {
                            if (packageName != null)
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&hl=ko"))
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));

                        } catch (UnsupportedOperationException uoe) {
                            Microlog.e(uoe.getMessage());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .create();

        alertDialog.show();
    }


    public static void startActionRead(Context context, String type) {
        Intent it = new Intent(Intent.ACTION_PICK);
        it.setType(type);

        ((Activity) context).startActivityForResult(it, REQUEST_CODE_ACTION_READ);
    }

    /**
     * Walks the activities that resolve action in PackageManager order and pins the first one
     * whose package starts with any prefix. For example, resolved [com.other.editor,
     * com.android.gallery3d] with prefixes [com.sec.android., com.android.] pins
     * com.android.gallery3d. If none match, the package stays unset and the system chooses as
     * usual. The same intent object is changed and returned.
     */
    private static Intent setIntentLaunchTargetPackage(Context context, Intent action, ArrayList<String> packagePrefix){

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> aplist = packageManager.queryIntentActivities(action, 0);

        search:
        for(ResolveInfo ai:aplist){
            String packageName = ai.activityInfo.packageName;

            for(String prefix : packagePrefix){
                if(packageName.startsWith(prefix)){
                    Microlog.debug("launch packageName=" + packageName);
                    action.setPackage(packageName);
                    break search;
                }
            }

        }

        return action;
    }


    public static void startActionCropImage(Context context, final Uri photoUri, String photoPath, boolean ratioFixed){


        try{
            // Grants the camera package read and write access to photoUri before launch, so a crop
            // activity in that package can open the source image.
            context.grantUriPermission("com.android.camera", photoUri,Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cropIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.setDataAndType(photoUri, "image/*");

            // Equal aspect values ask the crop activity for a square crop; when ratioFixed is
            // false, no ratio is requested.
            if(ratioFixed) {
                cropIntent.putExtra("aspectX", 10);
                cropIntent.putExtra("aspectY", 10);
            }

            cropIntent.putExtra("scale", true);
            // The cropped image is written to photoPath as a file URI in JPEG format, and the
            // result is reported under REQUEST_CODE_ACTION_IMAGE_CROP.
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            // These prefixes are what setIntentLaunchTargetPackage matches against the resolved
            // packages.
            ArrayList<String> packageNameList = new ArrayList<>();
            packageNameList.add("com.sec.android.");
            packageNameList.add("com.android.");
            packageNameList.add("com.google.android.");

            ((Activity) context).startActivityForResult(setIntentLaunchTargetPackage(context, cropIntent, packageNameList), REQUEST_CODE_ACTION_IMAGE_CROP);
        }catch (ActivityNotFoundException e ){
        }
    }

    /**
     * Starts the camera to save a full-size photo at pathOutput; with null, the camera returns
     * only a small thumbnail in the result's extras.
     */
    public static void startActionCamera(Context context, String pathOutput) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (pathOutput != null) {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "com.selmedor.dealer.provider", new File(pathOutput));
            } else {
                uri = Uri.fromFile(new File(pathOutput));

            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }

        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_ACTION_IMAGE_CAPTURE);
    }

}
