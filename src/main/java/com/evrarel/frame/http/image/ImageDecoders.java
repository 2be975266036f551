/*
 * Decodes an image from its source URI into a bitmap sized for its target, and keeps results in
 * cache files named from the image's cache path. The decoder reads the stream twice. The first
 * pass reads only bounds, to pick a sample size from the screen and target dimensions; the second
 * reads pixels, after which EXACT images are cropped and scaled. The file store writes to the
 * first of two size-suffixed files and reads back whichever exists, the first taking precedence.
 */
package com.evrarel.frame.http.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.evrarel.frame.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageDecoders {

    public interface ImageDecoder {
        Bitmap decode(CacheImage img);
    }

    public interface ImageStore {
        boolean save(CacheImage img, Bitmap bmp) throws IOException;

        Bitmap load(CacheImage img);
    }

    public interface DrawableListener {
        boolean onDrawableReady(ImageTarget target, Drawable drawable);
    }

    public static class DefaultImageDecoder implements ImageDecoder{
        private Context context;
        private ImageStreamOpener streamOpener;
        public DefaultImageDecoder(Context context){
            this.context=context;
            if(streamOpener==null)streamOpener=new ImageStreamOpener(context);
        }

        /**
         * Only EXACT changes the bitmap. It takes a region of target size divided by scale from the
         * bottom-right corner and scales it by scale. Example: source 400x300, target 200x200
         * gives scale 0.667 and a 300x300 region at (100,0), drawn as 200x200. Other options
         * return bmp unchanged.
         */
        private Bitmap scale(CacheImage img, Bitmap bmp) {
            float srcW = bmp.getWidth(), srcH = bmp.getHeight();
            switch (img.option){
                case EXACT:
                    float scale = Math.max(img.width / srcW, img.height / srcH);
                    Matrix matrix=new Matrix();
                    matrix.setScale(scale, scale);
                    int w=(int)Math.min(img.width / scale, srcW), h=(int) Math.min(img.height / scale, srcH);
                    bmp = Bitmap.createBitmap(bmp, (int) Math.max(srcW - w, 0), (int) Math.max(srcH - h, 0), w, h, matrix, true);
                    break;
                default:break;
            }
            return bmp;
        }

        @Override
        public Bitmap decode(CacheImage img){
            if(img==null)return null;
            if(img.uri==null)throw new IllegalStateException("未设置CacheImage图片源Uri，如果使用Attach加载图片，请指定DecodeImageCallback");

            Bitmap bmp=null;
            BitmapFactory.Options opts= AppUtils.newDecodeOptions();
            InputStream in=null;
            try {
                in=streamOpener.open(img.uri, img.resId);
                // The mark covers the bytes available now so that reset can rewind after the
                // bounds pass, which fills only outWidth and outHeight and returns no bitmap.
                in.mark(in.available());
                opts.inJustDecodeBounds=true;
                opts.inPreferredConfig=img.config;
                BitmapFactory.decodeStream(in, null, opts);

                Point ss = ImageLoader.getInstance(context).getScreenSize();
                // This is the screen-based floor that keeps the decode near 1.2 screens: a
                // 4000x3000 image on a 1080x1920 screen gives floor(3000/2304)=1 and
                // floor(4000/1296)=3, so maxSample is 3.
                double sampleH = Math.floor(opts.outHeight * 1.0 / (ss.y * 1.2));
                double sampleW = Math.floor(opts.outWidth * 1.0 / (ss.x * 1.2));
                double maxSample = Math.max(sampleH, sampleW);
                switch (img.option) {
                    // The width and height options return null when the needed target dimension is
                    // not positive, before any pixels are decoded.
                    case LIMIT_WIDTH:
                        if (img.width > 0)
                            opts.inSampleSize = (int) Math.max(maxSample, Math.floor(opts.outWidth * 1.0 / img.width));
                        else return null;
                        break;
                    case LIMIT_HEIGHT:
                        if(img.height>0)
                            opts.inSampleSize = (int) Math.max(maxSample, Math.floor(opts.outHeight * 1.0 / img.height));
                        else return null;
                        break;
                    case WRAP_VIEW:
                    case EXACT:
                        if (img.width > 0 && img.height > 0) {
                            // Taking the smaller ratio keeps both sides at least target size;
                            // continuing the example with a 200x200 target, min(15,20)=15 beats 3,
                            // and the decoder rounds 15 down to the power of two 8.
                            opts.inSampleSize = (int) Math.max(maxSample, Math.min(Math.floor(opts.outHeight * 1.0 / img.height),
                                    Math.floor(opts.outWidth * 1.0 / img.width)));
                        }else return null;
                        break;
                    // Other options leave inSampleSize as AppUtils.newDecodeOptions set it and
                    // ignore maxSample.
                    default:
                        break;
                }
                try {
                    // Rewinds to the mark so the full decode starts from the first byte; a failed
                    // reset is ignored.
                    in.reset();
                } catch (Exception e) {
                }
                opts.inJustDecodeBounds = false;
                Bitmap scaled=BitmapFactory.decodeStream(in, null, opts);
                bmp = scale(img,scaled);
                // The unscaled decode is recycled only when scale returned a new bitmap; for other
                // options both names refer to the same object.
                if(scaled!=bmp)scaled.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            return bmp;
        }
    }


    public static class FileImageStore implements ImageStore{
        private Context context;
        public FileImageStore(Context context){
            this.context=context;
        }

        @Override
        public boolean save(CacheImage img, Bitmap bmp) throws IOException {
            // Only the first file is written, and true is returned even when the files could not
            // be resolved.
            File[] fs = getCacheFiles(img);
            if(fs!=null){
                ImageFiles.saveBitmap(fs[0], bmp);
            }
            return true;
        }

        /**
         * Both paths share the cache path and differ only in the suffixes from
         * computeSizeSuffixes; any exception makes the result null, which both callers treat as no
         * files.
         */
        public File[] getCacheFiles(CacheImage img) {
            File[] rs = null;
            try {
                rs = new File[2];
                String[] suffixes = img.computeSizeSuffixes(context);
                rs[0] = ImageFiles.getCacheFile(context, img.getCachePath() + suffixes[0]);
                rs[1] = ImageFiles.getCacheFile(context, img.getCachePath() + suffixes[1]);
            } catch (Exception e) {
                rs = null;
            }
            return rs;
        }

        @Override
        public Bitmap load(CacheImage img) {
            File[] fs = this.getCacheFiles(img);
            Bitmap bmp = null;
            if (fs != null) {
                // The first suffix's file wins; the second is read only when the first is missing.
                if (fs[0].exists()) {
                    bmp = ImageFiles.decodeFile(fs[0]);
                } else if (fs[1].exists()) {
                    bmp = ImageFiles.decodeFile(fs[1]);
                }
            }
            return bmp;
        }
    }

}
