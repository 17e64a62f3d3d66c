/*
 * Background task that unpacks every entry of the input zip under the output folder, creating
 * directories as needed. When replaceAll is false, files that already exist are skipped. The
 * result is the sum of the uncompressed sizes of the written entries. On any failure it logs the
 * error and returns the total reached so far.
 */
package com.dalmeza.sdk.viewbase;

import android.content.Context;
import android.os.AsyncTask;

import com.dalmeza.utils.Yayalog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 后台解压zip到目标文件夹；replaceAll为false时保留已存在的文件
 */
public class ZipExtractorTask extends AsyncTask<Void, Void, Long> {
	private final File mInput;
	private final File mOutput;
	private final boolean mReplaceAll;

	public ZipExtractorTask(String in, String out, Context context, boolean replaceAll) {
		mInput = new File(in);
		mOutput = new File(out);
		mReplaceAll = replaceAll;
	}

	@Override
	protected Long doInBackground(Void... params) {
		long extracted = 0;
		try (ZipFile zip = new ZipFile(mInput)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(mOutput, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				if (file.exists() && !mReplaceAll) {
					continue;
				}
				// Parent folders are created because a file entry may come before, or without, its
				// directory entry.
				file.getParentFile().mkdirs();
				try (InputStream is = zip.getInputStream(entry); OutputStream os = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = is.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
				}
				// Adds the entry header's uncompressed size, which ZipEntry reports as -1 when it
				// is unknown.
				extracted += entry.getSize();
			}
		} catch (Exception e) {
			Yayalog.loger("解压失败：" + e);
		}
		return extracted;
	}
}
