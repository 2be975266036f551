/*
 * Describes one image request: its source URI, a sizing option with a target width and height, and
 * the listener, decoder and target objects that other classes in the package fill in and read. The
 * cache location is derived from the URI: getCachePath joins a category from Scheme with a hash
 * key from getKey. computeSizeSuffixes turns the option and the size in dp into two suffixes. The
 * size setters return this, so drawImage in CacheImageView can chain them.
 */
package com.evrarel.frame.http.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.evrarel.crypto.HashUtils;
import com.evrarel.frame.http.image.ImageDecoders.DrawableListener;
import com.evrarel.frame.http.image.ImageDecoders.ImageDecoder;
import com.evrarel.frame.http.image.ImageDecoders.ImageStore;
import com.evrarel.frame.util.AppUtils;
import com.evrarel.frame.util.CacheKeyBuilder;

import java.io.File;

@SuppressWarnings({"unused", "WeakerAccess"})
public class CacheImage {
    // In CacheImageView.drawImage, WRAP_VIEW, LIMIT_WIDTH and LIMIT_HEIGHT take their size from
    // the canvas, while EXACT and ORIGINAL keep the size already set.
    public enum Options {
        WRAP_VIEW(0), LIMIT_WIDTH(1), LIMIT_HEIGHT(2), EXACT(3), ORIGINAL(4);
        private int op;
        Options(int op) {
            this.op = op;
        }
    };

    protected Uri uri;
    protected Bitmap.Config config;
    protected Drawable drawable;
    protected int resId;
    protected boolean keepRatio;
    protected ImageStore listener;
    protected DrawableListener loader;
    protected ImageDecoder placeholder;
    protected Options option;
    protected int width;
    protected int height;
    protected ImageTarget target;
    private String cachePath;
    private String extra;

    protected CacheImage setWidth(int width) {
        this.width = width;
        return this;
    }
    // The path is computed on first use and then reused, for example the category "internet" for
    // an http URI, then File.separator, then the key; while it is still empty it is rebuilt on
    // each call.
    protected final String getCachePath() {
        if (TextUtils.isEmpty(cachePath)) {
            String cn = Scheme.getUriCategory(uri);
            cachePath = AppUtils.concat(cn, File.separator, getKey());
        }
        return cachePath;
    }

    // Returns two suffixes made of a tag for the option and an integer from ImageFiles.logScale of
    // the width in dp, or of the height for LIMIT_HEIGHT.
    protected String[] computeSizeSuffixes(Context cxt) {
        String[] sizes = new String[2];

        float density = cxt.getResources().getDisplayMetrics().density;
        String tail = "-uk";

        double logS = AppUtils.pxToDp(cxt, width);

        switch (option) {
            case LIMIT_WIDTH:
                tail = "-lw";
                break;
            case LIMIT_HEIGHT:
                logS = AppUtils.pxToDp(cxt, height);
                tail = "-lh";
                break;
            case WRAP_VIEW:
                tail = "-wv";
                break;
            case ORIGINAL:
                tail = "-or";
                break;
            case EXACT:
                tail = "-ex";
                break;
            default:
                break;
        }

        logS = ImageFiles.logScale(logS);

        // lower is logS rounded to the nearest integer and upper is the other integer around logS.
        // Example: logS 3.2 gives lower 3 and upper (int)4.2 = 4, so "-lw3" then "-lw4"; logS 3.7
        // gives lower 4 and upper 3.
        int lower = (int) (logS + 0.5);
        sizes[0] = tail + lower;
        int upper = (int) (logS + ((lower == (int) logS) ? 1 : 0));
        sizes[1] = tail + upper;

        return sizes;
    }

    protected CacheImage setHeight(int height) {
        this.height = height;
        return this;
    }


    // For file URIs the hash covers the URI, the file's modification time, its length and extra,
    // so a changed file gets a new key; other schemes hash only the URI string. If the file branch
    // throws, the key stays null.
    public String getKey() {
        String key = null;
        if (Scheme.parse(uri.toString()) == Scheme.FILE) {
            try {
                String filePath = Scheme.FILE.stripPrefix(uri.toString());
                File file = new File(filePath);
                key = HashUtils.hash(CacheKeyBuilder.build(uri.toString(), file.lastModified(), file.length(), extra));
            } catch (Exception ignored) {
            }
        } else {
            key = HashUtils.hash(uri.toString());
        }

        return key;
    }

    // Falls back to "uri is empty" when uri is null or building the cache path throws.
    @Override
    public String toString() {
        String msg = "uri is empty";
        try {
            msg = AppUtils.concat("uri", uri.toString(), "  cache name:", getCachePath());
        } catch (Exception ignored) {

        }
        return msg;
    }
}
