/*
 * Copies the attendance system parameters held per organization in the platform table
 * t_bas_sysparameter into t_wtp_sysparamrecord in the wtc database. process calls beforeProcess to
 * build the insert rows and returns early when there are none. Otherwise it inserts them in one
 * batch, and any failure is logged and rethrown as a KDException. beforeProcess skips
 * organizations that already have a record, so a rerun adds only the organizations still missing.
 */
package kd.wtc.wtp.business.task.upgrade.sysparam;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;

/**
 * @Description 考勤系统参数初始化升级
 */
public class SysParamInitUpgrade extends AbstractWtcTaskUpgrade {


    private static final Log LOGGER = LogFactory.getLog(SysParamInitUpgrade.class);

    /**
     * Reads fdata for view type '26' of the enabled parameter console whose form is wtp_param. The
     * equality against the subquery expects it to yield a single fid.
     */
    private static final String QUERY_BAS_SYSPARAM_SQL = "select forgid ,fdata from t_bas_sysparameter where fparamid =(select fid from t_bas_sysparaconsole where fformid ='wtp_param' and fenabled ='1') and fviewtypeid ='26';";

    private static final String QUERY_WTP_SYSPARAMRECORD_SQL = "select forgid ,fdata from t_wtp_sysparamrecord";

    private static final String INSERT_WTP_SYSPARAMRECORD_SQL = "insert into t_wtp_sysparamrecord(fid,forgid,fdata,fcreatetime,fmodifytime) values(?,?,?,?,?)";

    @Override
    protected String getJobId() {
        return "3FWPN9EEDSQ5";
    }

    @Override
    protected String getScheduleId() {
        return "3FWPY1CP/UJQ";
    }


    @Override
    protected boolean process() {
        LOGGER.info("WtpSysParamInitUpgrade.start");
        List<Object[]> paramList = beforeProcess();
        if (CollectionUtils.isEmpty(paramList)) {
            return true;
        }
        try {
            DBRoute wtcDbRoute = new DBRoute("wtc");
            HRDBUtil.executeBatch(wtcDbRoute, INSERT_WTP_SYSPARAMRECORD_SQL, paramList);
            return true;
        } catch (Exception ex) {
            LOGGER.warn("WtpSysParamInitUpgrade.process error", ex);
            throw new KDException(ex, new ErrorCode("WtpSysParamInitUpgrade error", "WtpSysParamInitUpgrade.process error"));
        }
    }

    /**
     * 查询基础平台上的考勤系统的参数，转变为新的插入参数，相同组织不在做处理
     */
    private List<Object[]> beforeProcess() {
        DBRoute sysDbRoute = new DBRoute("sys");
        DBRoute wtcDbRoute = new DBRoute("wtc");
        List<Object[]> list = Lists.newArrayListWithExpectedSize(10);
        // 基础平台查询出来的各组织的考勤系统参数
        try (DataSet basSysParamDataSet = HRDBUtil.queryDataSet("bas", sysDbRoute, QUERY_BAS_SYSPARAM_SQL, null);
             DataSet wtpSysParamDataSet = HRDBUtil.queryDataSet("wtp", wtcDbRoute, QUERY_WTP_SYSPARAMRECORD_SQL, null);) {
            // Organizations already in the target table are gathered first, so the second loop can
            // filter them out.
            Set<Long> existOrgIdSet = Sets.newHashSetWithExpectedSize(16);
            while (wtpSysParamDataSet.hasNext()) {
                Row row = wtpSysParamDataSet.next();
                existOrgIdSet.add(row.getLong("forgid"));
            }
            Map<Long, String> map = Maps.newHashMapWithExpectedSize(16);
            while (basSysParamDataSet.hasNext()) {
                Row row = basSysParamDataSet.next();
                Long orgId = row.getLong("forgid");
                if (existOrgIdSet.contains(orgId)) {
                    continue;
                }
                String data = row.getString("fdata");
                // If the source query returns the same organization twice, the later row replaces
                // the earlier one, so each organization gets at most one insert.
                map.put(orgId, data);
            }
            // One global ID is generated for each remaining organization and handed out in map
            // iteration order. With three new organizations, ids[0], ids[1] and ids[2] become the
            // fid values of the three rows.
            long[] ids = DB.genGlobalLongIds(map.size());
            int index = 0;
            // A single timestamp serves as both the creation time and the modification time of
            // every row inserted in this run.
            Date date = new Date();
            for (Map.Entry<Long, String> entry : map.entrySet()) {
                list.add(new Object[]{ids[index++], entry.getKey(), entry.getValue(), date, date});
            }
            return list;
        }


    }
}
