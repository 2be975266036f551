package com.evrarel.frame.http.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    static class Target implements ImageTarget {
        final ImageView view;
        CacheImage image;
        boolean loaded;

        Target(Context context) {
            view = new ImageView(context);
        }

        @Override public Context getAppContext() { return view.getContext().getApplicationContext(); }
        @Override public ImageView getView() { return view; }
        @Override public CacheImage getImage() { return image; }
        @Override public boolean isLoaded() { return loaded; }
        @Override public void setImageLoaded(boolean loaded) { this.loaded = loaded; }
    }

    @Test
    public void loadsFileImageIntoTargetAndCachesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "red.png");
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Target target = new Target(context);
        CacheImage image = new CacheImage();
        image.uri = Uri.fromFile(file);
        image.option = CacheImage.Options.ORIGINAL;
        image.target = target;
        target.image = image;

        ImageLoader loader = ImageLoader.getInstance(context);
        loader.load(image);
        for (int i = 0; i < 200 && target.view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        BitmapDrawable shown = (BitmapDrawable) target.view.getDrawable();
        assertNotNull(shown);
        assertEquals(40, shown.getBitmap().getWidth());
        assertEquals(30, shown.getBitmap().getHeight());

        Bitmap cached = loader.getCachedBitmap(image);
        assertSame(shown.getBitmap(), cached);
        target.view.setImageDrawable(null);
        loader.load(image);
        assertSame(cached, ((BitmapDrawable) target.view.getDrawable()).getBitmap());
    }
}
