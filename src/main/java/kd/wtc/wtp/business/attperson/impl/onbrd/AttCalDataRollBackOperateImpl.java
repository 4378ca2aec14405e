/*
 * Deletes calculation-process records of the persons being rolled back from two wtte pages. The
 * ids come from the shared WTCPersonContext, and the step reports success once both deletes
 * return.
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
 * @Description : 计算过程，计算数据记录回滚操作
 */
public class AttCalDataRollBackOperateImpl implements AttPersonOperate {
    private static final Log LOG = LogFactory.getLog(AttCalDataRollBackOperateImpl.class);

    @Override
    public int getExeIndex() {
        return 110;
    }

    @Override
    public String getDBRouteKey() {
        // Route of the wtte app, which owns both pages deleted in execute.
        return AppMetadataCache.getAppInfo("wtte").getDbRoute();
    }

    @Override
    public WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext) {

        HRBaseServiceHelper dataJsonHelper = new HRBaseServiceHelper("wtte_datajson");
        // wtte_datajson is matched by attendance person id, not by file boid.
        dataJsonHelper.deleteByFilter(new QFilter[]{new QFilter("personid", "in", wtcPersonContext.getAttPersonIdList())});

        HRBaseServiceHelper tieTaskDetailHelper = new HRBaseServiceHelper("wtte_tietaskdetail");
        // wtte_tietaskdetail is matched on attfileboid against the keys of getFileBoIdPersonIdMap,
        // so only the file boids are used, not the person ids they map to.
        tieTaskDetailHelper.deleteByFilter(new QFilter[]{new QFilter("attfileboid", "in", wtcPersonContext.getFileBoIdPersonIdMap().keySet())});

        return WTCPersonOperationResult.success();
    }
}
