package com.alipay.sdk.encrypt;

import java.security.MessageDigest;

/** Stand-in for the payment SDK's MD5 helper: the lowercase hex MD5 digest. */
public class MD5 {
	public static String a(byte[] data) throws Exception {
		StringBuilder s = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data))
			s.append(String.format("%02x", b));
		return s.toString();
	}
}
