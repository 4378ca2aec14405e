/*
 * Deletes integration data for the files being rolled back from two wtis pages, both filtered by
 * the file boids that key getFileBoIdPersonIdMap, and reports success once both deletes return.
 */
package kd.wtc.wtp.business.attperson.impl.onbrd;

import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.attperson.AttPersonOperate;
import kd.wtc.wtp.common.model.attperson.WTCPersonContext;
import kd.wtc.wtp.common.model.attperson.WTCPersonOperationResult;

/**
 * @Description : 集成数据回滚操作
 */
public class AttDataRollBackOperateImpl implements AttPersonOperate {
    private static final Log LOG = LogFactory.getLog(AttDataRollBackOperateImpl.class);

    @Override
    public int getExeIndex() {
        return 10;
    }

    @Override
    public String getDBRouteKey() {
        // Route of the wtis app that owns both pages deleted below.
        return AppMetadataCache.getAppInfoByNumber("wtis").getDbRoute();
    }

    @Override
    public WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext) {
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtis_payatttaskdetail");
        // Task details link to the file through attfileboid.
        detailHelper.deleteByFilter(new QFilter[]{new QFilter("attfileboid", "in", wtcPersonContext.getFileBoIdPersonIdMap().keySet())});

        HRBaseServiceHelper infoHelper = new HRBaseServiceHelper("wtis_payattdatainfo");
        // Data info rows link to the same file boids through a field named attfilebase.
        infoHelper.deleteByFilter(new QFilter[]{new QFilter("attfilebase", "in", wtcPersonContext.getFileBoIdPersonIdMap().keySet())});

        return WTCPersonOperationResult.success();
    }
}
