// Stand-in for the sibling module's Page, written from this project's calls: one page of query results.
package kd.wtc.wtbs.common.model;

import java.util.List;

public class Page<T> {

    private final List<T> listRecords;

    public Page(List<T> listRecords) {
        this.listRecords = listRecords;
    }

    public List<T> getListRecords() {
        return listRecords;
    }
}
