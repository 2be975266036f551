/*
 * The home-screen face of a folder, rebuilt from its FolderInfo each time the info notifies its
 * listeners. On each change the preview is a new drawable made from up to four icons, drawn as a 2
 * x 2 grid on a translucent round plate.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrarel.anolelauncher.R;

import java.util.ArrayList;

/**
 * A folder on the home screen: a preview of its first four icons and its title. A tap opens
 * the folder.
 */
public class FolderIcon extends LinearLayout implements FolderInfo.FolderListener {
    private FolderInfo info;
    private ImageView preview;
    private TextView title;

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static FolderIcon fromXml(int resId, Launcher launcher, ViewGroup parent, FolderInfo info, IconCache iconCache) {
        FolderIcon icon = (FolderIcon) LayoutInflater.from(launcher).inflate(resId, parent, false);
        icon.preview = (ImageView) icon.findViewById(R.id.folder_icon_preview);
        icon.title = (TextView) icon.findViewById(R.id.folder_icon_name);
        icon.info = info;
        // The info is the tag, so whoever handles the click can read it from the view.
        icon.setTag(info);
        icon.setOnClickListener(launcher);
        // Listening before the first draw means every later change refreshes the title and the
        // preview.
        info.addListener(icon);
        icon.onItemsChanged();
        return icon;
    }

    public FolderInfo getFolderInfo() {
        return info;
    }

    @Override
    public void onItemsChanged() {
        title.setText(info.title);
        setContentDescription(info.title);
        ArrayList<Bitmap> icons = new ArrayList<>();
        for (ShortcutInfo item : info.contents) {
            if (icons.size() == 4) {
                break;
            }
            // Items without a bitmap are skipped and do not count, so the preview shows the first
            // four items that have icons.
            if (item.iconBitmap != null) {
                icons.add(item.iconBitmap);
            }
        }
        preview.setImageDrawable(new PreviewDrawable(icons));
    }

    /** Up to four icons in a 2 x 2 grid on a round plate. */
    private static class PreviewDrawable extends Drawable {
        private final ArrayList<Bitmap> icons;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final Rect dst = new Rect();
        private int alpha = 255;

        PreviewDrawable(ArrayList<Bitmap> icons) {
            this.icons = icons;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            paint.setColor(0x66FFFFFF);
            // The plate scales its own 0x66 alpha by the drawable's alpha: at alpha 128 it draws
            // with 0x66 * 128 / 255 = 51.
            paint.setAlpha(0x66 * alpha / 255);
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, paint);
            paint.setAlpha(alpha);
            // Each cell is 30% of the shorter side, and the two-cell grid is centred: in 100 x 100
            // bounds the cell is 30 and the grid spans 20 to 80.
            int cell = Math.min(b.width(), b.height()) * 3 / 10;
            int left = b.centerX() - cell;
            int top = b.centerY() - cell;
            for (int i = 0; i < icons.size(); i++) {
                // Even indexes go left and odd ones right; 0 and 1 fill the top row, 2 and 3 the
                // bottom row.
                int x = left + (i % 2) * cell;
                int y = top + (i / 2) * cell;
                dst.set(x, y, x + cell, y + cell);
                canvas.drawBitmap(icons.get(i), null, dst, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // The filter is set on the single paint, so it tints both the plate and the icons.
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
