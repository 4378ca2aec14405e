// Stand-in for the host platform's TX, written from this project's calls: required() joins the current
// transaction or begins one, requiresNew() always begins one.
package kd.bos.db.tx;

import standin.Sql;

public final class TX {

    private TX() {
    }

    public static TXHandle required() {
        Sql.Tx current = Sql.current();
        return current == null ? new TXHandle(Sql.begin(), true) : new TXHandle(current, false);
    }

    public static TXHandle requiresNew() {
        return new TXHandle(Sql.begin(), true);
    }
}
