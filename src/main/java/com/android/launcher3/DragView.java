package com.android.launcher3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * The picture of the dragged item that follows the finger in the drag layer. setColor tints it
 * (a target's highlight); 0 clears the tint.
 */
public class DragView extends ImageView {
    public DragView(Context context, Bitmap bitmap) {
        super(context);
        setImageBitmap(bitmap);
    }

    public void setColor(int color) {
        if (color == 0) {
            clearColorFilter();
        } else {
            setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /** Puts the view so that its top left corner is at (x, y) of the drag layer. */
    public void move(int x, int y) {
        setTranslationX(x);
        setTranslationY(y);
    }
}
