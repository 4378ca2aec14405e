// Stand-in for the host platform's AppInfo, written from this project's calls: an application and the
// database route of its data.
package kd.bos.entity;

public class AppInfo {

    private final String number;

    public AppInfo(String number) {
        this.number = number;
    }

    public String getDbRoute() {
        return number;
    }
}
