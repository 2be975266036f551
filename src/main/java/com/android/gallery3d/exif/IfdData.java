/*
 * Stores the tags of one EXIF directory in a map keyed by tag id, and stamps each stored tag with
 * this directory's type. Equality compares the directory type, the tag count and then the tags
 * themselves.
 */
package com.android.gallery3d.exif;

import java.util.HashMap;
import java.util.Map;

class IfdData {
    private static final int[] IFDS = new int[]{0, 1, 2, 3, 4};
    private final Map<Short, ExifTag> mTags;
    private int mSelectedThumbnail;
    private final int mIfdType;

    IfdData(int ifdType) {
        this.mTags = new HashMap();
        this.mSelectedThumbnail = 0;
        this.mIfdType = ifdType;
    }

    protected static int[] getIfds() {
        return IFDS;
    }

    /**
     * A tag whose id is already present replaces the old one, and the old tag is returned; for a
     * new id the map returns null. The tag is relabelled with this directory's type before it is
     * stored.
     */
    protected ExifTag setTag(ExifTag tag) {
        tag.setIfd(this.mIfdType);
        return (ExifTag)this.mTags.put(Short.valueOf(tag.getTagId()), tag);
    }

    protected ExifTag getTag(short tagId) {
        return (ExifTag)this.mTags.get(Short.valueOf(tagId));
    }

    protected ExifTag[] getTags() {
        // Returns a fresh array in the HashMap's iteration order, which has no fixed order.
        return (ExifTag[])this.mTags.values().toArray(new ExifTag[this.mTags.size()]);
    }

    protected int getId() {
        return this.mIfdType;
    }

    protected int getTagCount() {
        return this.mTags.size();
    }

    public boolean equals(Object o) {
        boolean result;
        if(o == this) {
            result = true;
        } else if(o == null) {
            result = false;
        } else {
            if(o instanceof IfdData) {
                IfdData other = (IfdData)o;
                // Both sides already hold the same number of distinct ids, so each of the other's
                // tags is matched against this directory's tag with the same id; an id missing
                // here yields null and fails the match.
                if(other.getId() != this.getId() || other.getTagCount() != this.getTagCount()) {
                    return false;
                }

                ExifTag[] tags;
                int count = (tags = other.getTags()).length;

                for(int index = 0; index < count; ++index) {
                    ExifTag tag = tags[index];
                    // Tags reported by the validator are left out of the comparison
                    if(!ExifTagValidator.isIgnoredTag(tag.getTagId()) && !tag.equals(this.getTag(tag.getTagId()))) {
                        return false;
                    }
                }

                return true;
            }

            result = false;
        }

        return result;
    }
}
