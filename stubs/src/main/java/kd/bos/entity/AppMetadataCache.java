// Stand-in for the host platform's AppMetadataCache, written from this project's calls: the applications
// by number. Each application keeps its data under its own database route, named after the application.
package kd.bos.entity;

public final class AppMetadataCache {

    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber);
    }

    public static AppInfo getAppInfoByNumber(String appNumber) {
        return new AppInfo(appNumber);
    }
}
