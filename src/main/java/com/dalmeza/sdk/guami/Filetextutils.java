/*
 * Reads and writes whole text files as UTF-8. A failed read returns null; a failed write only
 * prints a stack trace.
 */
package com.dalmeza.sdk.guami;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Filetextutils {
	/**
	 * 读取文本文件，失败返回null
	 */
	public static String read(String path) {
		try {
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	public static void write(String path, boolean append, String text) {
		// With append false the file is truncated first; try-with-resources closes the stream even
		// when the write fails.
		try (FileOutputStream os = new FileOutputStream(path, append)) {
			os.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
