package com.rensario.cmeplayer_c.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.rensario.cmeplayer_c.tool.ToolHelper;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures off the main thread into ImageViews. A picture is kept in a memory cache and as
 * a file under FileManager.getSaveFilePath(), so it is downloaded once.
 */
public class ImageLoader {
	private static Map<String, Bitmap> memoryCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	/** The address each view was last asked to show; a recycled row drops a late picture. */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler();
	private File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(FileManager.getSaveFilePath());
		cacheDir.mkdirs();
	}

	/**
	 * Shows the picture at url in imageView. With isLoadOnlyFromCache only the caches are read.
	 * A failed load leaves what the view shows.
	 */
	public void DisplayImage(final String url, final ImageView imageView,
			final boolean isLoadOnlyFromCache) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = getBitmap(url, isLoadOnlyFromCache);
				if (bmp == null) {
					return;
				}
				memoryCache.put(url, bmp);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	/**
	 * Reads the cached file, downloading it first unless isLoadOnlyFromCache. Null on failure.
	 */
	private Bitmap getBitmap(String url, boolean isLoadOnlyFromCache) {
		try {
			File f = new File(cacheDir, String.valueOf(url.hashCode()));
			if (!f.exists() && (isLoadOnlyFromCache || !ToolHelper.downloadToFile(url, f))) {
				f.delete();
				return null;
			}
			return BitmapFactory.decodeFile(f.getPath());
		} catch (Exception e) {
			return null;
		}
	}
}
