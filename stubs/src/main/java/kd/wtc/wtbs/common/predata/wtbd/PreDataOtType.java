// Stand-in for the sibling module's PreDataOtType, written from this project's calls: the ids of the preset
// overtime types (working day, rest day, public holiday). The numbers are the stand-in's own: 40000 plus
// the preset code.
package kd.wtc.wtbs.common.predata.wtbd;

import java.util.List;

public final class PreDataOtType {

    public static final Long PD_1010_S = 41010L;

    public static final Long PD_1020_S = 41020L;

    public static final Long PD_1030_S = 41030L;

    /** Every preset overtime type. */
    public static final List<Long> PRESET_ARR = List.of(PD_1010_S, PD_1020_S, PD_1030_S);

    private PreDataOtType() {
    }
}
