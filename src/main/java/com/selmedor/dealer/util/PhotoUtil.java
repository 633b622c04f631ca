/*
 * Photo file helpers: a media-scan broadcast, re-encoding an image file as a smaller or copied
 * JPEG, finding the last image in the shared media store, and building a folder and a timestamped
 * file name on external storage. The two re-encoding methods decode the whole file into a Bitmap,
 * write it as JPEG to the target path and report success as a boolean instead of throwing. None of
 * the methods keep state between calls.
 */
package com.selmedor.dealer.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoUtil {
    public static final String TAG = "PhotoUtil";

    /** broadcast the media file(photo), then the gallery app will be update.
     * */
    public static void requestMediaScan(Context context, Uri mFileUri) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(mFileUri);
        context.sendBroadcast(intent);
    }

    /** 파일 사이즈 줄임. */
    public static boolean resizeFileSizeDown(Context context, String orgPath, String resizePath, double jpegSize) {
        File orgFile = new File(orgPath);
        BitmapFactory.Options option = new BitmapFactory.Options();

        // jpegSize is the target size in bytes and must be positive. A 3,000,000 byte file with
        // jpegSize 1,000,000 gives 3.0, a count of 3 and a sample size of 4. That shrinks width
        // and height to about a quarter each. A 1,800,000 byte file gives 1.8, a count of 2 and a
        // sample size of 2.
        double averageSize = orgFile.length() / jpegSize;
        int optionCnt = (int) Math.ceil(averageSize);

        Microlog.debug("resizeFileSizeDown :::::: photo resize presize : " + orgFile.length() + ", byte. option count : " + optionCnt);

        // An odd count above 1 is bumped to the next even one. A value of 0 (empty file) or 1
        // gives no downsampling.
        if (optionCnt > 1 && optionCnt % 2 != 0)
            option.inSampleSize = optionCnt + 1;
        else
            option.inSampleSize = optionCnt;

        Log.e(TAG, "resizeFileSizeDown\toption.inSampleSize: " + option.inSampleSize);

        // The decoder rounds inSampleSize down to a power of two, so a count of 5 bumped to 6
        // still decodes at 4.
        Bitmap resizeBitmap = BitmapFactory.decodeFile(orgPath, option);

        if (resizeBitmap == null) {
            Log.e(TAG, "photo bitmap is null.");
            return false;
        }
        try {
            File resizedFile = new File(resizePath);
            if(resizedFile.exists())
                resizedFile.delete();
            else
                resizedFile.createNewFile();

            FileOutputStream out = new FileOutputStream(resizedFile);

            // Quality 90 shrinks the file further on top of the downsampling; the final size is
            // not checked against jpegSize.
            resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

            out.close();
            // Recycling frees the pixel memory at once, so the bitmap must not be used after this.
            resizeBitmap.recycle();

            Microlog.debug("resizeFileSizeDown :::::: photo resize resizedSize : " + resizedFile.length() + "byte");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "photo error:" + e.getMessage());
            return false;
        } catch ( IOException e) {
            e.printStackTrace();
            Log.e(TAG, "photo error:" + e.getMessage());
            return false;
        }

        return true;
    }

    public static boolean copyFile(Context context, String originPath, String newFilePath) {

        // Not a byte copy: the image is decoded and written again as JPEG at quality 100. The copy
        // is therefore always JPEG, and a file that cannot be decoded returns false.
        Bitmap bitmap = BitmapFactory.decodeFile(originPath);

        if(bitmap == null)
            return false;

        try {
            File file = new File(newFilePath);

            if(file.exists())
                file.delete();
            else
                file.createNewFile();

            FileOutputStream fos = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            bitmap.recycle();

        } catch (FileNotFoundException e) {
            e.printStackTrace();

            return false;

        } catch (IOException e) {
            e.printStackTrace();

            return false;
        }

        return true;
    }

    /**
     * Returns a file URI for the last row of the external images table, or null when there are no
     * rows or the query fails. No sort order is passed, so last means last in the provider's
     * default order.
     */
    public static Uri getLastImageUri(Context context) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Uri imageUri = null;
        Cursor cursor = null;
        try{
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
            if(cursor != null && cursor.moveToLast()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                imageUri = Uri.fromFile(new File(cursor.getString(columnIndex)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null)
                cursor.close();
        }

        return imageUri;
    }

    /**
     * mkdir creates only the final folder, so a dirName whose parent is missing, such as a/b, is
     * not created. The path is returned whether or not creation succeeded.
     */
    public static String makeDirPath(String dirName) {
        String exStorage = Environment.getExternalStorageDirectory().toString();
        File nuDirs = new File(exStorage + "/" + dirName);
        if(nuDirs.exists() == false){
            nuDirs.mkdir();
        }

        return nuDirs.toString();

    }

    /**
     * format is a SimpleDateFormat pattern applied to the current time in the default time zone.
     * Two calls within one unit of the pattern's smallest field give the same name.
     */
    public static String makeFileName(String format) {
        long curTime = System.currentTimeMillis();
        Date mDate  = new Date(curTime);
        SimpleDateFormat mFormat = new SimpleDateFormat(format);
        String fileName = mFormat.format(mDate) + ".jpg";
        return fileName;
    }
}
