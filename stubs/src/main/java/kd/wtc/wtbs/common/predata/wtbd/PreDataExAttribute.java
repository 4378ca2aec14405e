// Stand-in for the sibling module's PreDataExAttribute, written from this project's calls: the ids of the
// preset exception attributes (late, leave early, absence, missing card, arrive early, leave late). The
// numbers are the stand-in's own: 30000 plus the preset code.
package kd.wtc.wtbs.common.predata.wtbd;

public final class PreDataExAttribute {

    public static final Long PD_1010_S = 31010L;

    public static final Long PD_1020_S = 31020L;

    public static final Long PD_1030_S = 31030L;

    public static final Long PD_1040_S = 31040L;

    public static final Long PD_1050_S = 31050L;

    public static final Long PD_1060_S = 31060L;

    private PreDataExAttribute() {
    }
}
