/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex characters. Any
 * exception, including one from a null input, gives null.
 */
package com.dalmeza.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5 {
	public static String MD5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
