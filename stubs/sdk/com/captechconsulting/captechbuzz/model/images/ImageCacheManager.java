// Stand-in for CapTech's ImageCacheManager (never published): one Volley ImageLoader over an in-memory
// LRU bitmap cache, made on first use from the application context; its request URLs pass through ServerAddress.resolve.
package com.captechconsulting.captechbuzz.model.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import net.renretix.fdtodolist.util.ServerAddress;

public class ImageCacheManager {

	private static ImageCacheManager instance;

	private final ImageLoader imageLoader;

	private ImageCacheManager(Context context) {
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String url, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		// picture loads are calls to the app's server like the others, so their URLs go through ServerAddress
		imageLoader = new ImageLoader(Volley.newRequestQueue(context, new HurlStack(ServerAddress::resolve)), new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static synchronized ImageCacheManager getInstance() {
		if (instance == null) instance = new ImageCacheManager(currentApplication());
		return instance;
	}

	public static ImageCacheManager b() {
		return getInstance();
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public ImageLoader a() {
		return getImageLoader();
	}

	private static Context currentApplication() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("no application context", e);
		}
	}
}
