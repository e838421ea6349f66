/*
 * Downloads one image on a background thread and shows it in the view given at construction;
 * doInBackground reads only the first URL argument.
 */
package com.aldatia.niceplayfivestarrate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class NPFiveStarDownLoadImageTask extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;

    public NPFiveStarDownLoadImageTask(ImageView bmImage) {
        this.bmImage = bmImage;
    }

    protected Bitmap doInBackground(String... urls) {
        String urldisplay = urls[0];
        Bitmap mIcon11 = null;
        try {
            InputStream in = new URL(urldisplay).openStream();
            // On an IOException, or when the data cannot be decoded, the bitmap stays null, so
            // onPostExecute clears the view's image but still makes the view visible.
            mIcon11 = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e("NPFive", "" + e.getMessage());
        }

        return mIcon11;
    }

    protected void onPostExecute(Bitmap result) {
        bmImage.setImageBitmap(result);
        bmImage.setVisibility(View.VISIBLE);
    }

}
