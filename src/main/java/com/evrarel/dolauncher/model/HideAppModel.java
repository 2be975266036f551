/*
 * Identifies an app component by package and class name plus an integer flag, with value equality
 * so it can serve as a set or map key.
 */
package com.evrarel.dolauncher.model;

public class HideAppModel {

    public String packageName;
    public String className;
    public int flag;

    public HideAppModel() {
    }

    public HideAppModel(String packageName, String className, int flag) {
        this.packageName = packageName;
        this.className = className;
        this.flag = flag;
    }

    /**
     * Null-safe on both names: two nulls match, but a null and a non-null do not, and the flag
     * must also be equal. The getClass check keeps a ShareModel with the same fields from ever
     * matching.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HideAppModel that = (HideAppModel) o;

        if (flag != that.flag) return false;
        if (packageName != null ? !packageName.equals(that.packageName) : that.packageName != null)
            return false;
        return className != null ? className.equals(that.className) : that.className == null;

    }

    public String getClassName() {
        return className;
    }

    public int getFlag() {
        return flag;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Uses the same three fields as equals, so equal objects hash alike. A null name counts as 0,
     * so (null, null, 5) hashes to 5. Changing a field while the object sits in a hash set moves
     * its bucket.
     */
    @Override
    public int hashCode() {
        int result = packageName != null ? packageName.hashCode() : 0;
        result = 31 * result + (className != null ? className.hashCode() : 0);
        result = 31 * result + flag;
        return result;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "HideAppModel{" +
                "packageName='" + packageName + '\'' +
                ", className='" + className + '\'' +
                ", flag=" + flag +
                '}';
    }
}
