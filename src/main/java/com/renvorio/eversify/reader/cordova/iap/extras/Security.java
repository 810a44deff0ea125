/*
 * Verifies a purchase signature. The Base64 key is decoded into an RSA public key, the signed
 * data's UTF-8 bytes are fed to a SHA1withRSA verifier, and the decoded signature is checked
 * against them. Every failure path logs under TAG and returns false, so callers only need the
 * boolean.
 */
package com.renvorio.eversify.reader.cordova.iap.extras;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by Google Play with the app's key.
 */
public class Security {
	private static final String TAG = "Security";

	/**
	 * The app's Base64 X.509 RSA public key, as the page hands it to the plugin's start action.
	 */
	public static String base64EncodedPrivateKey;

	/**
	 * True only when signature is a Base64 SHA1withRSA signature of signedData under the Base64
	 * X.509 key; false for an empty input, a key or signature that cannot be read, or a signature
	 * that does not match.
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			Log.e(TAG, "Purchase verification failed: missing data.");
			return false;
		}
		try {
			// X509EncodedKeySpec expects DER SubjectPublicKeyInfo bytes. Decoded bytes of any
			// other form make generatePublic throw InvalidKeySpecException, a
			// GeneralSecurityException that the catch below handles.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			// The verifier must see exactly the bytes that were signed, so the encoding is fixed
			// to UTF-8 rather than left to the platform default.
			verifier.update(signedData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException | UnsupportedEncodingException e) {
			// IllegalArgumentException: the key or the signature is not Base64
			Log.e(TAG, "Purchase verification failed.", e);
		}
		// Reached only after one of the caught exceptions.
		return false;
	}
}
