/*
 * encode and decode return a two-element array, name first, and treat each value on its own, so a
 * null name does not affect the password.
 */
package com.zenvavio.shixunlive.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Reversible encoding of the saved login name and password: each byte mixed with the package name,
 * then Base64. decode gives back what encode was given, and null for a value never saved.
 */
public class CredentialCodec {

	public static String[] encode(String name, String password, Context context) {
		return new String[]{encodeOne(name, context), encodeOne(password, context)};
	}

	public static String[] decode(String name, String password, Context context) {
		return new String[]{decodeOne(name, context), decodeOne(password, context)};
	}

	private static String encodeOne(String value, Context context) {
		if (value == null) {
			return null;
		}
		return Base64.encodeToString(mix(value.getBytes(StandardCharsets.UTF_8), context), Base64.NO_WRAP);
	}

	private static String decodeOne(String value, Context context) {
		if (value == null) {
			return null;
		}
		try {
			return new String(mix(Base64.decode(value, Base64.NO_WRAP), context), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * XORs each byte with the package name repeated, so with a 10-byte name, byte 12 is mixed with
	 * key byte 2. Applying it twice gives the input back, which is why encode and decode share it;
	 * it changes the array it is given.
	 */
	private static byte[] mix(byte[] bytes, Context context) {
		byte[] key = context.getPackageName().getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] ^= key[i % key.length];
		}
		return bytes;
	}
}
