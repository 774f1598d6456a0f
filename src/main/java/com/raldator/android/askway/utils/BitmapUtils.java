/*
 * Compresses a bitmap to JPEG bytes in memory.
 */
package com.raldator.android.askway.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * 压缩成 JPEG 字节（微信分享的缩略图，SDK 限 64KB 内），needRecycle 为 true 时回收原图
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            // Recycling must come after compress, which reads the pixels; after it, the bitmap can
            // no longer be drawn.
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
