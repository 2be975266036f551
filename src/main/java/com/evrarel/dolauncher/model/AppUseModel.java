/*
 * Mutable usage record for one app, keyed by a launch package and class, holding last-use, install
 * and foreground times plus a launch count. The fields are public, so they can be read or set
 * directly as well as through the getters and setters.
 */
package com.evrarel.dolauncher.model;

public class AppUseModel {

    /**
     * launchPackage and launchClass together name the component; no equals or hashCode exists, so
     * two records compare by identity.
     */
    public String launchPackage;
    public String launchClass;
    public long lastUseTime;
    public long installTime;
    public long launchCount;
    public long foregroundTime;

    public AppUseModel() {
    }

    /**
     * Sets only the launch target and install time; lastUseTime, launchCount and foregroundTime
     * stay 0 until set.
     */
    public AppUseModel(String launchPackage, String launchClass, long installTime) {
        this.launchPackage = launchPackage;
        this.launchClass = launchClass;
        this.installTime = installTime;
    }

    public long getForegroundTime() {
        return foregroundTime;
    }

    public long getInstallTime() {
        return installTime;
    }

    public long getLastUseTime() {
        return lastUseTime;
    }

    public String getLaunchClass() {
        return launchClass;
    }

    public long getLaunchCount() {
        return launchCount;
    }

    public String getLaunchPackage() {
        return launchPackage;
    }

    public void setForegroundTime(long foregroundTime) {
        this.foregroundTime = foregroundTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public void setLastUseTime(long lastUseTime) {
        this.lastUseTime = lastUseTime;
    }

    public void setLaunchClass(String launchClass) {
        this.launchClass = launchClass;
    }

    public void setLaunchCount(long launchCount) {
        this.launchCount = launchCount;
    }

    public void setLaunchPackage(String launchPackage) {
        this.launchPackage = launchPackage;
    }

    /**
     * Builds a one-line debug string of all six fields; null package or class names print as the
     * text null rather than throwing.
     */
    @Override
    public String toString() {
        return "AppUseModel{" +
                "launchPackage='" + launchPackage + '\'' +
                ", launchClass='" + launchClass + '\'' +
                ", lastUseTime=" + lastUseTime +
                ", installTime=" + installTime +
                ", launchCount=" + launchCount +
                ", foregrounTime=" + foregroundTime +
                '}';
    }
}
