/*
 * Describes a clone source by title, package name and authority, with an optional icon. Equality
 * and hashing use only the three strings, so two sources with different icons still match.
 */
package com.evrarel.dolauncher.model;

import android.graphics.drawable.Drawable;

public class CloneSource {

    public Drawable iconDrawable;
    public String title;
    public String packageName;
    public String authority;

    public CloneSource() {
    }

    public CloneSource(String title, String packageName, String authority) {
        this.title = title;
        this.packageName = packageName;
        this.authority = authority;
    }

    /**
     * All three strings must be non-null on this object before equals or hashCode runs, since they
     * are dereferenced without checks; the no-argument constructor leaves them null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CloneSource that = (CloneSource) o;

        return title.equals(that.title) && packageName.equals(that.packageName) && authority.equals(that.authority);

    }

    @Override
    public int hashCode() {
        int result = title.hashCode();
        result = 31 * result + packageName.hashCode();
        result = 31 * result + authority.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "CloneSource{" +
                "iconDrawable=" + iconDrawable +
                ", title='" + title + '\'' +
                ", packageName='" + packageName + '\'' +
                ", authority='" + authority + '\'' +
                '}';
    }
}
