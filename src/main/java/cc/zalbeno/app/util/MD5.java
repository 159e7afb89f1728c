/*
 * MD5 returns the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters. encode
 * computes the digest, byteArrayToHexString walks its bytes, and byteToHexString maps each byte to
 * two entries of the hexDigits table.
 */
package cc.zalbeno.app.util;

import java.security.MessageDigest;

public class MD5 {
	private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	private static String byteArrayToHexString(byte[] b) {
		StringBuffer resultSb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			resultSb.append(byteToHexString(b[i]));
		}
		return resultSb.toString();
	}

	private static String byteToHexString(byte b) {
		// Java bytes are signed, so negative values are shifted into the range 0 to 255 first; -1
		// becomes 255, which gives "ff".
		int n = b;
		if (n < 0)
			n = 256 + n;
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}

	public static String encode(String origin) {
		String resultString = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			resultString = byteArrayToHexString(md.digest(origin.getBytes("UTF-8")));
		} catch (Exception e) {
		}
		// Any exception, including a null origin, is swallowed, and the method then returns null.
		return resultString;
	}
}
