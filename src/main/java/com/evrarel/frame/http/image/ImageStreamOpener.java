/*
 * Reads an image source named by a Uri into memory and returns a stream over those bytes, choosing
 * the reader by the scheme Scheme.parse finds in the Uri's text. Network, file, content, asset and
 * raw-resource sources are copied whole into a byte array, and their own stream is then closed.
 * Package and apk sources skip the copy, since iconBytes already renders the app icon to PNG
 * bytes. The Context given to the constructor supplies the content resolver, assets, resources and
 * package manager.
 */
package com.evrarel.frame.http.image;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens the bytes of an image source by its scheme. The stream is held in memory, so the
 * decoder's mark and reset between its two passes always work. An app icon (package:// or
 * apk://) comes as PNG bytes.
 */
public class ImageStreamOpener {
    private final Context context;

    public ImageStreamOpener(Context context) {
        this.context = context;
    }

    /**
     * resId is read only for a drawable source whose text after the prefix is empty; otherwise
     * that text must be a decimal resource id, or Integer.parseInt throws NumberFormatException.
     */
    public InputStream open(Uri uri, int resId) throws IOException {
        String text = uri.toString();
        Scheme scheme = Scheme.parse(text);
        InputStream in;
        switch (scheme) {
            case HTTP:
            case HTTPS:
                URLConnection conn = new URL(text).openConnection();
                // Twenty seconds each to connect and to read, so a stalled server ends in an
                // exception instead of a hang.
                conn.setConnectTimeout(20 * 1000);
                conn.setReadTimeout(20 * 1000);
                in = conn.getInputStream();
                break;
            case FILE:
                in = new FileInputStream(scheme.stripPrefix(text));
                break;
            case CONTENT:
                in = context.getContentResolver().openInputStream(uri);
                break;
            case ASSETS:
                in = context.getAssets().open(scheme.stripPrefix(text));
                break;
            case DRAWABLE:
                String id = scheme.stripPrefix(text);
                in = context.getResources().openRawResource(id.isEmpty() ? resId : Integer.parseInt(id));
                break;
            case PACKAGE:
            case APK:
                // Returns at once: the icon bytes are already in memory, and no source stream was
                // opened that would need closing.
                return new ByteArrayInputStream(iconBytes(scheme, scheme.stripPrefix(text)));
            default:
                throw new IOException("unsupported image source " + text);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return new ByteArrayInputStream(out.toByteArray());
        } finally {
            in.close();
        }
    }

    private byte[] iconBytes(Scheme scheme, String name) throws IOException {
        PackageManager pm = context.getPackageManager();
        Drawable icon;
        try {
            if (scheme == Scheme.PACKAGE) {
                icon = pm.getApplicationIcon(name);
            } else {
                PackageInfo info = pm.getPackageArchiveInfo(name, 0);
                if (info == null) throw new IOException("not an apk: " + name);
                info.applicationInfo.sourceDir = name;
                info.applicationInfo.publicSourceDir = name;
                icon = info.applicationInfo.loadIcon(pm);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException(e);
        }
        // An icon with no intrinsic size reports -1, and createBitmap refuses sizes under 1, so
        // each side is kept at one pixel or more.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
        icon.draw(new Canvas(bmp));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        bmp.recycle();
        return out.toByteArray();
    }
}
