/*
 * Tests ImageLoader with a plain ImageView behind the ImageTarget interface. The first test
 * decodes a PNG written to app files, checks that the loaded bitmap is the cached one, and checks
 * that a later load or a CacheImageView draw reuses that bitmap. The second blocks every decode on
 * a latch to count how many decodes run at the same time. Tests poll the view's drawable while
 * idling the main looper, since results arrive there.
 */
package com.evrarel.frame.http.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    /**
     * Adapts an ImageView to ImageTarget; the loaded flag only records what the loader passes to
     * setImageLoaded.
     */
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
        // Waits up to 200 × 20 ms for the drawable, idling the main looper so the loader's posted
        // result is applied.
        for (int i = 0; i < 200 && target.view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        BitmapDrawable shown = (BitmapDrawable) target.view.getDrawable();
        assertNotNull(shown);
        // The 40 × 30 size shows the ORIGINAL option keeps the source's dimensions.
        assertEquals(40, shown.getBitmap().getWidth());
        assertEquals(30, shown.getBitmap().getHeight());

        Bitmap cached = loader.getCachedBitmap(image);
        assertSame(shown.getBitmap(), cached);
        target.view.setImageDrawable(null);
        loader.load(image);
        // No looper idle follows this load, so the drawable must be set at once from the cache, as
        // the same bitmap instance.
        assertSame(cached, ((BitmapDrawable) target.view.getDrawable()).getBitmap());

        // A CacheImageView given the same image starts the load on its first draw.
        CacheImageView view = new CacheImageView(context);
        CacheImage same = new CacheImage();
        same.uri = image.uri;
        same.option = CacheImage.Options.ORIGINAL;
        view.setImage(same);
        // Drawing into a 40 × 30 canvas triggers the load for a separate CacheImage with the same
        // uri and option; it gets the same cached bitmap.
        view.draw(new Canvas(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertSame(cached, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    /** Twelve slow images loaded at once: five decode, and the other seven wait for a free slot. */
    @Test
    public void atMostFiveImagesDecodeAtOnceAndTheRestFollow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AtomicInteger running = new AtomicInteger();
        AtomicInteger most = new AtomicInteger();
        CountDownLatch release = new CountDownLatch(1);
        // Each decode records the highest in-flight count and then blocks on the latch, so a count
        // above five would show a sixth decode started.
        ImageDecoders.ImageDecoder slow = img -> {
            most.accumulateAndGet(running.incrementAndGet(), Math::max);
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            running.decrementAndGet();
            return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        };
        ArrayList<Target> targets = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            Target target = new Target(context);
            CacheImage image = new CacheImage();
            image.uri = Uri.parse("http://localhost/slow" + i + ".png");
            image.option = CacheImage.Options.ORIGINAL;
            // The slow decoder is set on the image's placeholder field.
            image.placeholder = slow;
            image.target = target;
            target.image = image;
            ImageLoader.getInstance(context).load(image);
            targets.add(target);
        }
        // Waits up to 250 × 20 ms for five decodes to block, and then 100 ms more so a sixth
        // decode would have time to start before the check.
        for (int i = 0; i < 250 && running.get() < 5; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        assertEquals(5, most.get());

        // Releasing the latch lets the five blocked decodes finish; the seven waiting loads must
        // then run, and each target ends with a bitmap.
        release.countDown();
        for (Target target : targets) {
            for (int i = 0; i < 200 && target.view.getDrawable() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(target.view.getDrawable() instanceof BitmapDrawable);
        }
    }
}
