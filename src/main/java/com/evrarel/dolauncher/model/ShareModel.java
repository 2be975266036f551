/*
 * Names an app component by package and class plus an integer flag, with field-based equality and
 * hashing that follow the same scheme as HideAppModel.
 */
package com.evrarel.dolauncher.model;

public class ShareModel {

    public String packageName;
    public String className;
    public int flag;

    public ShareModel() {
    }

    /**
     * Leaves flag at 0, so this object equals a three-argument instance built with the same names
     * and flag 0.
     */
    public ShareModel(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }

    public ShareModel(String packageName, String className, int flag) {
        this.flag = flag;
        this.packageName = packageName;
        this.className = className;
    }

    /**
     * Names are compared null-safely and the flag must match. Because of the getClass check, a
     * subclass instance or a HideAppModel with identical fields is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShareModel that = (ShareModel) o;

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
     * Example: package null, class null and flag 2 gives ((0*31)+0)*31+2 = 2. Changing any field
     * after the object is inserted into a hash-based collection leaves the entry in the wrong
     * bucket.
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
        return "ShareModel{" +
                "packageName='" + packageName + '\'' +
                ", className='" + className + '\'' +
                ", flag=" + flag +
                '}';
    }
}
