/*
 * Shows a CacheImage and starts its load from the first draw after setImage, not from setImage
 * itself. setImage links the image back to this view, clears the loaded flag and asks for a
 * redraw. onDraw calls drawImage, which copies the canvas size into the image for options that
 * depend on it, passes the image to the ImageLoader singleton and sets the flag so later draws
 * skip the load. The static helpers take an ImageTarget, so another target type can reuse them.
 */
package com.evrarel.frame.http.image;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evrarel.frame.util.DebugLog;

@SuppressWarnings({"unused", "WeakerAccess"})
public class CacheImageView extends ImageView implements ImageTarget {
    private CacheImage image;
    private boolean loaded;

    public CacheImageView(Context context) {
        super(context);
    }

    public CacheImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CacheImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void loadImage(ImageTarget target) {
        ImageLoader.getInstance(target.getAppContext()).load(target.getImage());
    }

    public static void drawImage(ImageTarget target, Canvas canvas) {
        // Nothing happens until an image is set, and the loaded flag limits the load to one per
        // setImage call.
        if (target.getImage() != null && !target.isLoaded()) {

            // EXACT and ORIGINAL keep their own size; the other three take the canvas size, for
            // example 300 by 200 pixels, before the load starts.
            switch (target.getImage().option) {
                case EXACT:
                case ORIGINAL:
                    break;
                case LIMIT_WIDTH:
                case LIMIT_HEIGHT:
                case WRAP_VIEW:
                    target.getImage().setWidth(canvas.getWidth()).setHeight(canvas.getHeight());
                    break;
                default:
                    break;
            }

            ImageLoader.getInstance(target.getAppContext()).load(target.getImage());

            DebugLog.error(target.getImage().toString());

            target.setImageLoaded(true);
        }
    }


    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public Context getAppContext() {
        // The loader gets the application context, not the context the view was created with.
        return super.getContext().getApplicationContext();
    }

    @Override
    public CacheImage getImage() {
        return image;
    }

    /** Shows the image: the view becomes its target, and the next draw starts the load. */
    public void setImage(CacheImage image) {
        // image must not be null; the back reference lets the image find its target view.
        image.target = this;
        this.image = image;
        setImageLoaded(false);
        invalidate();
    }

    @Override
    public ImageView getView() {
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawImage(this, canvas);

        // If the base ImageView drawing throws a RuntimeException, the load is requested again,
        // and any failure of that second request is ignored.
        try {
            super.onDraw(canvas);
        } catch (RuntimeException ignored) {
            try {
                loadImage(this);
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void setImageLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
