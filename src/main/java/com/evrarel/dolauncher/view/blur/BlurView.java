package com.evrarel.dolauncher.view.blur;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wallpaper, blurred, behind the left screen, the drawer and edit mode. The blur comes
 * from drawing a small copy of the wallpaper stretched back to full size. setBitmapAlpha fades
 * it in and out; refresh() takes a changed wallpaper.
 */
public class BlurView extends View {
    private static final int SCALE = 16;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();
    private Bitmap blurred;
    private boolean blurEnabled = true;

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurEnabled(boolean enabled) {
        blurEnabled = enabled;
        invalidate();
    }

    public void setBitmapAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidate();
    }

    /** Takes the current wallpaper again. */
    public void refresh() {
        blurred = null;
        invalidate();
    }

    private Bitmap blurredWallpaper() {
        if (blurred == null && getWidth() > 0 && getHeight() > 0) {
            Drawable wallpaper;
            try {
                wallpaper = WallpaperManager.getInstance(getContext()).getDrawable();
            } catch (RuntimeException | LinkageError e) {
                // No wallpaper to blur when the wallpaper service can't be reached.
                wallpaper = null;
            }
            if (wallpaper == null) {
                return null;
            }
            blurred = Bitmap.createBitmap(Math.max(1, getWidth() / SCALE), Math.max(1, getHeight() / SCALE), Bitmap.Config.ARGB_8888);
            wallpaper.setBounds(0, 0, blurred.getWidth(), blurred.getHeight());
            wallpaper.draw(new Canvas(blurred));
        }
        return blurred;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        blurred = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = blurEnabled ? blurredWallpaper() : null;
        if (bitmap != null) {
            dst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, null, dst, paint);
        }
    }
}
