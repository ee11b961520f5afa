/*
 * Loads images for list rows off the main thread. loadBitmap checks a static in-memory map first,
 * otherwise shows a placeholder and queues a job that reuses or downloads a copy in the app cache
 * directory, decodes it, stores it in the map and posts it back to the main thread. The map, pool
 * and handler are static, so every instance shares them and an image loaded for one adapter is a
 * hit for another.
 */
package com.fm1039.news.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片：先显示默认图，后台下载后显示；图片缓存在内存和程序的缓存目录里
 */
public class BitmapManager {
	/**
	 * Soft references let the runtime reclaim bitmaps under memory pressure; a cleared entry reads
	 * as null and the image is loaded again. Access is synchronized on the map because pool
	 * threads write it.
	 */
	private static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	private static ExecutorService pool = Executors.newFixedThreadPool(3);
	private static Handler handler = new Handler(Looper.getMainLooper());
	private Bitmap defaultBmp;

	public BitmapManager(Bitmap def) {
		this.defaultBmp = def;
	}

	public void loadBitmap(final String url, final ImageView imageView, Bitmap defaultBitmap) {
		// 列表项可能被复用：记下现在要显示的图片，之前的下载不再覆盖它
		imageView.setTag(url);
		Bitmap bitmap = getCached(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The per-call default wins; the constructor's bitmap is used only when the caller passes
		// null.
		imageView.setImageBitmap(defaultBitmap != null ? defaultBitmap : defaultBmp);
		if (TextUtils.isEmpty(url))
			return;
		final File file = new File(imageView.getContext().getCacheDir(), String.valueOf(url.hashCode()));
		// The three-thread pool limits concurrent downloads; further jobs wait in its queue.
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bmp = download(url, file);
				if (bmp == null)
					return;
				synchronized (cache) {
					cache.put(url, new SoftReference<Bitmap>(bmp));
				}
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(imageView.getTag()))
							imageView.setImageBitmap(bmp);
					}
				});
			}
		});
	}

	private Bitmap getCached(String url) {
		synchronized (cache) {
			SoftReference<Bitmap> ref = cache.get(url);
			return ref == null ? null : ref.get();
		}
	}

	private Bitmap download(String url, File file) {
		// 先下载到本线程的临时文件，完整后再改名，别的下载不会读到写了一半的图片
		File part = new File(file.getPath() + "." + Thread.currentThread().getId());
		try {
			// An existing disk copy skips the network, so cached files are reused until
			// clearAppCache empties the cache directory.
			if (!file.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(part);
				byte[] buffer = new byte[4096];
				int count;
				while ((count = is.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
				part.renameTo(file);
			}
			// decodeFile returns null for data that is not an image, and the job then leaves the
			// placeholder showing.
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			part.delete();
			return null;
		}
	}
}
