/*
 * Flat, mutable record of one placed item: an id, container and screen, grid cell and span, type
 * codes, icon source strings and raw icon bytes, intent and uri strings, a widget id and provider,
 * and several status integers. Every field is public and only the default constructor exists, so
 * callers fill the fields directly. Equality and hashing cover all 25 fields, so two records match
 * only when every value, including the icon bytes, is the same.
 */
package com.evrarel.dolauncher.model;

import java.util.Arrays;

public class ShortAndWidgetModel {

    public int _id;
    public String specPackageName ;
    public String title ;
    public String intent ;
    /**
     * container, screen, cellX, cellY, spanX and spanY are plain ints with no range checks here;
     * whatever the caller stores is kept as it is.
     */
    public int container ;
    public int screen ;
    public int cellX ;
    public int cellY ;
    public int spanX ;
    public int spanY ;
    public int itemType ;
    public int appWidgetId ;
    public int isShortcut ;
    public int iconType ;
    public String iconPackage ;
    public String iconResource ;
    /**
     * Raw icon bytes held by reference; equals and hashCode compare them by content, so two
     * different arrays with the same bytes still match.
     */
    public byte[] icon ;
    public String uri ;
    public int displayMode ;
    public String appWidgetProvider ;
    public int modified ;
    public int restored ;
    public int profileId ;
    public int rank ;
    public int options ;

    /**
     * Cheap int comparisons run first, so most mismatches exit before any string or array work.
     * Strings are compared null-safely, with two nulls counting as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShortAndWidgetModel that = (ShortAndWidgetModel) o;

        if (_id != that._id) return false;
        if (container != that.container) return false;
        if (screen != that.screen) return false;
        if (cellX != that.cellX) return false;
        if (cellY != that.cellY) return false;
        if (spanX != that.spanX) return false;
        if (spanY != that.spanY) return false;
        if (itemType != that.itemType) return false;
        if (appWidgetId != that.appWidgetId) return false;
        if (isShortcut != that.isShortcut) return false;
        if (iconType != that.iconType) return false;
        if (displayMode != that.displayMode) return false;
        if (modified != that.modified) return false;
        if (restored != that.restored) return false;
        if (profileId != that.profileId) return false;
        if (rank != that.rank) return false;
        if (options != that.options) return false;
        if (specPackageName != null ? !specPackageName.equals(that.specPackageName) : that.specPackageName != null)
            return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (intent != null ? !intent.equals(that.intent) : that.intent != null) return false;
        if (iconPackage != null ? !iconPackage.equals(that.iconPackage) : that.iconPackage != null)
            return false;
        if (iconResource != null ? !iconResource.equals(that.iconResource) : that.iconResource != null)
            return false;
        // Arrays.equals treats two null arrays as equal and a null against a non-null array as
        // unequal.
        if (!Arrays.equals(icon, that.icon)) return false;
        if (uri != null ? !uri.equals(that.uri) : that.uri != null) return false;
        return appWidgetProvider != null ? appWidgetProvider.equals(that.appWidgetProvider) : that.appWidgetProvider == null;

    }

    /**
     * Folds every field that equals checks, in a fixed order, as result = 31 * result + fieldHash,
     * so equal records always hash alike. Nulls contribute 0 and int overflow simply wraps. With
     * every field 0 or null, the result is 0.
     */
    @Override
    public int hashCode() {
        int result = _id;
        result = 31 * result + (specPackageName != null ? specPackageName.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (intent != null ? intent.hashCode() : 0);
        result = 31 * result + container;
        result = 31 * result + screen;
        result = 31 * result + cellX;
        result = 31 * result + cellY;
        result = 31 * result + spanX;
        result = 31 * result + spanY;
        result = 31 * result + itemType;
        result = 31 * result + appWidgetId;
        result = 31 * result + isShortcut;
        result = 31 * result + iconType;
        result = 31 * result + (iconPackage != null ? iconPackage.hashCode() : 0);
        result = 31 * result + (iconResource != null ? iconResource.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(icon);
        result = 31 * result + (uri != null ? uri.hashCode() : 0);
        result = 31 * result + displayMode;
        result = 31 * result + (appWidgetProvider != null ? appWidgetProvider.hashCode() : 0);
        result = 31 * result + modified;
        result = 31 * result + restored;
        result = 31 * result + profileId;
        result = 31 * result + rank;
        result = 31 * result + options;
        return result;
    }

    /**
     * Prints every field, with the icon as a full decimal byte list through Arrays.toString, so
     * the output grows with icon size; a null icon prints as null.
     */
    @Override
    public String toString() {
        return "ShortAndWidgetModel{" +
                "_id=" + _id +
                ", specPackageName='" + specPackageName + '\'' +
                ", title='" + title + '\'' +
                ", intent='" + intent + '\'' +
                ", container=" + container +
                ", screen=" + screen +
                ", cellX=" + cellX +
                ", cellY=" + cellY +
                ", spanX=" + spanX +
                ", spanY=" + spanY +
                ", itemType=" + itemType +
                ", appWidgetId=" + appWidgetId +
                ", isShortcut=" + isShortcut +
                ", iconType=" + iconType +
                ", iconPackage='" + iconPackage + '\'' +
                ", iconResource='" + iconResource + '\'' +
                ", icon=" + Arrays.toString(icon) +
                ", uri='" + uri + '\'' +
                ", displayMode=" + displayMode +
                ", appWidgetProvider='" + appWidgetProvider + '\'' +
                ", modified=" + modified +
                ", restored=" + restored +
                ", profileId=" + profileId +
                ", rank=" + rank +
                ", options=" + options +
                '}';
    }
}
