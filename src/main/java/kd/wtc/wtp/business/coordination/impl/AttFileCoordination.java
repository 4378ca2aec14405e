/*
 * Base for coordinations that create or update attendance files, doing so only when there are
 * records to write. Subclasses read the person's current file through initCurrentFile and copy
 * single fields from an attendance-file schedule onto the new or updated file. They then pass the
 * list to newAttFile or updateAttFile, both of which go through the shared
 * CoordinationOperateExecutor instance.
 */
package kd.wtc.wtp.business.coordination.impl;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.coordination.IAttFileCoordination;
import kd.wtc.wtp.business.coordination.execute.CoordinationOperateExecutor;
import kd.wtc.wtp.business.coordination.helper.CoordinationHelper;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;

public abstract class AttFileCoordination implements IAttFileCoordination {
    protected static String ATT_FILE = "attFile";

    /**
     * 新增考勤档案
     *
     * @param dyList
     * @return
     */
    @Override
    public OperationResult newAttFile(List<DynamicObject> dyList) {
        // An empty or null list never reaches the executor, so no empty add operation is issued.
        if (WTCCollections.isNotEmpty(dyList)) {
            return CoordinationOperateExecutor.getInstance().addAttFile(dyList);
        }
        // Callers must expect null, not an empty OperationResult, when there was nothing to add.
        return null;
    }

    /**
     * 更新考勤档案
     *
     * @param dyList
     * @return
     */
    @Override
    public OperationResult updateAttFile(List<DynamicObject> dyList) {
        // The update call also carries the file's schedules along, unlike newAttFile, which only
        // adds the files.
        if (WTCCollections.isNotEmpty(dyList)) {
            return CoordinationOperateExecutor.getInstance().updateAttFileAndSch(dyList);
        }
        // As with newAttFile, null means nothing was sent.
        return null;
    }

    /**
     * 取出人员生效的最新的档案
     *
     * @param tranChangeWrapper
     * @return
     */
    protected DynamicObject initCurrentFile(TranChangeWrapper tranChangeWrapper) {
        return CoordinationHelper.getInstance().initCurrentAttFile(tranChangeWrapper);
    }

    /**
     * 查询档案计划，取其某个字段值并赋给新增或者更新的attfile
     *
     * @param newAttFile
     * @param prop
     * @param enableStatus
     * @param day
     * @param boId
     */
    protected void fillAttFileScheduleEnum(DynamicObject newAttFile, String prop, AttFileScheduleEnum enableStatus,
                                           Date day, Long boId) {
        // Looks up the schedule of file boId that matches the given status on the given day; null
        // means no schedule was found.
        DynamicObject sch = CoordinationHelper.getInstance().queryAttFileScheduleByAttFileIdAndDay(boId, day, enableStatus);
        // Overwrites whatever the file already holds, but only with a non-null schedule value, so
        // a missing schedule or field leaves the file unchanged.
        if (sch != null && sch.get(prop) != null) {
            newAttFile.set(prop, sch.get(prop));
        }
    }

    /**
     * 查询档案计划，取其某个字段值并赋给新增或者更新的attfile
     * 当attFile字段为空时才执行赋值操作
     *
     * @param newAttFile
     * @param prop
     * @param enableStatus
     * @param day
     * @param boId
     */
    protected void fillAttFileScheduleEnumIfNotNull(DynamicObject newAttFile, String prop, AttFileScheduleEnum enableStatus,
                                                    Date day, Long boId) {
        // The schedule is queried even when the file field is already set and the result then goes
        // unused.
        DynamicObject sch = CoordinationHelper.getInstance().queryAttFileScheduleByAttFileIdAndDay(boId, day, enableStatus);
        // The field counts as unset only when it is null or an empty String; for example, a
        // numeric 0 or a false boolean is kept and not replaced.
        if ((newAttFile.get(prop) == null ||
                (newAttFile.get(prop) instanceof String && WTCStringUtils.isEmpty(newAttFile.getString(prop))))
                && sch != null && sch.get(prop) != null) {
            newAttFile.set(prop, sch.get(prop));
        }
    }
}
