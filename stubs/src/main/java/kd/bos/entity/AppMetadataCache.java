// Stand-in for the host platform's AppMetadataCache, written from this project's calls: the apps by number.
// The stand-in host keeps no app metadata, so an app's id is its number.
package kd.bos.entity;

public final class AppMetadataCache {

    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber);
    }

    /** An app: its id. */
    public static class AppInfo {

        private final String id;

        AppInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
