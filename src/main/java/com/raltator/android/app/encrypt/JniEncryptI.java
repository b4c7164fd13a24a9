package com.raltator.android.app.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Java version of the native encryption library that isn't in the repository: SHA-256 as lowercase
 * hex and AES-256/ECB/PKCS5 keyed with SHA-256 of the key, as hex. The trading server checks what
 * setPasswordEncrypt and checkPasswordEncrypt produce.
 */
public class JniEncryptI {

	private static JniEncryptI instance;

	public static synchronized JniEncryptI instance() {
		if (instance == null) {
			instance = new JniEncryptI();
		}
		return instance;
	}

	/**
	 * SHA-256 of the UTF-8 bytes, lowercase hex (64 chars).
	 */
	public String sha256(String s) {
		return hex(digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * AES-256/ECB/PKCS5 of the UTF-8 bytes of text, the key being SHA-256 of key. A 64-char text
	 * gives 80 bytes, so 160 hex chars.
	 */
	public String aes256FromJNI(String text, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest(key.getBytes(StandardCharsets.UTF_8)), "AES"));
			return hex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Pay password to set: the server decrypts it with the salt it handed out and keeps sha256(clear).
	 */
	public String setPasswordEncrypt(String clearText, String salt) {
		return aes256FromJNI(sha256(clearText), salt);
	}

	/**
	 * Pay password to check: the server compares it with sha256(kept + salt).
	 */
	public String checkPasswordEncrypt(String clearText, String salt) {
		return sha256(sha256(clearText) + salt);
	}

	public String sinaEncrypt(String clearText, String key) {
		return aes256FromJNI(clearText, key);
	}

	static byte[] digest(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
