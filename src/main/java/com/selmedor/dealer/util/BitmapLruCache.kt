package com.selmedor.dealer.util

import android.graphics.Bitmap
import android.util.LruCache

import com.android.volley.toolbox.ImageLoader

class BitmapLruCache(maxSize: Int) : LruCache<String, Bitmap>(maxSize), ImageLoader.ImageCache {
    override fun sizeOf(key: String?, value: Bitmap?): Int {
        // Size in bytes, e.g. 400 row bytes × 100 rows = 40,000, so maxSize is a byte budget.
        return value!!.rowBytes * value.height
    }

    // Returns null on a cache miss so the loader fetches the image
    override fun getBitmap(url: String): Bitmap? {
        return get(url)
    }

    override fun putBitmap(url: String, bitmap: Bitmap) {
        put(url, bitmap)
    }

}
