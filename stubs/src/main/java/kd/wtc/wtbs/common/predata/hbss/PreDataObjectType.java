// Stand-in for the sibling module's PreDataObjectType, written from this project's calls: the id of the
// preset business object whose business-unit strategy attendance asks for. The number is the stand-in's own.
package kd.wtc.wtbs.common.predata.hbss;

public final class PreDataObjectType {

    public static final Long PD_1010L = 1010L;

    private PreDataObjectType() {
    }
}
