/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16 bytes as 32 hex digits.
 */
package com.torlatro.common;

import java.security.MessageDigest;

/**
 * 摘要工具
 */
public class DESencrypt {

	/**
	 * 字符串的 MD5（小写十六进制）
	 */
	public static String encodeMD5(String source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The mask stops negative bytes from sign-extending, so each one prints as exactly
				// two digits.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
