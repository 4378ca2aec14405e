/*
 * Deletes the attendance file itself. It first removes the rows of every schedule page listed in
 * AttFileScheduleEnum that point at the files through attfileid, then the wtp_attfilebase rows
 * whose boid is among the file boids in the context.
 */
package kd.wtc.wtp.business.attperson.impl.onbrd;

import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtp.business.attperson.AttPersonOperate;
import kd.wtc.wtp.common.model.attperson.WTCPersonContext;
import kd.wtc.wtp.common.model.attperson.WTCPersonOperationResult;

/**
 * @Description : 考勤档案操作记录回滚操作
 */
public class AttFileRollBackOperateImpl implements AttPersonOperate{
    private static final Log LOG = LogFactory.getLog(AttFileRollBackOperateImpl.class);

    @Override
    public int getExeIndex() {
        // 990, just below the 1000 returned by the person rollback step.
        return 990;
    }

    @Override
    public String getDBRouteKey() {
        return AppMetadataCache.getAppInfoByNumber("wtp").getDbRoute();
    }

    @Override
    public WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext) {

        // 1、逐个删除各档案方案页面的数据
        for(AttFileScheduleEnum schEnum : AttFileScheduleEnum.values()){
            // One delete runs per enum constant, so adding a constant to AttFileScheduleEnum
            // extends the cleanup with no change here.
            DeleteServiceHelper.delete(schEnum.getPageId(), new QFilter[]{new QFilter("attfileid", QCP.in, wtcPersonContext.getFileBoIdPersonIdMap().keySet())});
        }

        // 2、删除考勤档案
        DeleteServiceHelper.delete("wtp_attfilebase", new QFilter[]{new QFilter("boid", QCP.in, wtcPersonContext.getFileBoIdPersonIdMap().keySet())});

        return WTCPersonOperationResult.success();
    }

}
