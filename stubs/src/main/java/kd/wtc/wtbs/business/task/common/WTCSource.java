// Stand-in for the sibling module's WTCSource, written from this project's calls: where a task request
// comes from.
package kd.wtc.wtbs.business.task.common;

public enum WTCSource {
    MANUAL("1");

    public final String code;

    WTCSource(String code) {
        this.code = code;
    }
}
