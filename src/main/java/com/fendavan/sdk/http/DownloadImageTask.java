/*
 * Background task that loads one image URL into an ImageView, reading from the given cache when
 * caching is on and storing fresh downloads there.
 */
package com.fendavan.sdk.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.fendavan.sdk.rokomobi.Settings;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, String, Bitmap> {

	private InMemoryImageCache imageCache;
	private ImageView imageView;
	
	private String TAG =DownloadImageTask.class.getSimpleName();

	public DownloadImageTask(ImageView imageView, InMemoryImageCache imageCacher) {
		this.imageView = imageView;
		this.imageCache = imageCacher;
	}

	@Override
	protected Bitmap doInBackground(String... url) {
		Bitmap image = null;
		boolean imageSet = false;
		// The cache is used only when a cache object exists and Settings.cacheImageInMemory is on;
		// only url[0] is read, and any extra URLs are ignored.
		if (imageCache != null && Settings.cacheImageInMemory)
			if (imageCache.getFromCache(url[0]) != null) {
				image = imageCache.getFromCache(url[0]);
				imageSet = true;
			}

		if (!imageSet)
			try (InputStream is = new URL(url[0]).openStream()) {
				image = BitmapFactory.decodeStream(is);
				if (Settings.cacheImageInMemory && imageCache != null)
					imageCache.addInCache(url[0], image);
			} catch (Exception ex) {
				// Any failure leaves the result null, and a null result leaves the view unchanged.
				Log.e(TAG,"Error "+ex.getMessage());
			}
		return image;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (imageView != null && result!=null) {
			imageView.setImageBitmap(result);
		}
	}

}
