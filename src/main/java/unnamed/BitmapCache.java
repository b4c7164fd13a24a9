/*
 * Caches bitmaps by URL in a caller-supplied map of soft references and, when disk caching is
 * enabled, in PNG files. Each file is named by the MD5 hex of its URL. getBitmap checks memory
 * first, then disk, and copies disk hits into memory. download fetches over HTTP, decodes the
 * image and can fill both caches. cacheDir is joined to file names with no separator added, so it
 * must end with one, and it must be set before disk use. Disk caching is off until
 * setDiskEnabled(true).
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.HttpInstrumentation;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

@Instrumented
public class BitmapCache {

	private Map<String, SoftReference<Bitmap>> memoryCache;
	private String cacheDir;
	private boolean diskEnabled = false;

	public BitmapCache(Map<String, SoftReference<Bitmap>> cache) {
		memoryCache = cache;
	}

	/**
	 * Hashes the UTF-8 bytes with MD5 and writes each of the 16 bytes as two lowercase hex digits,
	 * giving 32 characters. Returns null if MD5 or UTF-8 is unavailable. Example: byte 0x0A masks
	 * to 10, toHexString gives "a", and the pad makes it "0a".
	 */
	public static String hashKey(String key) {
		try {
			final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(key.getBytes("UTF-8"));
			final byte[] digest = messageDigest.digest();
			final StringBuffer sb = new StringBuffer();
			for (int i = 0; i < digest.length; ++i) {
				// Masking turns a negative byte such as -1 into 255, so toHexString gives "ff" and
				// not a sign-extended int.
				final int b = digest[i] & 0xFF;
				if (Integer.toHexString(b).length() == 1)
					sb.append("0").append(Integer.toHexString(b));
				else
					sb.append(Integer.toHexString(b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			LogUtil.logVerbose("", String.valueOf(e));
		} catch (UnsupportedEncodingException e) {
			LogUtil.logVerbose("", String.valueOf(e));
		}
		return null;
	}

	/**
	 * Returns null when hashing fails, when the file is missing (the stack trace is printed), or
	 * when decodeStream cannot decode the file.
	 */
	private Bitmap readDiskCache(String url) {
		Bitmap bitmap = null;
		String cacheFileName = hashKey(url);
		String cacheFile = null;
		if (cacheFileName != null) {
			cacheFile = cacheDir + cacheFileName;
			try {
				FileInputStream fIn = new FileInputStream(cacheFile);
				try {
					bitmap = BitmapFactory.decodeStream(fIn);
				} finally {
					closeQuietly(fIn);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	private static void closeQuietly(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An IOException yields null. A RuntimeException propagates, and AsyncImageLoader treats it as
	 * a failed download.
	 */
	public Bitmap download(String url, boolean addToMemoryCache) {
		Bitmap bmp = null;
		try {
			URL aURL = new URL(url);
			final HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation
					.openConnection(aURL);

			InputStream is = conn.getInputStream();
			try {
			bmp = BitmapFactory.decodeStream(is);
			if (addToMemoryCache) {
				memoryCache.put(url, new SoftReference<Bitmap>(bmp));
			}
			if (diskEnabled && bmp != null) {
				String cacheFileName = hashKey(url);
				String cacheFile = cacheDir + cacheFileName;
				final File cache = new File(cacheFile);
				// Creates any missing directories before FileOutputStream opens the file.
				if (!cache.getParentFile().exists())
					cache.getParentFile().mkdirs();
				FileOutputStream fOut = new FileOutputStream(cacheFile);
				try {
					// PNG is lossless, so Android ignores the quality value of 100.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				} finally {
					closeQuietly(fOut);
				}
			}
			} finally {
				// The input stream is closed and the connection dropped even when decoding or
				// writing the cache file throws.
				closeQuietly(is);
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			bmp = null;
		}
		return bmp;
	}

	public void setCacheDir(String dir) {
		this.cacheDir = dir;
	}

	public void setDiskEnabled(boolean enabled) {
		this.diskEnabled = enabled;
	}

	public Bitmap getBitmap(String url) {
		// The lock is the synchronized map's own monitor. If the key is present but its bitmap was
		// reclaimed, the method returns null without reading the disk.
		if (memoryCache.containsKey(url)) {
			synchronized (memoryCache) {
				final SoftReference<Bitmap> bmpRef = memoryCache.get(url);
				if (bmpRef != null) {
					return bmpRef.get();
				}
			}
		}
		Bitmap bitmap = null;
		if (diskEnabled) {
			bitmap = readDiskCache(url);
			if (bitmap != null) {
				// Promoting a disk hit into memory lets the next lookup skip the file read.
				memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
			}
			return bitmap;
		} else
			return null;
	}
}
