// Stand-in for the sibling module's PreDataAttItem, written from this project's calls: the ids of the preset
// attendance items (wtbd_attitem): exception items and overtime items. The numbers are the stand-in's own:
// 10000 plus the preset code.
package kd.wtc.wtbs.common.predata.wtbd;

public final class PreDataAttItem {

    public static final Long PD_EX_1010_S = 11010L;

    public static final Long PD_EX_1020_S = 11020L;

    public static final Long PD_EX_1030_S = 11030L;

    public static final Long PD_EX_1040_S = 11040L;

    public static final Long PD_EX_1050_S = 11050L;

    public static final Long PD_EX_1060_S = 11060L;

    public static final Long PD_EX_1070_S = 11070L;

    public static final Long PD_EX_1080_S = 11080L;

    public static final Long PD_EX_1090_S = 11090L;

    public static final Long PD_EX_1100_S = 11100L;

    public static final Long PD_EX_1110_S = 11110L;

    public static final Long PD_EX_1120_S = 11120L;

    public static final Long PD_EX_1130_S = 11130L;

    public static final Long PD_OT_1010_S = 21010L;

    public static final Long PD_OT_1020_S = 21020L;

    public static final Long PD_OT_1030_S = 21030L;

    public static final Long PD_OT_1040_S = 21040L;

    public static final Long PD_OT_1050_S = 21050L;

    public static final Long PD_OT_1060_S = 21060L;

    public static final Long PD_OT_1070_S = 21070L;

    public static final Long PD_OT_1080_S = 21080L;

    public static final Long PD_OT_1090_S = 21090L;

    public static final Long PD_OT_1100_S = 21100L;

    public static final Long PD_OT_1110_S = 21110L;

    public static final Long PD_OT_1150_S = 21150L;

    private PreDataAttItem() {
    }
}
