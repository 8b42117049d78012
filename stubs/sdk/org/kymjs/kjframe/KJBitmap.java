// Stand-in for KJFrame's KJBitmap, doing its work: downloads the picture on a background thread,
// decodes it (sampled down towards width x height when given) and shows it on the main thread:
// an ImageView gets the bitmap, any other view gets it as background.
package org.kymjs.kjframe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import org.kymjs.kjframe.bitmap.BitmapCallBack;

public class KJBitmap {

	/** Decoded bitmaps by url and size, at most 8 MB. */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	/** What each view was asked to show last; an older answer arriving late is dropped (main thread only). */
	private static final Map<View, String> wanted = new WeakHashMap<View, String>();

	public KJBitmap() {
	}

	public void display(View view, String url) {
		display(view, url, 0, 0, null, null, null);
	}

	public void display(View view, String url, int width, int height) {
		display(view, url, width, height, null, null, null);
	}

	public void display(final View view, final String url, final int width, final int height,
			Drawable loading, final Drawable error, final BitmapCallBack callback) {
		final String key = url + "#" + width + "x" + height;
		wanted.put(view, key);
		Bitmap cached = cache.get(key);
		if (cached != null) {
			show(view, cached, callback);
			return;
		}
		if (loading != null) {
			setDrawable(view, loading);
		}
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, width, height);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!key.equals(wanted.get(view))) {
							return;
						}
						if (bitmap == null) {
							if (error != null) {
								setDrawable(view, error);
							}
							return;
						}
						cache.put(key, bitmap);
						show(view, bitmap, callback);
					}
				});
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private static void show(View view, Bitmap bitmap, BitmapCallBack callback) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
		}
		if (callback != null) {
			callback.onSuccess(bitmap);
		}
	}

	private static void setDrawable(View view, Drawable drawable) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}

	/** Downloads and decodes the picture; null when the url, the download or the data is bad. */
	private static Bitmap load(String url, int width, int height) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			byte[] data = out.toByteArray();

			BitmapFactory.Options options = new BitmapFactory.Options();
			if (width > 0 && height > 0) {
				// Halve the size while the picture stays at least width x height.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				options.inSampleSize = 1;
				while (options.outWidth / (options.inSampleSize * 2) >= width
						&& options.outHeight / (options.inSampleSize * 2) >= height) {
					options.inSampleSize *= 2;
				}
				options.inJustDecodeBounds = false;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
