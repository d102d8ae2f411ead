/*
 * Computes MD5 digests, as raw bytes or lowercase hex, and HMAC-MD5 tags. Checked crypto
 * exceptions are turned into IllegalStateException.
 */
package com.syrebex.utils;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MD5Util {

	public static String getMD5String(String s) {
		// Uses the platform default charset, so non-ASCII text is hashed as that encoding's bytes.
		return getMD5String(s.getBytes());
	}

	/**
	 * 小写十六进制
	 */
	public static String getMD5String(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : getMD5Digest(bytes)) {
			// Masking gives 0 to 255 and %02x pads to two digits, so byte 0x0A becomes "0a" and
			// the result is always 32 characters.
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] getMD5Digest(byte[] bytes) {
		try {
			return MessageDigest.getInstance("MD5").digest(bytes);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] HMAC_MD5(byte[] key, byte[] data) {
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			// A null key makes SecretKeySpec throw, which is rethrown as IllegalStateException.
			mac.init(new SecretKeySpec(key, "HmacMD5"));
			return mac.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
