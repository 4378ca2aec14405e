// Stand-in for the host platform's AppInfo, written from this project's calls: an application, its id (its
// number here, the stand-in host keeps no app metadata) and the database route of its data.
package kd.bos.entity;

public class AppInfo {

    private final String number;

    public AppInfo(String number) {
        this.number = number;
    }

    public String getId() {
        return number;
    }

    public String getDbRoute() {
        return number;
    }
}
