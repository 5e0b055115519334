/*
 * Starts image downloads on an executor shared by every instance, each through a DownloadImageTask
 * that uses one static in-memory cache.
 */
package com.fendavan.sdk.http;

import android.widget.ImageView;

import com.fendavan.sdk.rokomobi.Settings;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageDownloadManager {

	private Executor service;
	// AsyncTask futures are not Comparable, so a plain FIFO queue is used
	private static final BlockingQueue<Runnable> sPool = new LinkedBlockingQueue<Runnable>();

	private static InMemoryImageCache inMemoryImageCache;

	
	/**
	 * Core size 1 with an unbounded queue, so only one thread runs: further tasks wait in the
	 * queue instead of growing the pool.
	 */
	public static Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(1, 5, 60L, TimeUnit.SECONDS, sPool);

	public static void setExecutor(Executor threadPoolExecutor)
	{
		THREAD_POOL_EXECUTOR=threadPoolExecutor;
	}

	
	/**
	 * A positive maxPool replaces the shared executor with a fixed pool for all instances; zero or
	 * less keeps the current one.
	 */
	public ImageDownloadManager(int maxPool) {

		this();
		if (maxPool > 0)
			setExecutor(Executors.newFixedThreadPool(maxPool));
	}

	public ImageDownloadManager() {
		super();
		// The cache is created once, by the first instance built with caching on; otherwise tasks
		// get null and always download.
		if(Settings.cacheImageInMemory)
		{
			if (inMemoryImageCache==null)
				inMemoryImageCache = new InMemoryImageCache();
		}
	}

	public void loadImage(String url, ImageView to) {
		DownloadImageTask task = new DownloadImageTask(to, inMemoryImageCache);
		task.executeOnExecutor(THREAD_POOL_EXECUTOR, url);
	}
}
