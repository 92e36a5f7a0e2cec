/*
 * Turns a typed card password into the value a request sends. When the static switch is off, the
 * text comes back unchanged. When it is on, the text is RSA-encrypted with the key cached under
 * "pubDataInfo" and returned as one-line Base64. Both setters write the same flag, so whichever
 * was called last decides the next encrypt.
 */
package com.mividor.paybox.model.security;

import android.util.Base64;

import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.common.BankInfo;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts a typed card password. With a swipe reader (swipe mode on) the password is encrypted
 * with the server's public key from c_pubData (pub_key, Base64 X.509) by RSA/PKCS#1 and sent as
 * Base64; otherwise it is sent as typed. The switch is global and is set before every call.
 */
public class PasswordEncryptor {

	private static boolean swipeMode;

	public static void setSwipeMode(boolean on) {
		swipeMode = on;
	}

	public static void setEnabled(boolean on) {
		swipeMode = on;
	}

	public static String encrypt(String text) {
		if (!swipeMode) {
			return text;
		}
		try {
			// A missing cache entry, a bad key or a cipher failure all land in the catch below and
			// come out as an IllegalStateException.
			BankInfo pubData = (BankInfo) CacheHolder.getInstance().getDataCache().get("pubDataInfo");
			byte[] key = Base64.decode(pubData.getPubKey(), Base64.DEFAULT);
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// NO_WRAP leaves out line breaks, so the result is a single line.
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
