package com.android.launcher3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * An app's icon with its title below, on the home screen, in a folder or in the drawer. Its tag
 * is the item.
 */
public class BubbleTextView extends TextView {
    private int iconSizePx;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Icon size in pixels and title size in sp; 0 keeps the current one. */
    public void setIconAndTextSize(int iconSizePx, float textSizeSp) {
        if (iconSizePx > 0) {
            this.iconSizePx = iconSizePx;
        }
        if (textSizeSp > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        }
    }

    public void applyFromShortcutInfo(ShortcutInfo info) {
        apply(info.iconBitmap, info.title, info);
    }

    public void applyFromApplicationInfo(AppInfo info) {
        apply(info.iconBitmap, info.title, info);
    }

    private void apply(Bitmap icon, CharSequence title, ItemInfo info) {
        setIcon(icon == null ? null : new BitmapDrawable(getResources(), icon));
        setText(title);
        setContentDescription(title);
        setTag(info);
    }

    public void setIcon(Drawable icon) {
        if (icon != null) {
            int size = iconSizePx > 0 ? iconSizePx : icon.getIntrinsicWidth();
            icon.setBounds(0, 0, size, size);
        }
        setCompoundDrawables(null, icon, null, null);
    }

    public Drawable getIcon() {
        return getCompoundDrawables()[1];
    }
}
