/*
 * Resolves cache files and moves bitmaps between memory and disk: files go under the external
 * cache directory when it can be used, bitmaps are compressed on save and decoded on load, and
 * logScale maps a percentage to a step count.
 */
package com.evrarel.frame.http.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.evrarel.frame.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFiles {

    public static final String cacheDir = AppUtils.cacheDir;

    public static File getCacheFile(Context ctx, String file) {
        File dir = null;
        // External storage is used when it is mounted or built in; if getExternalCacheDir still
        // returns null, the internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            dir = ctx.getExternalCacheDir();
        }
        if(dir==null)dir=ctx.getCacheDir();
        return new File(dir, file);
    }

    public  static final void saveBitmap(File fout,Bitmap bm) throws IOException{
        saveBitmapQuality(fout,bm,60);
    }

    public static final void saveBitmapQuality(File fout,Bitmap bm,int quality) throws IOException{
        FileOutputStream out=null;
        try {
            File parent=fout.getParentFile();
            if(!parent.exists())parent.mkdirs();
            fout.createNewFile();
            out = new FileOutputStream(fout);
            // Opaque bitmaps are saved as JPEG at the given quality and bitmaps with alpha as PNG,
            // where the quality value has no effect, so transparency is kept.
            if(!bm.hasAlpha()){
                bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }else{
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (FileNotFoundException e) {
            // A file that cannot be opened is reported to the caller.
            throw e;
        }
        if(out!=null){
            try {
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static final Bitmap decodeFile(File f){
        Bitmap b = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            // Any failure, including a missing file, yields null, and the stream is closed in
            // either case.
            b =  BitmapFactory.decodeStream(fis);
        } catch (Exception e) {
        }
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return b;
    }


    public static double logScale(double scaleFactor) {
        // Below 100 the mapping is linear at 15 units per step, so 85 gives -15/15 - 1 = -2; from
        // 100 up it is a logarithm to base 1.15, so 115 gives 1 and 132.25 gives 2.
        if (scaleFactor < 100.0) {
            scaleFactor = (scaleFactor - 100.0) / 15.0 - 1.0;

        } else {
            double rounded = (int) (Math.log(scaleFactor / 100.0)
                    / Math.log(1.15) + 0.5);
            scaleFactor = Math.log(scaleFactor / 100.0) / Math.log(1.15);
        }
        return scaleFactor;
    }



}
