/*
 * Deletes the attendance person and the rows attached to it in the wtp app. Work history and
 * management scope rows linked through attperson go first, then the wtp_attendperson rows
 * themselves, all matched against getAttPersonIdList.
 */
package kd.wtc.wtp.business.attperson.impl.onbrd;

import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.wtc.wtp.business.attperson.AttPersonOperate;
import kd.wtc.wtp.common.model.attperson.WTCPersonContext;
import kd.wtc.wtp.common.model.attperson.WTCPersonOperationResult;

/**
 * @Description : 人员信息回滚操作
 */
public class AttPersonRollBackOperateImpl implements AttPersonOperate {
    private static final Log LOG = LogFactory.getLog(AttPersonRollBackOperateImpl.class);

    @Override
    public int getExeIndex() {
        // 1000 is the highest index among the rollback operations here.
        return 1000;
    }

    @Override
    public String getDBRouteKey() {
        return AppMetadataCache.getAppInfoByNumber("wtp").getDbRoute();
    }

    /**
     * The job and scope rows reference the person, so they are deleted before wtp_attendperson.
     * Unlike the file-based steps, every filter here uses person ids rather than file boids.
     */
    @Override
    public WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext) {
        // 1、工作经历
        DeleteServiceHelper.delete("wtp_depempjob", new QFilter[]{new QFilter("attperson", QCP.in, wtcPersonContext.getAttPersonIdList())});
        // 2、管理范围
        DeleteServiceHelper.delete("wtp_managescope", new QFilter[]{new QFilter("attperson", QCP.in, wtcPersonContext.getAttPersonIdList())});
        // 3、考勤人员
        DeleteServiceHelper.delete("wtp_attendperson", new QFilter[]{new QFilter("id", QCP.in, wtcPersonContext.getAttPersonIdList())});
        return WTCPersonOperationResult.success();
    }
}
