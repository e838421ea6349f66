/*
 * Downloads an image from the first URL given and shows it in the ImageView passed to the
 * constructor. doInBackground opens the URL stream and decodes a bitmap, logging any IOException
 * and returning null. onPostExecute then sets the result on the view.
 */
package com.aldatia.vip_three;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class NPVIPDownLoadImageTask extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;

    public NPVIPDownLoadImageTask(ImageView bmImage) {
        this.bmImage = bmImage;
    }

    protected Bitmap doInBackground(String... urls) {
        String urldisplay = urls[0];
        Bitmap mIcon11 = null;
        try {
            InputStream in = new URL(urldisplay).openStream();
            mIcon11 = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e("NPFive", "" + e.getMessage());
        }
        return mIcon11;
    }

    /**
     * Runs on the UI thread and makes the view visible even when the download failed and result is
     * null.
     */
    protected void onPostExecute(Bitmap result) {
        bmImage.setImageBitmap(result);
        bmImage.setVisibility(View.VISIBLE);
    }
}
