/*
 * Callers pass a grid adapter and a view. The view's aspect ratio is set first, then either a
 * cached bitmap is shown or one background load per URL is started. The loaded result is stored
 * and shown by a runnable posted to the main looper, which then tells the adapter to redraw. The
 * HashMap has no locking, so display is expected on the main thread, where the posted result also
 * lands.
 */
package com.cybelia.womecasuallook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads each side-menu image from its URL once, off the main thread, and keeps it in memory. A
 * failed load is kept as null and not tried again.
 */
public final class ImageCache {
	private final HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void display(final GridImageAdapter adapter, final String url,
			final ListImageView view, float aspectRatio) {
		view.setAspectRatio(aspectRatio);
		// A null placeholder counts as present. A view that asks while the load runs, or after it
		// failed, therefore gets a null image, and no second load starts.
		if (images.containsKey(url)) {
			view.setImageBitmap(images.get(url));
			return;
		}
		images.put(url, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						images.put(url, bitmap);
						view.setImageBitmap(bitmap);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	private static Bitmap load(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
