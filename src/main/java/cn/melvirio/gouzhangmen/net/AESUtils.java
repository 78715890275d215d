/*
 * Turns a text into Base64 ciphertext with the current static key, for use as a request token.
 */
package cn.melvirio.gouzhangmen.net;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求令牌的加密：AES/ECB/PKCS5Padding，密钥取key的UTF-8字节的前16字节（不足补0），结果Base64（NO_WRAP）
 */
public class AESUtils {

	/** 默认密钥 */
	public static final String default_key = "gzm7Tk2qLp9Xv4Rd";
	/** 当前密钥 */
	public static String key = default_key;

	/**
	 * key is read on every call, so reassigning it changes all later results. Checked failures,
	 * and a null text, surface as a RuntimeException.
	 */
	public static String encode(String text) {
		try {
			// A 16-byte array selects AES-128, and copyOf always yields that length, so no key
			// string can make init fail on key size.
			byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 16);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
