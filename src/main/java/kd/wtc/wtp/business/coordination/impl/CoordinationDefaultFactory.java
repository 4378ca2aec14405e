/*
 * Picks the coordination for a change and builds a new instance on each call, keeping no state of
 * its own. getNeedCoordination tests the subscription number and action id in a fixed order:
 * person change, then resign, then the two rollback action ids, and falls back to the rule
 * coordination. For a person change, getCoordination compares the stored attendance person's name
 * with the HR person's name. It can return null when no attendance person exists, so
 * getNeedCoordination may also return null.
 */
package kd.wtc.wtp.business.coordination.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonServiceImpl;
import kd.wtc.wtp.business.coordination.ICoordination;
import kd.wtc.wtp.business.coordination.factory.ICoordinationAbstractFactory;
import kd.wtc.wtp.business.coordination.helper.CoordinationHelper;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;

public class CoordinationDefaultFactory implements ICoordinationAbstractFactory {


    /**
     * 创建协同
     *
     * @return
     */
    @Override
    public ICoordination makeUpdateAttFileCoordination(TranChangeWrapper tranChangeWrapper) {
        return new UpdateAttFileCoordination();
    }

    /**
     * 创建协同
     *
     * @param tranChangeWrapper
     * @return
     */
    @Override
    public ICoordination makeAttendPersonCoordination(TranChangeWrapper tranChangeWrapper) {
        return new AttendPersonCoordination();
    }

    /**
     * 判断是哪一种协同
     * @param tranChangeWrapper
     * @return
     */
    @Override
    public ICoordination getNeedCoordination(TranChangeWrapper tranChangeWrapper) {
        String msgSubNo = tranChangeWrapper.getMsgSubNo();
        // Order matters: a subscription number that counts as a person change never reaches the
        // resign or rollback checks, even if the action id is 1210 or 1110.
        if (CoordinationHelper.getInstance().checkIfPersonChange(msgSubNo)) {
            return getCoordination(tranChangeWrapper);
        } else if (CoordinationHelper.getInstance().checkIfResign(msgSubNo)) {
            return makeUpdateAttFileCoordination(tranChangeWrapper);
        }
        // 入职回滚
        else if (1210L == tranChangeWrapper.getMsgActionId()){
            return new OnBrdRollBackCoordination();
        }
        // 离职回滚
        else if (1110L == tranChangeWrapper.getMsgActionId()){
            return new OnResignRollBackCoordination();
        }
        else {
            // Any change matched by none of the checks above goes to the rule coordination.
            return getRuleCoordination(tranChangeWrapper);
        }
    }

    /**
     * 获取考勤元素算法协同
     *
     * @param tranChangeWrapper
     * @return
     */
    @Override
    public ICoordination getRuleCoordination(TranChangeWrapper tranChangeWrapper) {
        return new RuleCoordination();
    }

    /**
     * 人员信息变化时根据姓名是否变化选择考勤人员协同还是更新档案协同
     * @param tranChangeWrapper
     * @return
     */
    private ICoordination getCoordination(TranChangeWrapper tranChangeWrapper) {
        DynamicObject attPerson = AttendPersonServiceImpl.getInstance().queryAttendPersonByPersonId(tranChangeWrapper.getPersonId());
        // A matching name only needs the attendance person data synced; for example, "Li" equal to
        // "Li" gives the attendance person coordination.
        if (attPerson != null && attPerson.getString("name").equals(tranChangeWrapper.getHrPiPerson().get("name"))) {
            return makeAttendPersonCoordination(tranChangeWrapper);
        } else if (attPerson != null && !attPerson.getString("name").equals(tranChangeWrapper.getHrPiPerson().get("name"))) {
            // A changed name goes to the update-file coordination instead of the plain person
            // sync.
            return makeUpdateAttFileCoordination(tranChangeWrapper);
        }
        // No attendance person for the id means neither coordination is built, and callers get
        // null.
        return null;
    }
}
