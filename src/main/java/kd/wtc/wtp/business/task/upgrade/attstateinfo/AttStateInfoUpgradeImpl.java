package kd.wtc.wtp.business.task.upgrade.attstateinfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;

/**
 * 考勤数据锁定接口
 */
public class AttStateInfoUpgradeImpl extends AbstractWtcTaskUpgrade {
    private static final Log LOGGER =LogFactory.getLog(AttStateInfoUpgradeImpl.class);


    /**
     * select_t_wtte_info
     */
    private static final String SELECT_WTTE_INFO = "select fid ,fcreatetime ,fcreatorid ,fmodifytime ,fmodifierid ,ffrozenstartdate ," +
            "ffrozenenddate ,faccountto , flockto ,fstorageto ,fallowreaccounttime ,ffileboid ,fpersonid from t_wtte_info;";

    /**
     * select t_wtte_infohis
     */
    private static final String SELECT_WTTE_INFOHIS =  "select fvid,fid ,fcreatetime ,fcreatorid,fmodifierid," +
            "fmodifytime,fenable,'C',fdatastatus,ffileboid ,fallowreaccounttime from t_wtte_infohis;";



    /**
     * insert_t_wtp_attstateinfo
     */
    private static final String INSERT_INTO_ATTSTATEINFO
            = "insert into t_wtp_attstateinfo (fid ,fcreatetime ,fcreatorid ,fmodifytime ,fmodifierid ," +
            "ffrozenstartdate ,ffrozenenddate ,faccountto , flockto ,fstorageto , fallowreaccounttime ," +
            "ffileboid ,fpersonid) values(?,?,?,?,?,?,?,?,?,?,?,?,?);";

    /**
     * insert_t_wtp_attinfoconf
     */
    private static final String INSERT_INTO_ATTINFOCONFIG
            = "insert into t_wtp_attinfoconf (fid,fstatus,fcreatorid,fmodifierid,fenable ,fcreatetime ,fmodifytime ,ffileboid,fallowreaccounttime) values(?,?,?,?,?,?,?,?,?);";


    /**
     * insert_t_wtp_attinfoconfhis
     */
    private static final String INSERT_INTO_ATTINFOCONFIGHIS
            = "insert into t_wtp_attinfoconfhis (fvid,fid ,fcreatetime ,fcreatorid ,fmodifierid," +
            "fmodifytime,fenable,fstatus,fdatastatus,ffileboid ,fallowreaccounttime) values(?,?,?,?,?,?,?,?,?,?,?);";


    /**
     * select_t_wtp_attstateinfo
     */
    private static final String SELECT_ATTSTATEINFO
            = "select fid,ffileboid from t_wtp_attstateinfo;";


    @Override
    protected String getJobId() {
        return "3E36H0GVLO/F";
    }

    @Override
    protected String getScheduleId() {
        return "3E36NUJH20OE";
    }

    @Override
    public boolean process() {

        // Source rows are read through the wtc.wtte route; existing target rows are read, and all
        // inserts written, through the wtc route.
        DBRoute wtteDbRoute = new DBRoute("wtc.wtte");
        DBRoute wtpDbRoute = new DBRoute("wtc");


        try {
            // The transaction handle and all three data sets are closed by try-with-resources once
            // processAndSaveData returns or throws. The inserts run inside this scope.
            try(TXHandle txHandle = TX.requiresNew();

                // 查询考勤负责人数据
                DataSet wtteInfoDataSet = HRDBUtil.queryDataSet("AttStateInfoUpgrade",wtteDbRoute , SELECT_WTTE_INFO);

                // 查询考勤负责人日志数据
                DataSet wtteInfoHisDataSet = HRDBUtil.queryDataSet("AttStateInfoUpgrade",wtteDbRoute , SELECT_WTTE_INFOHIS);

                // 已经存在的考勤负责人数据
                DataSet attStateInfoDataSet = HRDBUtil.queryDataSet("AttStateInfo",wtpDbRoute , SELECT_ATTSTATEINFO)

            ){
                try {
                    // 整理并保存数据
                    processAndSaveData(wtteInfoDataSet,wtteInfoHisDataSet,attStateInfoDataSet );
                } catch (Exception e) {
                    txHandle.markRollback();
                    throw e;
                }
            }

        } catch (Exception e) {
            LOGGER.error("AttStateInfoUpgrade.upgradeAction error", e);
            // Every failure is logged and rethrown as KDBizException, so the job fails instead of
            // returning false. True is reached only after all three batches ran.
            throw new KDBizException(e, new ErrorCode("AttStateInfoUpgradeImpl.process", e.getMessage()),new Object[0]);
        }

        return true;
    }


    /**
     *  整理并保存数据
     * @param wtteInfoDataSet 考勤负责人数据
     * @param wtteInfoHisDataSet 考勤负责人日志数据
     * @param attStateInfoDataSet 现存考勤负责人数据
     */
    private void processAndSaveData(DataSet wtteInfoDataSet,
                                    DataSet wtteInfoHisDataSet,
                                    DataSet attStateInfoDataSet){


        // 判断已经存在的考勤负责人是否存在

        Set<Long> attFileBoIdSet = new HashSet<>(16);
        // Collects the file boids already present in t_wtp_attstateinfo. Both loops below skip
        // source rows whose ffileboid is in this set, so a rerun does not insert them again.
        while (attStateInfoDataSet.hasNext()){
            Row next = attStateInfoDataSet.next();
            Long fileBoId = next.getLong("ffileboid");
            attFileBoIdSet.add(fileBoId);
        }


        // 考勤人员数据params
        List<Object[]> attStateInfoParamList = new ArrayList<>(100);
        // 考勤负责人参数数据
        List<Object[]> attInfoConfigParamList = new ArrayList<>(100);
        // 考勤负责人日志参数数据
        List<Object[]> attInfoConfigHisParamList = new ArrayList<>(100);

        // 整理考勤负责人数据 wtteInfoDataSet
        while (wtteInfoDataSet.hasNext()){
            Row next = wtteInfoDataSet.next();
            Long fileBoid = next.getLong("ffileboid");

            // The skip is per file boid, not per fid. If boid 1001 already has a target row, all
            // of its info rows and history rows are left out.
            if (attFileBoIdSet.contains(fileBoid)){
                // 考勤数据存在不再插入
                continue;
            }
            Long id = next.getLong("fid");
            Date createTime = next.getDate("fcreatetime");
            Long creator = next.getLong("fcreatorid");
            Date modifyTime = next.getDate("fmodifytime");
            Long modifier = next.getLong("fmodifierid");
            Date frozenStartDate = next.getDate("ffrozenstartdate");
            Date frozenEndDate = next.getDate("ffrozenenddate");

            Date accountTo = next.getDate("faccountto");
            Date lockTo = next.getDate("flockto");
            Date storageTo = next.getDate("fstorageto");
            Date allowReAccountTime = next.getDate("fallowreaccounttime");

            Long personId = next.getLong("fpersonid");

            // Must follow the column order of INSERT_INTO_ATTSTATEINFO: 13 values, with fid, audit
            // fields and dates copied unchanged.
            attStateInfoParamList.add(
                    new Object[] { id,createTime,creator,modifyTime,modifier,frozenStartDate,frozenEndDate,accountTo,
                            lockTo,storageTo,allowReAccountTime,fileBoid,personId});


            // 插入新的考勤负责人配置表
            attInfoConfigParamList.add(
                    new Object[] { id ,"C" ,creator ,modifier ,"1" ,createTime ,modifyTime ,
                            fileBoid,allowReAccountTime});

        }
        // 整理考勤负责人数据 wtteInfoHisDataSet

        while (wtteInfoHisDataSet.hasNext()){
            Row next = wtteInfoHisDataSet.next();

            Long fileBoid = next.getLong("ffileboid");

            if (attFileBoIdSet.contains(fileBoid)){
                // 考勤数据存在不再插入
                continue;
            }

            Long id = next.getLong("fid");
            Long vid = next.getLong("fvid");
            Date createTime = next.getDate("fcreatetime");
            Long creator = next.getLong("fcreatorid");
            Date modifyTime = next.getDate("fmodifytime");
            Long modifier = next.getLong("fmodifierid");
            String dataStatus = next.getString("fdatastatus");
            Date allowReAccountTime = next.getDate("fallowreaccounttime");



            // History rows keep the source fvid and fid, with enable and status fixed to "1" and
            // "C". The 11 values follow INSERT_INTO_ATTINFOCONFIGHIS's column order.
            attInfoConfigHisParamList.add(
                    new Object[] { vid , id,createTime,creator,modifier,modifyTime,"1","C",
                            dataStatus,
                            fileBoid,allowReAccountTime});
        }


        // 保存考勤人员数据
        batchSaveData(INSERT_INTO_ATTSTATEINFO,attStateInfoParamList);

        // 保存考勤负责人配置数据
        batchSaveData(INSERT_INTO_ATTINFOCONFIG,attInfoConfigParamList);

        // 保存考勤负责人日志数据
        batchSaveData(INSERT_INTO_ATTINFOCONFIGHIS,attInfoConfigHisParamList);

    }


    /**
     * 批量保存数据
     * @param saveSql 保存sql
     * @param paramList 参数数据
     */
    private void batchSaveData(String saveSql, List<Object[]> paramList ){
        // An empty list returns without touching the database, so a run where every boid already
        // exists issues no insert.
        if (CollectionUtils.isEmpty(paramList)){
            return ;
        }

        DBRoute dbRoute = new DBRoute("wtc");
        HRDBUtil.executeBatch(dbRoute,saveSql,paramList);
    }
}
