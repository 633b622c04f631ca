/*
 * Robolectric tests of the photo flow the page starts with an openCamera scheme: a dialog offers
 * camera or gallery, the chosen photo goes to a crop activity, and the cropped file is uploaded to
 * BackEnd, whose answer reaches the page as a changeImg script call. setUp starts BackEnd on a
 * temporary folder and gives external storage a directory and free-space figures. Each test then
 * drives the activity with granted or denied permissions, scripted activity results and written
 * JPEG files, and waits for either the page script or a toast.
 */
package com.selmedor.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.selmedor.dealer.pref.PreferenceManager;
import com.selmedor.dealer.stub.BackEnd;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Job 8: a photo from the camera or the gallery is cropped, resized and uploaded to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {
    /**
     * Toast text expected for both a refused and an unreachable upload.
     */
    private static final String FAILED = "이미지 업로드를 실패하였습니다. 다시 시도해 주세요.";

    @Rule
    public TemporaryFolder www = new TemporaryFolder();
    private BackEnd backEnd;
    private HomeActivity home;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        backEnd = BackEnd.start(www.getRoot());
        // External storage stays put on a device; PICTURE_DIR was fixed when the first test loaded BaseActivity.
        File storage = new File(BaseActivity.PICTURE_DIR).getParentFile();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // 100000 blocks with 50000 free and available pass the space check; lowStorageShowsToast
        // lowers the available count.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        webView = home.findViewById(R.id.WV_webview);
    }

    @After
    public void tearDown() {
        backEnd.stop();
    }

    private static void writePhoto(String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Every photo written is 400 by 300, the size assertPageGotUpload expects after
            // cropping and upload.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    private void openCamera(int item) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "auto://openCamera?type=custom");
        // The test waits for the chooser dialog before clicking; item 0 leads to the camera and
        // item 1 to the gallery, as the two tests below use them.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Crops as the crop app would, then waits for the upload's answer to reach the page or a toast. */
    private void cropAndUpload() throws Exception {
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop activity would write to the file named in EXTRA_OUTPUT; writing there gives the
        // upload a real image.
        writePhoto(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, null);
        // The wait ends on either outcome; assertPageGotUpload then demands the script, so a toast
        // at this point fails the test.
        Wait.until(() -> shadowOf(webView).getLastEvaluatedJavascript() != null || ShadowToast.getLatestToast() != null);
    }

    private void assertPageGotUpload() {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertNotNull(js);
        // Strips the changeImg(' prefix and the ') suffix to get the uploaded image's URL; a
        // script of any other shape yields a wrong src and fails below.
        String src = js.substring("changeImg('".length(), js.length() - "')".length());
        // BackEnd keeps an upload at the URL's host directory plus its path under the temporary
        // root.
        File stored = new File(www.getRoot(), "images.example" + Uri.parse(src).getPath());
        assertTrue(src, src.startsWith("https://images.example/upload/") && stored.isFile());
        assertTrue(stored.length() > 0 && stored.length() < 2097152);
        // A crop already under 2 MB keeps its own width and height.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(stored.getPath(), size);
        assertEquals("400x300", size.outWidth + "x" + size.outHeight);
    }

    @Test
    public void cameraPhotoIsCroppedResizedAndUploaded() throws Exception {
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openCamera(0);
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result is expected at the saved picture path, so the photo is written there
        // before RESULT_OK is returned.
        writePhoto(PreferenceManager.getSavePicturePath(home));
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        cropAndUpload();
        assertPageGotUpload();
    }

    @Test
    public void galleryPhotoTakesTheSamePath() throws Exception {
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        openCamera(1);
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(home.getCacheDir(), "picked.jpg");
        writePhoto(picked.getPath());
        // The gallery answers with a file URI in the result data instead of a shared path.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        cropAndUpload();
        assertPageGotUpload();
    }

    @Test
    public void refusedOrUnreachableUploadShowsToast() throws Exception {
        File photo = new File(home.getCacheDir(), "photo.jpg");
        writePhoto(photo.getPath());
        // A plain file in place of the host directory leaves BackEnd nowhere to store the upload,
        // so the upload is expected to fail.
        new File(www.getRoot(), "images.example").createNewFile();
        home.uploadImage(home, photo);
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());

        // Resetting the toast shadow lets the second wait see only the new toast.
        ShadowToast.reset();
        // With the server stopped the same upload cannot connect and must show the same text.
        backEnd.stop();
        home.uploadImage(home, photo);
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedCameraPermissionShowsSettingsDialog() {
        openCamera(0);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        // The permission array holds three nulls; the test relies only on the request code and the
        // three DENIED results.
        home.onRequestPermissionsResult(BaseActivity.REQUEST_PERMISSION_CAMERA_STORAGE, new String[3],
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.message_camera_external_read_permission), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted work before the settings intent is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void lowStorageShowsToast() {
        // Cutting the available blocks from 50000 to 100 puts free space below what the openCamera
        // path accepts, so it stops at a toast without the dialog.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100, 100);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "auto://openCamera?type=custom");
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("저장 공간이 부족합니다.(10MB 이상)", ShadowToast.getTextOfLatestToast());
    }
}
