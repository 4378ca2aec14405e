package kd.wtc.wtp.enums.attperiod;

/**
 * 考勤期间切分类型: a file whose period holds a file-version boundary is CUT, otherwise NOT_CUT.
 */
public enum PeriodCutTypeEnum {
    /**
     * 切分
     */
    CUT,
    /**
     * 不切分
     */
    NOT_CUT
}
