/*
 * Immutable package name and version name of the host app, filled by ProxyContext.loadAppInfo. The
 * version name is "" when the package lookup fails and may be null when the package declares none.
 */
package com.albetor.sdk.crash;

/**
 * 宿主应用的信息
 */
public final class AppInfo {

    private final String packageName;

    private final String versionName;

    public AppInfo(String packageName, String versionName) {
        this.packageName = packageName;
        this.versionName = versionName;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getVersionName() {
        return versionName;
    }
}
