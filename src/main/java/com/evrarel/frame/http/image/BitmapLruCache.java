/*
 * Holds decoded bitmaps in an LRU cache whose capacity is counted in bytes, and recycles each
 * bitmap that leaves the cache unless it is being replaced by the same instance.
 */
package com.evrarel.frame.http.image;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

public class BitmapLruCache extends LruCache {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }


    protected int bitmapSize(Object key, Bitmap bitmap){
        if(bitmap==null || bitmap.isRecycled()) return super.sizeOf(key, bitmap);

        // From API 19 the allocated byte count is used; older releases use row bytes times height,
        // so a 100x50 ARGB_8888 bitmap counts 400*50 = 20000.
        int bmpSize = Build.VERSION.SDK_INT>=19? bitmap.getByteCount() : bitmap.getRowBytes() * bitmap.getHeight();
        return bmpSize;
    }

    protected void recycleEvicted(boolean evicted, Object key, Bitmap oldValue, Bitmap newValue){
        if(oldValue!=null && oldValue != newValue && !oldValue.isRecycled())oldValue.recycle();
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        recycleEvicted(evicted, key, (Bitmap)oldValue, (Bitmap)newValue);
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return bitmapSize(key,(Bitmap)value);
    }
}
