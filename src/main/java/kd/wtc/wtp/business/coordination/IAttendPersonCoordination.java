package kd.wtc.wtp.business.coordination;

/**
 * 人员信息协同
 */
public interface IAttendPersonCoordination extends ICoordination {
}
