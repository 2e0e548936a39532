/*
 * Saves a bitmap as a full-quality JPEG in the shared Pictures collection. It picks MediaStore or
 * a plain file by Android version, and both paths write through writeJpeg, which closes the
 * stream.
 */
package com.welridor.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * 保存图片到相册：Android 10及以上写入MediaStore，之前写入公共Pictures目录
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String fileName) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                // RELATIVE_PATH above places the new row under Pictures; the returned uri is where
                // the bytes are written.
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                writeJpeg(bitmap, context.getContentResolver().openOutputStream(uri));
            } else {
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
                // The public Pictures folder may not exist yet on older versions.
                file.getParentFile().mkdirs();
                writeJpeg(bitmap, new FileOutputStream(file));
                // Without a scan, the gallery would not list the new file until the media store
                // indexed it on its own.
                MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
            }
        } catch (IOException | RuntimeException e) {
            // Both I/O and runtime failures end here and are only logged. The method returns
            // normally either way, so a caller cannot tell whether the image was saved.
            LogUtils.logError("saveBitmap: " + e.getLocalizedMessage());
        }
    }

    private static void writeJpeg(Bitmap bitmap, OutputStream out) throws IOException {
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            // In finally so the stream is closed even when compress throws.
            out.close();
        }
    }
}
