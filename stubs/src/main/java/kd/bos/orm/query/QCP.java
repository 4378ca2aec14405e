// Stand-in for the host platform's QCP, written from this project's calls: the compare operators of QFilter.
package kd.bos.orm.query;

public final class QCP {

    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String in = "in";
    public static final String less_equals = "<=";

    private QCP() {
    }
}
