/*
 * One static method: the value's UTF-8 bytes are encrypted, then Base64 encoded. Any failure from
 * the cipher or the charset is rethrown unchecked.
 */
package com.cyvevia.data;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Deterministic, reversible uid encryption shared with the server: AES/ECB/PKCS5Padding under a
 * fixed key, then standard Base64 without line breaks.
 */
public class EncryptedString {

	private static final String KEY = "cyvevia-uid-key!";

	public static String EncryptString(String value) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
			return Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// A null value also ends here, as a wrapped NullPointerException.
			throw new RuntimeException(e);
		}
	}
}
