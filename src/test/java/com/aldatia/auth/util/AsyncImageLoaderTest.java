package com.aldatia.auth.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.aldatia.gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderTest {

	/** The tool list counts finished tab images by type 1 and files each under its index and image type. */
	@Test
	public void downloadsReachTheListenerOnTheMainThreadWithTheirIndexAndType() throws Exception {
		GameServer.start();
		GameServer.file("/authui/tab1.png", GameServer.png(0x3366CC));
		final List<Object[]> loaded = new ArrayList<Object[]>();
		AsyncImageLoader loader = new AsyncImageLoader(10);
		loader.setImageLoadedListener(new AsyncImageLoader.ImageLoadedListener() {
			@Override
			public void imageLoaded(int type, int index, int loadingType, Bitmap bitmap) {
				loaded.add(new Object[] { type, index, loadingType, bitmap, Thread.currentThread() });
			}
		});
		loader.download(2, 1, "http://image.gameplatform.example/authui/tab1.png");
		loader.download(3, 0, "http://image.gameplatform.example/authui/missing.png");

		long deadline = System.currentTimeMillis() + 10000;
		while (loaded.size() < 2 && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, loaded.size());
		for (Object[] event : loaded) {
			assertSame(Looper.getMainLooper().getThread(), event[4]);
			if ((Integer) event[1] == 2) {
				assertEquals(1, event[0]);
				assertEquals(1, event[2]);
				assertTrue(((Bitmap) event[3]).getWidth() > 0);
			} else {
				assertEquals(3, event[1]);
				assertEquals(0, event[0]);
				assertEquals(0, event[2]);
				assertNull(event[3]);
			}
		}
	}
}
