// Stand-in for the host platform's BaseDataServiceHelper, written from this project's calls: base data
// an organisation may use are the rows that organisation created.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public final class BaseDataServiceHelper {

    private BaseDataServiceHelper() {
    }

    public static QFilter getBaseDataFilter(String entityName, Long useOrgId) {
        return new QFilter("createorg", "=", useOrgId);
    }
}
