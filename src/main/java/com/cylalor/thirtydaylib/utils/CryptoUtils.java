package com.cylalor.thirtydaylib.utils;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
	public static byte[] encryptAes(String key, String content) {
		byte[] r = null;
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			byte[] b = padWithNulls(toHex(content.getBytes("UTF-8")))
					.getBytes("UTF-8");
			SecretKeySpec spec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
			// the key bytes double as the IV
			AlgorithmParameterSpec s = new IvParameterSpec(key.getBytes("UTF-8"));
			cipher.init(Cipher.ENCRYPT_MODE, spec, s);
			r = cipher.doFinal(b);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

	private static String padWithNulls(String target) {
		int r = 16 - (target.length() % 16);
		while (r-- > 0) {
			target += '\u0000';
		}
		return target;
	}

	public static String toHex(byte[] array) {
		char[] values = new char[] { '0', '1', '2', '3', '4', '5', '6', '7',
				'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		char[] result = new char[array.length * 2];
		for (int i = 0; i < array.length; ++i) {
			result[i * 2] = values[(array[i] & 0xF0) >>> 4];
			result[i * 2 + 1] = values[array[i] & 0x0F];
		}
		return new String(result);
	}
}
