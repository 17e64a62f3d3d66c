/*
 * Downloads an image URL on a background thread into the app's external cache directory and, by
 * default, copies it into the device's photo gallery. The file name is the MD5 of the URL plus a
 * .png or .jpg extension chosen from the URL text; any other URL is not downloaded. After the
 * download, scanFile inserts the image through MediaStore, and a toast confirms success on the UI
 * thread. doInBackground always returns a message string: the saved path, an error text, or an
 * empty string for an unsupported format.
 */
package com.dalmeza.guamigame.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dalmeza.utils.MD5;
import com.dalmeza.utils.Yayalog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.FileNameMap;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class SaveImage extends AsyncTask<String, Void, String> {

	private String mImageurl;
	private Activity mActivity;
	/**
	 * True unless the three-argument constructor passes false; when false, the image stays only in
	 * the cache directory.
	 */
	private boolean mIsnotifytoMedia=true;
	public SaveImage(Activity mactivity,String imageurl) {
		this.mActivity=mactivity;
		this.mImageurl=imageurl;
	}
	public SaveImage(Activity mactivity,String imageurl,Boolean isnotifytoMedia) {
		this.mActivity=mactivity;
		this.mImageurl=imageurl;
		this.mIsnotifytoMedia=isnotifytoMedia;
	}

	@Override
	protected String doInBackground(String... params) {
		String result;
		try {
			String sdCard = mActivity.getExternalCacheDir().toString();
			File file ;
			// "png" is checked anywhere in the URL before "jpg", so a URL such as a.jpg?fmt=png
			// gets a .png name.
			if (mImageurl.contains("png"))
				file = new File(sdCard +File.separator+MD5.MD5(mImageurl) + ".png");
			else if (mImageurl.contains("jpg"))
				file = new File(sdCard +File.separator+MD5.MD5(mImageurl) + ".jpg");
			else {
				String msg="文件格式错误，不存";
				Yayalog.loger(msg);
				return "";
			}

			HttpURLConnection urlConnection = (HttpURLConnection) new URL(mImageurl).openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setConnectTimeout(20000);
			InputStream inputStream = null;
			// Any status other than 200 becomes an IOException, which is caught below and returned
			// as a failure message.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = urlConnection.getInputStream();
			} else {
				throw new IOException("HTTP " + urlConnection.getResponseCode());
			}
			int len = 0;
			byte[] buffer = new byte[1024*4];
			// The same URL gives the same MD5 name, so downloading it again overwrites the cached
			// copy.
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			while ((len = inputStream.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, len);
			}
			fileOutputStream.close();
			inputStream.close();
			String msg="图片已保存至："+file.getAbsolutePath();
			if(mIsnotifytoMedia)
			{
				// A failed gallery write is reported as a failure even though the cached file was
				// written.
				if (!scanFile(file)) {
					throw new IOException("相册写入失败");
				}
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mActivity, "图片已经保存到相册", Toast.LENGTH_SHORT).show();
					}
				});
			}

			Yayalog.loger(msg);
			result=msg;
		}
		catch (Exception e)
		{
			// Every exception, including a missing cache directory or a network error, ends as a
			// "保存失败！" message instead of propagating.
			String msg="保存失败！" + e.getLocalizedMessage();
			result=msg;
			Yayalog.loger(msg);
		}
		return result;
	}

	/**
	 * 将图片写入系统相册并通知刷新
	 **/
	public boolean scanFile(File file) {
		// getMimeType returns null when the file name's extension is not in the platform's map.
		String mimeType = getMimeType(file);
		Uri mediaUri;
		// From API 29 the file is copied into a new MediaStore row under DCIM, set through the
		// display name, MIME type and relative path columns; insert returns null when the row
		// cannot be created.
		if(Build.VERSION.SDK_INT >= 29) {
			String filename = file.getName();
			ContentValues values = new ContentValues();
			values.put("_display_name",filename);
			values.put("mime_type",mimeType);
			//赋值到相册文件夹
			values.put("relative_path", Environment.DIRECTORY_DCIM);
			ContentResolver resolver = mActivity.getContentResolver();
			Uri url = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
			if(url == null){
				Yayalog.loger("scanFile 图片保存失败");
				return false;
			}
			try {
				OutputStream os = resolver.openOutputStream(url);
				FileInputStream fis = new FileInputStream(file);
				FileUtils.copy(fis,os);
				fis.close();
				os.close();
				Yayalog.loger("scanFile 图片保存成功");
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}else {
		// Before API 29, insertImage adds the image to the gallery, and a scanner broadcast is
		// also sent for the cached file.
		try {
			MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
			// From API 24 the scan uses a content URI from FileProvider with the ":yyw" authority;
			// older versions use a file URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				mediaUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ":yyw", file);
			} else {
				mediaUri = Uri.parse("file://" + file.getAbsolutePath());
			}
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(mediaUri);
		mActivity.sendBroadcast(mediaScanIntent);
		}
		return true;
	}

	/**
	 * Maps the file name's extension to a MIME type, such as .png to image/png, and returns null
	 * for unknown extensions.
	 */
	public static String getMimeType(File file) {
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		String type = fileNameMap.getContentTypeFor(file.getName());
		return type;
	}



}
