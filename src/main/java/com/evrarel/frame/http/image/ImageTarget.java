/*
 * Links a view to the request it currently wants; loaders compare against it to drop stale
 * results.
 */
package com.evrarel.frame.http.image;

import android.content.Context;
import android.widget.ImageView;

public interface ImageTarget {

    Context getAppContext();
    ImageView getView();
    CacheImage getImage();
    boolean isLoaded();
    void setImageLoaded(boolean loaded);
}
