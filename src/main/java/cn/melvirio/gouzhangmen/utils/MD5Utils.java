/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the 32-character lowercase hex form.
 */
package cn.melvirio.gouzhangmen.utils;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class MD5Utils {

	/** 字符串（UTF-8）的MD5，32位小写十六进制 */
	public static String GetMD5Code(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0–255 so %02x prints exactly two digits; for
				// example, -1 becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions from the lookup or the encoding are rethrown unchecked, so
			// callers get no fallback value.
			throw new RuntimeException(e);
		}
	}
}
