// Stand-in for the host platform's TXHandle, written from this project's calls: a transaction scope;
// closing the scope that began the transaction commits it, or undoes it after markRollback().
package kd.bos.db.tx;

import standin.Sql;

public class TXHandle implements AutoCloseable {

    private final Sql.Tx tx;

    private final boolean owner;

    TXHandle(Sql.Tx tx, boolean owner) {
        this.tx = tx;
        this.owner = owner;
    }

    public void markRollback() {
        tx.markRollback();
    }

    @Override
    public void close() {
        if (owner) {
            tx.end();
        }
    }
}
