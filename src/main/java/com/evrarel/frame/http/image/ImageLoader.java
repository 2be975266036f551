/*
 * Loads images into views through one shared loader. A request is shown straight from the memory
 * cache when possible; otherwise it is queued, and a worker task decodes it off the main thread.
 * Each task stores its bitmap in the memory cache and posts the request to the main-thread
 * handler. The handler shows whatever the cache now holds if the view still wants that image, then
 * starts the next queued request. New tasks start only while fewer than maxConcurrent are counted
 * as running.
 */
package com.evrarel.frame.http.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import com.evrarel.frame.util.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ImageLoader {

    /**
     * The size is in bytes because the cache measures bitmaps by byte count, so a 192 MB heap
     * gives a 32 MB cache.
     */
    private BitmapLruCache cache=new BitmapLruCache(((int) Runtime.getRuntime().maxMemory())/6);
    private ArrayList<CacheImage> queue =new ArrayList<CacheImage>();
    private ArrayList<CacheImage> pendingImages =new ArrayList<CacheImage>();

    private int maxConcurrent = 5;
    /**
     * False means newest first: new requests go to the head of the queue, and the memory cache is
     * checked before queueing.
     */
    private boolean fifo=false;
    private int loadingCount = 0;
    private Point screenSize=new Point(0,0);

    private Context context;
    private ExecutorService executor;
    private MainHandler mainHandler;
    private ImageDecoders.ImageDecoder decoder;
    private ImageDecoders.ImageStore diskStore;


    private class LoadTask implements Runnable{

        private CacheImage image;


        LoadTask(CacheImage image){
            this.image=image;
        }

        private Bitmap decode(){
            if(image==null)return null;

            ImageTarget target=image.target;
            // A request that its target has replaced in the meantime is dropped without decoding.
            if(image.target.getImage()!=image)return null;

            boolean success=true;
            boolean fromCache=false;
            Bitmap bitmap=null;

            // The memory cache key is the cache path plus the first size suffix, the same key
            // getCachedBitmap builds, so onLoaded finds what this task stores.
            String cachePath=image.getCachePath()+image.computeSizeSuffixes(context)[0];

            bitmap=getBitmapByKey(cachePath);
            if(bitmap!=null)fromCache=true;

            // For keepRatio requests only, a listener and then the disk store may supply the
            // bitmap.
            if(bitmap==null && image.keepRatio){
                if(image.listener!=null)bitmap= image.listener.load(image);
                if(bitmap==null)bitmap= diskStore.load(image);
            }

            if(bitmap==null){
                try {
                    if(image.placeholder!=null){
                        bitmap=image.placeholder.decode(image);
                        if(bitmap==null)bitmap= decoder.decode(image);
                    }else{
                        bitmap= decoder.decode(image);
                    }
                } catch (Exception e) {
                    success=false;
                }
            }else{
                // already cached, nothing new to store on disk
                success=false;
            }

            // Bitmaps from the listener or the disk also enter the memory cache, but only a fresh
            // decode is returned, so deliver writes to disk only for newly decoded images.
            if(bitmap!=null){
                if(!fromCache){
                    putBitmap(cachePath,bitmap);
                }
                bitmap=success?bitmap:null;
            }
            return bitmap;
        }

        private void deliver(Bitmap bitmap){
            if(bitmap!=null && image.keepRatio){
                try {
                    // The listener can take over saving by returning true; otherwise the disk
                    // store saves the bitmap, and save errors are ignored.
                    if (!(image.listener!=null && image.listener.save(image, bitmap)))
                        diskStore.save(image, bitmap);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void run() {
            Bitmap bitmap=decode();
            // The request is posted back before the disk write, so display does not wait for it;
            // the write follows a 500 ms pause.
            mainHandler.sendMessage(mainHandler.obtainMessage(0,image));
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            deliver(bitmap);
        }
    }


    private class MainHandler extends Handler {

        MainHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each handled message matches one task started by loadNext, and starting the next
            // request here keeps the queue draining.
            loadingCount--;
            CacheImage image=(CacheImage)msg.obj;
            onLoaded(image);
            loadNext();
        }
    }

    private static ImageLoader instance;

    public static ImageLoader getInstance(Context ctx) {
        if (instance == null)instance = new ImageLoader(ctx.getApplicationContext());
        return instance;
    }

    public Point getScreenSize(){
        return screenSize;
    }

    private ImageLoader() {}

    private ImageLoader(Context ctx) {
        this.context = ctx;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenSize = AppUtils.getScreenSize(wm);

        this.executor = ThreadPools.newPool();
        this.mainHandler = new MainHandler(context.getMainLooper());
        this.decoder=new ImageDecoders.DefaultImageDecoder(context);
        this.diskStore=new ImageDecoders.FileImageStore(context);
    }


    private void showBitmap(CacheImage image,Bitmap bitmap){
        setDrawable(image,new BitmapDrawable(context.getResources(), bitmap));
    }

    private void setDrawable(CacheImage image,Drawable drawable){
        // A loader listener that returns true has handled the drawable itself; otherwise the
        // drawable is set on the view.
        if(image.loader ==null || !image.loader.onDrawableReady(image.target, drawable)){
            image.target.getView().setImageDrawable(drawable);
        }
    }


    private void loadNext(){
        // Each call starts one request; further requests start as earlier tasks finish and the
        // handler calls again.
        if(loadingCount<maxConcurrent && queue.size()>0){
            CacheImage image=queue.get(0);
            // Counted here on the main thread, and balanced by the decrement in MainHandler once
            // the result message is handled.
            loadingCount++;
            executor.execute(new LoadTask(image));
            queue.remove(image);
        }
    }

    private void onLoaded(CacheImage image){
        ImageTarget target=image.target;
        // The bitmap is read from the memory cache, not from the message, and is shown only if the
        // target still points at this request; on null, the request's own drawable is shown.
        Bitmap bitmap=getCachedBitmap(image);
        if(image==target.getImage()){
            if(bitmap!=null){
                showBitmap(image,bitmap);
            }else{
                setDrawable(image,image.drawable);
            }
        }
    }


    public Bitmap getCachedBitmap(CacheImage image){
        String[] suffixes=image.computeSizeSuffixes(context);
        String suffix=suffixes[0];
        String cachePath=image.getCachePath()+suffix;

        return (Bitmap) cache.get(cachePath);
    }


    public Bitmap getBitmapByKey(String cachePath){
        return (Bitmap) cache.get(cachePath);
    }

    public void putBitmap(String cachePath, Bitmap bitmap){
        // Storing the same instance again is skipped; otherwise removing first makes the cache
        // recycle the old bitmap under this key before the new one goes in.
        Bitmap cached = (Bitmap) cache.get(cachePath);
        if(cached==bitmap)return;
        cache.remove(cachePath);
        cache.put(cachePath,bitmap);
    }


    public void load(CacheImage image) {
        ImageTarget target=image.target;
        if (!fifo) {
            Bitmap bitmap = getCachedBitmap(image);
            if (bitmap != null) {
                showBitmap(image,bitmap);
                return;
            }
        }

        setDrawable(image,image.drawable);

        if (fifo) {
            queue.add(image);
        } else {
            queue.add(0, image);
        }
        loadNext();
    }

}
