/*
 * Answers a web page's file-upload request by opening an image gallery picker instead of the
 * system chooser. onShowFileChooser passes the page's callback to openFileChooserImplForAndroid5.
 * That method opens PictureSelector from the stored activity, loading images with Glide and
 * shrinking picks with ImageFileCompressEngine. The first pick is turned into a content or file
 * uri and sent back through that callback; a cancel sends an empty array. The path-lookup helpers
 * query the MediaStore images table separately, and uploadMessageForAndroid5 answers a second,
 * activity-result style callback.
 */
package com.dalmeza.guamigame.callback;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.dalmeza.utils.Yayalog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class X5WebChromeClientNew extends WebChromeClient {
    /**
     * Activity the picker is created from and whose content resolver the path lookups use; only
     * the three-argument constructor sets it.
     */
    Activity mActivity;
    /**
     * Pending callback read by uploadMessageForAndroid5; it is cleared after one answer, so a
     * later result is ignored.
     */
    ValueCallback<Uri[]> mUploadMessageForAndroid5;

    public X5WebChromeClientNew(WebView webView, Context context) {
    }

    public X5WebChromeClientNew(WebView webView, Activity context, Context context2) {
        super();
        mActivity = context;
    }

    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        Yayalog.loger("jinlai le openFileChooserImpl");
    }

    /**
     * Returning true tells the WebView that this client now owns filePathCallback and will answer
     * it; the picker's result and cancel branches both do. fileChooserParams, such as accepted
     * types, is not read, so only images are offered.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        openFileChooserImplForAndroid5(filePathCallback);
        return true;
    }

    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        Yayalog.loger("jinlai le openFileChooserImplForAndroid5");

        // Only the first item in the result list reaches the page, even if more were selected.
        PictureSelector.create(mActivity)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setCompressEngine(getCompressFileEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        Log.d("tupianjieguo++++++++", result.get(0).getPath());
                        Log.d("getRealPath++++++++", result.get(0).getRealPath());
                        Yayalog.loger("getPath++++++++" + result.get(0).getPath());
                        Yayalog.loger("getRealPath++++++++" + result.get(0).getRealPath());

                        // From a media content uri only the last path segment is kept. For example,
                        // "/media/1234" yields "1234" and the uri ".../document/image:1234". A plain
                        // file path is passed on as a file uri.
                        String paths[] = result.get(0).getPath().split("/");

                        // 取路径最后一段作为媒体文档 id 拼出 content uri
                        Uri uri = PictureMimeType.isContent(result.get(0).getPath())
                                ? Uri.parse("content://com.android.providers.media.documents/document/image:" + paths[paths.length - 1])
                                : Uri.fromFile(new File(result.get(0).getPath()));
                        Yayalog.loger("uri ==== Path : " + uri.getPath() + " getScheme : " + uri.getScheme() + " Authority : " + uri.getAuthority() + " Path: " + uri.getPath() + " Port: " + uri.getPort());

                        // The listener answers the page with exactly one uri per chooser request.
                        uploadMsg.onReceiveValue(new Uri[]{uri});
                    }

                    @Override
                    public void onCancel() {
                        // A cancel answers with an empty array, so the page receives no files.
                        uploadMsg.onReceiveValue(new Uri[]{});
                    }
                });

    }

    private ImageFileCompressEngine getCompressFileEngine() {
        return new ImageFileCompressEngine();
    }

    /**
     * 压缩引擎：getimage按采样率缩小后存为jpg，失败时交回原图
     */
    private class ImageFileCompressEngine implements CompressFileEngine {
        @Override
        public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
            // Each source uri is compressed in turn and produces exactly one onCallback call.
            // compressPath stays null if the bitmap could not be decoded or the write threw.
            for (Uri uri : source) {
                String compressPath = null;
                Bitmap bitmap = getimage(PictureFileUtils.getPath(context, uri));
                if (bitmap != null) {
                    // Output goes to the app cache directory under a name built from the current
                    // time in milliseconds, as compress_<millis>.jpg.
                    File out = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
                    try (FileOutputStream os = new FileOutputStream(out)) {
                        // JPEG quality 80 of 100. compressPath is set only after compress returns,
                        // so a thrown write leaves it null.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                        compressPath = out.getAbsolutePath();
                    } catch (Exception e) {
                        Yayalog.loger("压缩失败：" + e);
                    }
                }
                // 结果按选择时的路径对应：文件为路径，content为uri
                call.onCallback("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString(), compressPath);
            }
        }
    }

    /**
     * Finds an image by file name alone. The text after the last '/' (the whole string when there
     * is none) is matched against DISPLAY_NAME. The first row's _ID builds a documents uri such as
     * .../document/image:42. Returns null when no row matches; same-named images in different
     * folders cannot be told apart.
     */
    public static Uri getMediaUriFromPath(Context context, String path) {
        Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        int n = path.lastIndexOf("/");
        Cursor cursor = context.getContentResolver().query(mediaUri,
                null,
                MediaStore.Images.Media.DISPLAY_NAME + "= ?",
                new String[] {path.substring(n + 1) }, null);

        Uri uri = null;
        if (cursor.moveToFirst()) {
            Uri uri_temp = ContentUris.withAppendedId(mediaUri,
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));

            uri = Uri.parse("content://com.android.providers.media.documents/document/image:" + cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
        }
        cursor.close();
        return uri;
    }


    /**
     * A first pass with inJustDecodeBounds reads only the dimensions, then inSampleSize is chosen
     * against a 480x800 box. For 1920x1080 the width leads, and be = (int)(1920/480) = 4. For
     * 1000x3000, be = (int)(3000/800) = 3. A square image matches neither branch and keeps 1. An
     * unreadable file also keeps be at 1, and the second decode returns null.
     */
    private Bitmap getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);//此时返回bm为空
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;
        float ww = 480f;
        int be = 1;
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;//设置采样率
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);//重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        return bitmap;
    }

    public Uri getUriFromPath2(String path) {
        String where;
        Uri uri_temp = null;
        if (null != path) {
            String path2 = Uri.decode(path);
            Yayalog.loger("path2 is " + path2 );
            int imageId = 0;
            ContentResolver cr = mActivity.getContentResolver();
            where = "(" + MediaStore.Images.Media.DATA + "=?)";
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.ImageColumns._ID }, where, new String[] { path2 }, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                imageId = id;
                cursor.moveToNext();
            }
            cursor.close();
            if(0 != imageId){
                uri_temp = Uri
                        .parse("content://media/external/images/media/"
                                + imageId);
                Yayalog.loger("uri_temp is " +uri_temp);
                if (null != uri_temp) {
                    return uri_temp;
                }
            }
        }
        return uri_temp;
    }

    /**
     * Matches DATA against the decoded path through the activity's content resolver and returns a
     * media-store uri for the last matching _ID. It returns null when the path is null or nothing
     * matches.
     */
    public Uri getUriFromPath(String path) {
        String where;
        Uri uri_temp = null;
        if (null != path) {
            String path2 = Uri.decode(path);
            Yayalog.loger("path2 is " + path2 );
            int imageId = 0;
            ContentResolver cr = mActivity.getContentResolver();
            where = "(" + MediaStore.Images.Media.DATA + "=?)";
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.ImageColumns._ID }, where, new String[] { path2 }, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                imageId = id;
                cursor.moveToNext();
            }
            cursor.close();
            if(0 != imageId){
                uri_temp = Uri
                        .parse("content://media/external/images/media/"
                                + imageId);
                Yayalog.loger("uri_temp is " +uri_temp);
                if (null != uri_temp) {
                    return uri_temp;
                }
            }
        }
        return uri_temp;
    }

    /**
     * Returns at once if no callback is pending. Otherwise it sends the intent's data uri on
     * RESULT_OK, or an empty array for a missing intent, missing data or any other result code,
     * then clears the callback.
     */
    public void uploadMessageForAndroid5(Intent intent, int resultCode) {

        Yayalog.loger("new=========uploadMessageForAndroid5 ：");
        if (null == mUploadMessageForAndroid5) {
            Yayalog.loger("uploadMessageForAndroid5 is null ：");
            return;
        }

        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                : intent.getData();
        if(result != null){
            Yayalog.loger("uploadMessageForAndroid5 正在上传：");
            mUploadMessageForAndroid5.onReceiveValue(new Uri[]{
                    result
            });
        }else{
            Yayalog.loger("uploadMessageForAndroid5 正在上传：");
            mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
        }

        mUploadMessageForAndroid5 = null;

    }
}
