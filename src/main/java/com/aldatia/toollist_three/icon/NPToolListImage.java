/*
 * Produces tool-list bitmaps for the values of ListImage. The close button is decoded from a
 * drawable resource looked up by name. Every other value is Base64-decoded from a static string
 * and then decoded with reduced-memory options, and any failure on that path returns null.
 */
package com.aldatia.toollist_three.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.aldatia.auth.util.NPUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

public class NPToolListImage {
	/**
	 * Resource name passed to NPUtil.getIDFromDrawable for the close button; the other strings are
	 * read as Base64 image data.
	 */
	private static String bananaclosebtn = "button_banana_close";
	private static String bananaopenbtn = "";
	private  static String lastimg = "";
	private static String reddotimg = "";
	private static String Connectionerror = "";

    public enum ListImage {
		bananaclosebtn, bananaopenbtn, lastimg, reddotimg, Connectionerror
	};

    @SuppressWarnings("deprecation")
	public static Bitmap GetImage(Context context, ListImage imageindex) {
		byte[] imagebyte;
		switch (imageindex) {
		case bananaclosebtn:
			return BitmapFactory.decodeResource(context.getResources(),NPUtil.getIDFromDrawable(context , bananaclosebtn), null);
		case bananaopenbtn:
			// Inside the cases, the bare names resolve to the static String fields, not to the
			// enum constants used as case labels.
			imagebyte = Base64.decode(bananaopenbtn, Base64.DEFAULT);
			break;
		case lastimg:
			imagebyte = Base64.decode(lastimg, Base64.DEFAULT);
			break;
		case Connectionerror:
			imagebyte = Base64.decode(Connectionerror, Base64.DEFAULT);
			break;
		case reddotimg:
			imagebyte = Base64.decode(reddotimg, Base64.DEFAULT);
			break;
		default:
			imagebyte = null;
			break;
		}

		// 創建流
		try {
			System.gc();
			InputStream ins = new ByteArrayInputStream(imagebyte);
			BitmapFactory.Options bmpop = getBitmapOptions();
			Field inNateveAllocField;
			try {
				// inNativeAlloc is set by reflection and skipped without error where the field is
				// absent, so decoding goes on with the plain options.
				inNateveAllocField = BitmapFactory.Options.class
						.getField("inNativeAlloc");
				inNateveAllocField.setBoolean(bmpop, true);
			} catch (IllegalArgumentException | SecurityException
					| IllegalAccessException | NoSuchFieldException e) {
				// the field does not exist on every platform version
			}
			return BitmapFactory.decodeStream(ins, null, bmpop);
		} catch (Exception e) {
			// Any failure, including null bytes reaching the ByteArrayInputStream, ends here, so
			// callers must handle a null bitmap.
			return null;
		}
	}

	private static BitmapFactory.Options getBitmapOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// Sampling by 2 halves each side, so a 200x100 source decodes to 100x50; RGB_565 stores 2
		// bytes per pixel with no alpha.
		options.inSampleSize = 2;
		return options;
	}
}
