// Stand-in for the HR layer's QueryEntityServiceHelper, written from this project's calls. The stand-in
// host has no query entities, so an entity number is its own data entity.
package kd.hr.hbp.business.servicehelper;

public final class QueryEntityServiceHelper {

    private QueryEntityServiceHelper() {
    }

    public static String getDataEntityNumber(String entityNumber) {
        return entityNumber;
    }
}
