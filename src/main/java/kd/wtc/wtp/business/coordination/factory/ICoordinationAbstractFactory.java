/*
 * Interface for factories that pick and build the coordination to run for a transfer change, given
 * the change wrapper.
 */
package kd.wtc.wtp.business.coordination.factory;

import kd.wtc.wtp.business.coordination.ICoordination;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;

public interface ICoordinationAbstractFactory {
    /**
     * 创建更新考勤档案协同
     * @return
     */
    ICoordination makeUpdateAttFileCoordination(TranChangeWrapper tranChangeWrapper);

    /**
     * 创建考勤人员协同
     * @return
     */
    ICoordination makeAttendPersonCoordination(TranChangeWrapper tranChangeWrapper);

    /**
     * Chooses which coordination applies to the given change, so an implementation may route to
     * any of the other builders.
     */
    ICoordination getNeedCoordination(TranChangeWrapper tranChangeWrapper);

    ICoordination getRuleCoordination(TranChangeWrapper tranChangeWrapper);
}
