package com.aldatia.auth.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads images on a fixed pool of threads and hands each one to the listener on the main
 * thread, with the index and image type the caller gave, so the caller can tell the downloads
 * apart.
 */
public class AsyncImageLoader {
	private static final String TAG = "AsyncImageLoader";

	/** imageLoaded type of a finished download; the bitmap is then the image. */
	private static final int LOADED = 1;
	/** imageLoaded type of a failed download; the bitmap is then null. */
	private static final int FAILED = 0;

	private final ExecutorService executor;
	/**
	 * Every result goes through the main looper, so the listener always runs on the UI thread,
	 * whichever pool thread did the download.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ImageLoadedListener imageLoadedListener = null;

	public interface ImageLoadedListener {
		void imageLoaded(int type, int index, int loadingType, Bitmap bitmap);
	}

	/**
	 * threads is the number of downloads that run at once; more wait in line.
	 */
	public AsyncImageLoader(int threads) {
		// threads must be at least 1, or newFixedThreadPool throws IllegalArgumentException.
		executor = Executors.newFixedThreadPool(threads);
	}

	/**
	 * The listener in place when a download ends is the one called.
	 */
	public void setImageLoadedListener(ImageLoadedListener listener) {
		imageLoadedListener = listener;
	}

	public void download(final int index, final int imageType, final String url) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					try {
						// decodeStream returns null for data that is not an image.
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					Log.e(TAG, "download " + url + " : " + e.toString());
				}
				// The inner Runnable needs a final copy. It stays null after any download or
				// decode failure, and that becomes FAILED.
				final Bitmap result = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The listener is read only when this runs, so setting or clearing it in
						// the meantime decides who gets the result. With null, the result is
						// dropped.
						if (imageLoadedListener != null) {
							imageLoadedListener.imageLoaded(result != null ? LOADED : FAILED, index, imageType, result);
						}
					}
				});
			}
		});
	}
}
