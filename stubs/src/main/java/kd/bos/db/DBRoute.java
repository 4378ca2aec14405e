// Stand-in for the host platform's DBRoute, written from this project's calls: every route reaches the
// one in-memory H2 database of the stand-in host, so a route holds nothing but its name's place in a call.
package kd.bos.db;

public class DBRoute {

    public DBRoute(String routeKey) {
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }
}
