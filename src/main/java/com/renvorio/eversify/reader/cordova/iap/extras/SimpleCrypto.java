/*
 * Encrypts text with a key hashed from a seed phrase and puts the fresh IV in front of the cipher
 * text. Anyone holding the same seed can take the first 16 bytes as the IV and decrypt the rest.
 */
package com.renvorio.eversify.reader.cordova.iap.extras;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption keyed from a seed phrase.
 */
public class SimpleCrypto {

	/**
	 * AES-128 in CBC mode, its key the first 16 bytes of the seed's SHA-256 digest. Returns the
	 * random IV followed by the cipher text, in Base64.
	 */
	public static String encrypt(String seed, String cleartext) throws Exception {
		byte[] key = new byte[16];
		// The same seed always gives the same key. SHA-256 gives 32 bytes, and only the first 16
		// are kept, which makes an AES-128 key.
		System.arraycopy(MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8")), 0, key, 0, key.length);
		byte[] iv = new byte[16];
		// A new random IV on every call means the same text encrypted twice gives different
		// output.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
		// For example, 20 bytes of clear text pad to 32 cipher bytes, so the result is 16 + 32 =
		// 48 bytes, which is 64 Base64 characters.
		byte[] result = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, result, 0, iv.length);
		System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
		// NO_WRAP keeps the Base64 on one line with no newline characters.
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}
}
