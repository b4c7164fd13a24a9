/*
 * Loads bitmaps by URL for callers on the UI side and reports each result through a listener. A
 * request first checks the shared cache synchronously and, on a hit, calls the listener on the
 * caller's thread. On a miss, it marks the URL as loading, runs the download on a static
 * three-thread pool, and posts the result back through the Handler. The listener runs first and
 * the URL is unmarked after it. Pool, in-flight set, memory map and disk cache are all static, so
 * every loader instance shares them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

	public static interface OnImageLoadedListener {

		public void onImageLoaded(Bitmap bmp, String url);
	}

	private Handler handler = new Handler();
	private static ExecutorService executor;
	private static HashSet<String> loadingUrls = new HashSet<String>();
	private static Map<String, SoftReference<Bitmap>> memoryCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private static BitmapCache diskCache = new BitmapCache(memoryCache);

	/**
	 * Builds a new pool only when none exists or the old one was shut down, so repeated
	 * constructor calls reuse one pool.
	 */
	public static void initExecutor() {
		if (executor == null || executor.isShutdown()
				|| executor.isTerminated()) {
			executor = Executors.newFixedThreadPool(3);
		}
	}

	public AsyncImageLoader(Context context) {
		initExecutor();
		// Because diskCache is static, each new loader resets the directory for all loaders.
		setCacheDir(context.getCacheDir().getAbsolutePath() + "/");
	}

	public void setCacheDir(String dir) {
		diskCache.setCacheDir(dir);
	}

	public void loadBitmap(String url,
			final OnImageLoadedListener listener) {
		loadBitmapAsync(url, true, listener);
	}

	public void loadBitmapAsync(final String url,
			final boolean cacheInMemory,
			final OnImageLoadedListener listener) {

		// A repeat request for a URL still in flight returns at once, and its listener is never
		// called. Only the first caller is notified.
		if (loadingUrls.contains(url))
			return;
		Bitmap bmp = diskCache.getBitmap(url);
		if (bmp != null) {
			if (listener != null) {
				listener.onImageLoaded(bmp, url);
			}
		} else {
			loadingUrls.add(url);
			executor.submit(new Runnable() {
				@Override
				public void run() {
					Bitmap downloaded = null;
					try {
						downloaded = diskCache.download(url, cacheInMemory);
					} catch (RuntimeException e) {
						// Treated as a failed download.
						downloaded = null;
					}
					final Bitmap bmp = downloaded;
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (listener != null) {
								listener.onImageLoaded(bmp, url);
							}
							// Unmarking runs after the listener on the Handler's thread, so a
							// later call can retry a URL whose download gave null.
							loadingUrls.remove(url);
						}
					});
				}
			});
		}
	}
	
	public void setDiskCacheEnabled(boolean enabled) {
		diskCache.setDiskEnabled(enabled);
	}
}
