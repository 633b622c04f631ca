/*
 * Holds one process-wide Volley RequestQueue and an ImageLoader backed by a bitmap memory cache
 * over that queue. init builds both eagerly and replaces any earlier ones, while the getters
 * create them lazily on first use, synchronized on the class.
 */
package com.selmedor.dealer.network;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.selmedor.dealer.util.BitmapLruCache;

public class VolleyHelper {
	
	private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;
    
    
    private VolleyHelper()
    {
    	
    }
    
    public static void init(Context context)
    {
    	mRequestQueue = Volley.newRequestQueue(context);
    	
    	// With a 64 MB memory class the cache gets 1024*1024*64/8 = 8,388,608 bytes.
    	int memClass = ((ActivityManager) context.getSystemService(
    	        Context.ACTIVITY_SERVICE)).getMemoryClass();

    	// Use 1/8th of the available memory for this memory cache.
    	int cacheSize = 1024 * 1024 * memClass / 8;
    	
    	mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(cacheSize));
    }

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            // Uses the application context so the queue does not hold on to the caller's context.
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return mRequestQueue;
    }
    
    public static synchronized ImageLoader getImageLoader(Context context) {
        if (mImageLoader == null) {
        	
        	int memClass = ((ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE)).getMemoryClass();

            	// Use 1/8th of the available memory for this memory cache.
            	int cacheSize = 1024 * 1024 * memClass / 8;
        	
        	// The loader shares the same queue, creating it first if needed.
        	mImageLoader = new ImageLoader(getRequestQueue(context.getApplicationContext()), new BitmapLruCache(cacheSize));
        }
        return mImageLoader;
    }
}
