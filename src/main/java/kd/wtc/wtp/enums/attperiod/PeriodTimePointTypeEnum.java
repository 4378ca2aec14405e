package kd.wtc.wtp.enums.attperiod;

/**
 * 考勤期间时间点类型. Points on one date sort by this order: file version, file schedule, period
 * entry.
 */
public enum PeriodTimePointTypeEnum {
    /**
     * 档案版本
     */
    FILE,
    /**
     * 档案期间排班
     */
    FILE_SCH,
    /**
     * 期间明细
     */
    PERIOD_ENTRY
}
