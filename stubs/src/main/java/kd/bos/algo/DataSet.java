// Stand-in for the host platform's DataSet, written from this project's calls: materialised query rows.
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {

    @Override
    void close();
}
