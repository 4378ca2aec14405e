// Stand-in for the sibling module's PreDataBizType, written from this project's calls: the id of the
// preset business field of employee groups that attendance may use. The number is the stand-in's own.
package kd.wtc.wtbs.common.predata.hbss;

public final class PreDataBizType {

    public static final Long PD_104010L = 104010L;

    private PreDataBizType() {
    }
}
