package com.valnolor.cpb;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * Java version of the native check library that isn't in the repository: jniCheckAPP is the
 * SHA-256 (lowercase hex) of the package name followed by the signing certificates' bytes; with no
 * certificate (as under Robolectric) the package name alone. The server's safeCheck compares it.
 */
public class JniEncrypt {

	private static JniEncrypt instance;

	public static synchronized JniEncrypt a() {
		if (instance == null) {
			instance = new JniEncrypt();
		}
		return instance;
	}

	@SuppressWarnings("deprecation")
	public String jniCheckAPP(Context ctx) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(ctx.getPackageName().getBytes(StandardCharsets.UTF_8));
			Signature[] signatures = null;
			try {
				PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
				signatures = info.signatures;
			} catch (PackageManager.NameNotFoundException e) {
				// no package info: the name alone
			}
			if (signatures != null) {
				for (Signature signature : signatures) {
					md.update(signature.toByteArray());
				}
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
