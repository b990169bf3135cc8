/*
 * Hashes a string's UTF-8 bytes with MD5.
 */
package com.evvaria.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5 摘要, 32 位小写十六进制
 */
public class MD5 {

	public static String GetMD5Code(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			// %032x restores the leading zeros that BigInteger drops, so the result is always 32
			// characters long.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
