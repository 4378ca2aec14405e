package kd.wtc.wtp.common.constants.attperiod;

/**
 * <p>
 * 考勤期间常量
 * </p>
 * The attendance-period services implement this interface; each keeps the constants it uses as
 * its own private fields, so nothing is declared here yet.
 */
public interface AttPeriodConstants {
}
