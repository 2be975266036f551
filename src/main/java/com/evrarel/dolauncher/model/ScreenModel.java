/*
 * Mutable value object with an id, a rank and a modified value, all public and also reachable
 * through getters and setters. equals and hashCode both use all three fields. Changing any field
 * while an instance sits in a hash-based collection therefore leaves it filed under its old hash.
 */
package com.evrarel.dolauncher.model;

public class ScreenModel {

    public int _id;
    public int screenRank;
    public int modified;

    public ScreenModel() {}

    public ScreenModel(int id, int screenRank, int modified) {
        _id = id;
        this.screenRank = screenRank;
        this.modified = modified;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        // Comparing getClass rather than using instanceof means a subclass instance is never equal
        // to a plain ScreenModel.
        if (o == null || getClass() != o.getClass()) { return false; }

        ScreenModel that = (ScreenModel)o;

        return _id == that._id && screenRank == that.screenRank && modified == that.modified;

    }

    public int getModified() {return modified;}

    public int getScreenRank() {return screenRank;}

    public int get_id() {return _id;}

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combine. For example, id 1, rank 2 and modified 0 give
        // (1*31+2)*31+0 = 1023.
        int result = _id;
        result = 31 * result + screenRank;
        result = 31 * result + modified;
        return result;
    }

    public void setModified(int modified) {this.modified = modified;}

    public void setScreenRank(int screenRank) {this.screenRank = screenRank;}

    public void set_id(int _id) {this._id = _id;}

    @Override
    public String toString() {
        return "ScreenModel{" +
                "_id=" + _id +
                ", screenRank=" + screenRank +
                ", modified=" + modified +
                '}';
    }
}
