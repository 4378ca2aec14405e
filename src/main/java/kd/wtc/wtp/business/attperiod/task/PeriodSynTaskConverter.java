/*
 * Hook overrides that carry a period task detail's four period counts between the entity and its
 * stored record. The counts are written in the three entity-to-record hooks and read back in the
 * record-to-entity hook. Every hook casts the entity to PeriodTaskDetail. That cast only holds
 * because generateTaskDetail creates that subtype.
 */
package kd.wtc.wtp.business.attperiod.task;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.task.converter.std.WTCTaskConverterStd;
import kd.wtc.wtp.business.attperiod.task.model.PeriodTaskDetail;

/**
 * @description: 考勤期间同步任务相关转换
 *
 */
public class PeriodSynTaskConverter extends WTCTaskConverterStd {

    @Override
    public WTCCalTaskDetailEntity generateTaskDetail() {
        // Details built by the converter are PeriodTaskDetail instances. Without this, the casts
        // in afterConvert2TaskDetail and setPeriodCount would throw ClassCastException.
        return new PeriodTaskDetail();
    }

    @Override
    public void afterTransferTaskDetailDynAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {
        setPeriodCount(taskDetail,taskDetailDyn);
    }

    @Override
    public void afterTransferTaskDetailDynInfoAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {
        setPeriodCount(taskDetail,taskDetailDyn);
    }

    @Override
    public void afterConvert2TaskDetailDyn(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {
        setPeriodCount(taskDetail,taskDetailDyn);
    }

    @Override
    public void afterConvert2TaskDetail(DynamicObject taskDetailDyn , WTCCalTaskDetailEntity taskDetail) {
        // A detail loaded from its record reads the period counts back.
        PeriodTaskDetail periodTaskDetail = (PeriodTaskDetail) taskDetail;
        // The field names read here must stay the same as the ones setPeriodCount writes, or the
        // counts won't round-trip.
        periodTaskDetail.setPerAttPeriodTotal(taskDetailDyn.getLong("runperiod"));
        periodTaskDetail.setPerAttPeriodSuccess(taskDetailDyn.getLong("runsuccess"));
        periodTaskDetail.setPerAttPeriodFail(taskDetailDyn.getLong("runfail"));
        periodTaskDetail.setPerAttPeriodNotExecute(taskDetailDyn.getLong("norun"));
    }

    /**
     * The three hooks that convert a detail into its record run this, so the period counts are
     * written to the runperiod, runsuccess, runfail and norun fields.
     */
    private void setPeriodCount(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn){
        // The cast assumes the detail was created by generateTaskDetail; any other
        // WTCCalTaskDetailEntity subtype fails here.
        PeriodTaskDetail periodTaskDetail = (PeriodTaskDetail) taskDetail;
        taskDetailDyn.set("runperiod",periodTaskDetail.getPerAttPeriodTotal());
        taskDetailDyn.set("runsuccess",periodTaskDetail.getPerAttPeriodSuccess());
        taskDetailDyn.set("runfail",periodTaskDetail.getPerAttPeriodFail());
        taskDetailDyn.set("norun",periodTaskDetail.getPerAttPeriodNotExecute());
    }
}
