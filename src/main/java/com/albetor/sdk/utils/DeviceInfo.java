/*
 * Static helpers that gather device, app and network facts for an Android app: system service
 * lookups, CPU, memory and ABI figures read from /proc and /sys, package metadata and signing
 * checks, DNS servers from getprop, and locale tags. Each method stands alone and no mutable state
 * is shared; the only shared field is the certificate subject that isDebugSigned compares against.
 * Most lookups swallow failures and return a fallback such as null, 0, an empty string or a
 * placeholder instead of throwing, so callers must check results rather than catch exceptions.
 * Signature hashing goes through HashUtils, and getprop failures go to ReportHandler.
 */
package com.albetor.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

public final class DeviceInfo {

	private static final String TAG = "";

	/**
	 * Subject name of the certificate the Android build tools use for debug signing; isDebugSigned
	 * matches each signer certificate against it by comparing the whole name.
	 */
	private static final X500Principal DEBUG_SUBJECT = new X500Principal(
			"CN=Android Debug,O=Android,C=US");

	protected DeviceInfo() {
		super();
	}

	public static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Returns the textual IP for a host name or literal, or null when resolution fails for any
	 * reason; getByName can block on a DNS lookup.
	 */
	public static String resolveHostAddress(String host) {
		String result = null;

		try {
			InetAddress address = InetAddress.getByName(host);

			if (address != null) {
				result = address.getHostAddress();
			}
		} catch (UnknownHostException e) {
			// Unresolvable host: return null.
		} catch (Throwable e) {
			// Any other failure: return null.
		}

		return result;
	}

	public static int getCpuMaxFreqMhz() {
		int maxClockMhz = 0;
		BufferedReader br = null;
		FileReader fr = null;
		try {
			// The sysfs value is divided by 1024 and truncated, so a reading of 1500000 yields
			// 1464.
			fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
			br = new BufferedReader(fr);
			String line = br.readLine();
			maxClockMhz = (int) (Float.parseFloat(line) / 1024);
			return maxClockMhz;
		} catch (IOException ex) {
			// Fall back to /proc/cpuinfo below.
		} catch (Throwable e) {
			// Only an IOException falls through to the /proc/cpuinfo fallback; a parse failure or
			// a null line lands here and returns 0 without trying it.
			return 0;
		} finally {
			// Closing the BufferedReader also closes the FileReader, so the FileReader is closed
			// directly only when the buffer was never created.
			if (null != br) {
				try {
					br.close();
				} catch (IOException e) {
				}
			} else if (null != fr) {
				try {
					fr.close();
				} catch (IOException e) {
				}
			}
		}

		br = null;
		fr = null;
		try {
			fr = new FileReader("/proc/cpuinfo");
			br = new BufferedReader(fr, 8192);
			// Skips the first line, then parses the third whitespace-separated token of the second
			// line, truncated to an int; a line like "x : 38.40" yields 38, and any read, parse or
			// index failure gives 0.
			br.readLine();
			String line = br.readLine();
			String[] items = line.split("\\s+");

			maxClockMhz = (int) Float.parseFloat(items[2]);
		} catch (Throwable e) {
			maxClockMhz = 0;
		} finally {
			if (null != br) {
				try {
					br.close();
				} catch (IOException e) {
				}
			} else if (null != fr) {
				try {
					fr.close();
				} catch (IOException e) {
				}
			}
		}

		return maxClockMhz;
	}

	public static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static WifiManager getWifiManager(Context context) {
		return (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
	}

	public static String getFormattedTime() {
		// Minute resolution in the default locale and time zone, so two calls within the same
		// minute return the same string.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
		return df.format(new Date());
	}

	public static String getCpuAbi() {
		String r = android.os.Build.CPU_ABI;

		// Any ABI containing "arm", such as "armeabi-v7a", collapses to "arm"; others such as
		// "x86" pass through unchanged.
		return r.indexOf("arm") != -1 ? "arm" : r;
	}

	public static String getFilesDirPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	public static String getSignatureHash(Context context) {
		String signatureHash = "";

		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();

		try {
			PackageInfo pi = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);

			if (null != pi) {
				Signature[] signatures = pi.signatures;
				// Only the first signer is hashed, as MD5 hex via HashUtils; no signatures or an
				// unknown package leave the empty string.
				if (signatures.length > 0) {
					signatureHash = HashUtils.md5Hex(signatures[0].toByteArray());
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			signatureHash = "";
		}

		return signatureHash;
	}

	/**
	 * Reads the DNS servers from the net.dns1 and net.dns2 system properties.
	 */
	public static List<String> getDnsServers() {
		List<String> dnsServers = new ArrayList<String>();

		BufferedReader in = null;

		try {
			String dns1 = "net.dns1";
			// Each property is read by running getprop in a child process and keeping its
			// non-empty output lines, dns1 before dns2; an unset property adds nothing.
			Process process = Runtime.getRuntime().exec("getprop " + dns1);
			in = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line = null;
			while ((line = in.readLine()) != null) {
				if (line.length() > 0) {
					dnsServers.add(line);
				}
			}

			// The first reader is closed here because the finally block only sees the last reader
			// assigned to in.
			in.close();
			dns1 = "net.dns2";
			process = Runtime.getRuntime().exec("getprop " + dns1);
			in = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			while ((line = in.readLine()) != null) {
				if (line.length() > 0) {
					dnsServers.add(line);
				}
			}
		} catch (Throwable e) {
			// On any failure the error is reported and whatever was collected so far is returned,
			// possibly an empty list.
			ReportHandler.getInstance().reportError(e);
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		return dnsServers;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getAppName(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		// Falls back to the package name when no label is available.
		String appName = packageName;
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
			if (appInfo != null) {
				appName = pm.getApplicationLabel(appInfo).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Keep the package name.
		} catch (SecurityException e) {
			// Keep the package name.
		}

		return appName;
	}

	@SuppressWarnings("unused")
	private static boolean isArmCpu() {
		boolean result = false;
		String str;

		FileReader reader = null;
		try {
			reader = new FileReader("/proc/cpuinfo");

			BufferedReader buffer = new BufferedReader(reader, 8192);
			try {
				str = buffer.readLine();
			} finally {
				buffer.close();
			}
		} catch (Exception e) {
			return result;
		}

		// Only the first line of /proc/cpuinfo is examined, case-sensitively, for "ARM" or
		// "Marvell"; an unreadable file returns false.
		result = (str.contains("ARM") || str.contains("Marvell"));

		return result;
	}

	public static String getVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();

		String v = null;
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			if (pi != null) {
				v = pi.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Version unknown: return null.
		}

		return v;
	}

	@SuppressWarnings("unused")
	private static boolean isMainThread() {
		// True only on the thread that owns the main Looper.
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	private static boolean isNetworkConnected(Context context) {
		boolean result = false;

		// No active network yields false rather than an exception.
		NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
		if (info != null) {
			result = info.isConnected();
		}

		return result;
	}

	public static int getTotalMemoryMb() {
		int result = 0;

		FileReader fr = null;
		BufferedReader br = null;

		try {
			fr = new FileReader("/proc/meminfo");
			br = new BufferedReader(fr, 8192);
			// Takes the second token of the first meminfo line as kB and converts it to MB by
			// integer division, so "MemTotal: 2048000 kB" gives 2000; a non-numeric token or a
			// read failure leaves 0.
			String line = br.readLine();
			String[] items = line.split("\\s+");

			try {
				result = Integer.parseInt(items[1]) / 1024;
			} catch (NumberFormatException e) {
			}
		} catch (IOException e) {
			// Unreadable: report 0.
		} finally {
			if (null != br) {
				try {
					br.close();
				} catch (IOException e) {
				}
			} else if (null != fr) {
				try {
					fr.close();
				} catch (IOException e) {
				}
			}
		}

		return result;
	}

	@SuppressWarnings("unused")
	private static boolean isDebugSigned(Context context) {
		boolean result = false;

		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);

			Signature[] signatures = info.signatures;
			// Each signer certificate is parsed as X.509 and compared by subject; the loop stops
			// at the first debug subject, and a missing package or an unparsable certificate
			// yields false.
			for (int i = 0; i < signatures.length; i++) {
				CertificateFactory certFactory = CertificateFactory
						.getInstance("X.509");
				X509Certificate cert = (X509Certificate) certFactory
						.generateCertificate(new ByteArrayInputStream(
								signatures[i].toByteArray()));

				result = cert.getSubjectX500Principal()
						.equals(DEBUG_SUBJECT);
				if (result)
					break;
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (CertificateException e) {
		}

		return result;
	}

	public static boolean isWapNetwork(Context context) {
		boolean result = false;

		ConnectivityManager cm = getConnectivityManager(context);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			String extraInfo = info.getExtraInfo();
			// True only when the active network's extra info equals "3gwap", ignoring case; no
			// active network or no extra info gives false.
			if ((extraInfo != null) && (extraInfo.equalsIgnoreCase("3gwap"))) {
				result = true;
			}
		}

		return result;
	}

	private static String getLocaleLanguage() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		String country = l.getCountry().toLowerCase();

		// The country is lowercased first, so "CN" matches. Only Chinese in CN or TW and
		// Portuguese in BR or PT become region tags; every other locale, such as zh_HK, returns
		// the bare language code, here "zh".
		if ("zh".equals(language)) {
			if ("cn".equals(country)) {
				language = "zh-CN";
			} else if ("tw".equals(country)) {
				language = "zh-TW";
			}
		} else if ("pt".equals(language)) {
			if ("br".equals(country)) {
				language = "pt-BR";
			} else if ("pt".equals(country)) {
				language = "pt-PT";
			}
		}

		return language;
	}

	private static boolean isChineseLocale() {
		String localeLanguage = getLocaleLanguage();

		// Trimmed comparison, so only the two Chinese region tags from getLocaleLanguage count;
		// zh_HK gives "zh" and is false.
		return (localeLanguage != null) && (localeLanguage.trim().equals("zh-CN") || localeLanguage.trim().equals("zh-TW"));
	}

	public static String getDeviceId(Context context) {
		String deviceId = getTelephonyManager(context).getDeviceId();
		// A missing ID becomes the literal string "null", so callers always get a non-null value.
		if (deviceId == null) {
			deviceId = "null";
		}
		return deviceId;
	}

	public static String getSubscriberId(Context context) {
		String subId = getTelephonyManager(context).getSubscriberId();
		// Both null and empty map to "Unknown".
		if (TextUtils.isEmpty(subId)) {
			subId = "Unknown";
		}
		return subId;
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Fills a fresh DisplayMetrics from the default display on each call; nothing is cached.
		display.getMetrics(displayMetrics);

		return displayMetrics;
	}

	public static List<String> getSupportedAbis(Context context) {
		List<String> r = new ArrayList<String>();
		// "arm" is always listed first; "x86" is appended only when the marker asset opens, and
		// the stream is opened only to test for it.
		r.add("arm");
		// The x86 library is present only if its marker asset is bundled.
		try {
			InputStream is = context.getAssets().open("x86/wspx.tmp");
			r.add("x86");
			is.close();
		} catch (IOException e) {
		}

		return r;
	}
}
