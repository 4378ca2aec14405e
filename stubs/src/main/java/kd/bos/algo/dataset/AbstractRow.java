// Stand-in for the host platform's AbstractRow, written from this project's calls: a row that knows its columns.
package kd.bos.algo.dataset;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public abstract class AbstractRow implements Row {

    public abstract RowMeta getRowMeta();
}
