/*
 * Turns a bitmap into a PNG-encoded Base64 string. The static variant first loads and decodes the
 * image from the app's assets.
 */
package com.dalmeza.guamigame.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64img {
	public void encodeImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so compress ignores this quality value and the output does not depend
        // on it.
        int options = 40;//压缩质量（0~100）
        bitmap.compress(Bitmap.CompressFormat.PNG, options, baos);//将bitmap放进数组中，并压缩
        byte[] bytes = baos.toByteArray();
        String picBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);//将图片的字节数组转换为Base64类型的String

    }

    /**
     * quality must parse as an int, or NumberFormatException is thrown; if the asset cannot be
     * opened or decoded, an empty string is returned.
     */
    public static String encodeImageFromassets(Context mactivity, String fileName, String quality) {
        AssetManager am = mactivity.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream is = am.open(fileName);
            //将文件读出来并生成相应的bitmap
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Covers both an asset that failed to open and data that decodeStream could not decode,
        // since that call returns null for undecodable data.
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = Integer.parseInt(quality);//压缩质量（0~100）
        // As with the instance method, the parsed quality has no effect on PNG output, but it must
        // still be numeric.
        bitmap.compress(Bitmap.CompressFormat.PNG, options, baos);//将bitmap放进数组中，并压缩
        byte[] bytes = baos.toByteArray();
        // Base64.DEFAULT inserts line breaks every 76 characters, so callers that need a
        // single-line string must strip them.
        String picBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);//将图片的字节数组转换为Base64类型的String
        return picBase64;
    }

}
