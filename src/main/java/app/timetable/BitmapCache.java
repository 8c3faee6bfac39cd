/*
 * Bitmap LRU cache that weighs each entry by its pixel-buffer bytes divided by 1024, so the 16384
 * limit counts KiB.
 */
package app.timetable;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public final class BitmapCache extends LruCache {
	
	@Override
	protected final int sizeOf(final Object key, final Object value) {
	    final android.graphics.Bitmap b = (android.graphics.Bitmap) value;
	    return (b.getRowBytes() * b.getHeight()) / 1024;
	}

	BitmapCache() {
		super(16384);
	}

}
