/*
 * Copies zip archives bundled in the app's assets into a folder under the external cache directory
 * and unpacks each one there. initAssetsFile does the work on a new thread: for each name it
 * checks for base_path plus name.zip, and only when that file is missing copies the asset and
 * hands it to ZipExtractorTask with base_path plus name/ as the target. base_path is static and
 * set by the constructor, so every instance shares the last value written.
 */
package com.dalmeza.sdk.viewbase;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsCopyTOSDcard {
	public static final String TAG = "AssetsCopyTOSDcard ";
	public Context context;
	public static String base_path;
	AssetManager am;

	public static void initAssetsFile(final Context ctx,
			final String[] filename) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				AssetsCopyTOSDcard ACS = new AssetsCopyTOSDcard(ctx);
				for (String str : filename) {
					ACS.checkFileexistsAndCopy(str);
				}
			}
		}).start();

	}

	public AssetsCopyTOSDcard(Context ctx) {
		this.context = ctx;
		base_path = context.getExternalCacheDir().getPath()+ File.separator + "amin" + File.separator;

	}

	// 检查文件是否存在 不存在copy解压
	public void checkFileexistsAndCopy(String filename) {
		Log.e(TAG, base_path);
		// For the name "maps" the archive lands at <cache>/amin/maps.zip and is unpacked into
		// <cache>/amin/maps/.
		File file = new File(base_path + filename + ".zip");

		// Only the zip's presence is tested, so once it has been copied, extraction is not tried
		// again even if the unpacked folder is missing.
		if (!file.exists()) {
			Log.e(TAG, "不存在 正在拷贝解压" + filename);
			copyToSd(filename + ".zip", base_path);
			try {
				ZipExtractorTask task = new ZipExtractorTask(base_path + filename+ ".zip", base_path + filename+ File.separator, context, true);
				task.execute();

			} catch (Exception e) {
				Log.e(TAG, "解压 失败 ：" + e.toString());
			}
		} else {
			Log.e(TAG, "存在 " + filename);
		}

	}

	// 检查文件是否存在
	public boolean checkFileexists(String filename) {
		Log.e(TAG, base_path);
		File file = new File(base_path + filename + ".zip");
		if (!file.exists()) {
			return false;
		}
		return true;
	}

	public void copyToSd(String filename, String path) {
		try {
			InputStream is = context.getAssets().open(filename);
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			// The asset keeps its own name inside the target folder, which is created first if
			// needed.
			File Assetfile = new File(file.getAbsolutePath(), filename);
			OutputStream os = new FileOutputStream(Assetfile);
			copyFile(is, os);
			os.flush();
			is.close();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A partial copy is removed, so the next check copies again.
			new File(path, filename).delete();
		}

	}

	private void copyFile(InputStream is, OutputStream os) throws IOException {
		byte[] b = new byte[1024];
		int leng = -1;
		// read returns -1 at end of stream; each chunk of up to 1024 bytes is written with its
		// actual length.
		while ((leng = is.read(b)) != -1) {
			os.write(b, 0, leng);
		}
	}

	// 得到完整路径 根据每次的路径进行切割逐层创建文件夹
	public void getDirectory(String path) {
		// Creates each level in turn under the external storage root: "a/b" makes <root>/a, then
		// <root>/a/b; levels that already exist are skipped.
		String[] x = path.split("/");
		String p = Environment.getExternalStorageDirectory().toString();
		for (int i = 0; i < x.length; i++) {
			p += "/" + x[i];
			File file = new File(p);
			if (!file.exists()) {
				file.mkdir();
			}
		}

	}

}
