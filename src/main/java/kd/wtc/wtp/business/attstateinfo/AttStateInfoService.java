/*
 * Keeps one attendance-state row per archive in wtp_attstateinfo and reads those rows back as
 * AttStateInfoBO lists. Every writer follows one path: it returns early on empty input, queries
 * the existing rows by fileboid, sets fields in memory and passes the rows to
 * updateAttStateInfoData. That method saves them inside a required transaction and rolls back and
 * rethrows as KDBizException on any failure. Only initAttStateInfo builds new rows, and it also
 * writes wtp_attinfoconf rows plus their history snapshots. lockTo and unlockTo also forward the
 * same map to AttPeriodService once the state rows are saved.
 */
package kd.wtc.wtp.business.attstateinfo;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCSnapService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtp.business.attperiod.AttPeriodService;
import kd.wtc.wtp.common.enums.AttStateInfoOpEnum;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoInitModel;
import kd.wtc.wtp.common.model.attstateinfo.FrozenBO;

@SingletonBean
public class AttStateInfoService {

    private static final Log LOGGER = LogFactory.getLog(AttStateInfoService.class);
    /**
     * Helper bound to the attendance-state entity; every method here reads or writes through it.
     */
    private static final HRBaseServiceHelper ATTSTATEINFOHELPER = new HRBaseServiceHelper("wtp_attstateinfo");
    /**
     * Configuration entity helper, written only on the initAttStateInfo path.
     */
    private static final HRBaseServiceHelper ATTINFOCONFIGHELPER = new HRBaseServiceHelper("wtp_attinfoconf");

    /**
     * Resolved from the application context when the class loads; getInstance returns this same
     * object.
     */
    public static final AttStateInfoService INSTANCE = WTCAppContextHelper.getBean(AttStateInfoService.class);

    public static AttStateInfoService getInstance(){
        return INSTANCE;
    }

    /**
     * 初始化考勤状态数据
     * @param infoInitModelList 入参：id、人员id、档案id、允许重新核算时间
     */
    public void initAttStateInfo(List<AttStateInfoInitModel> infoInitModelList){

        // A null or empty list writes nothing, so no ids are generated and no transaction is
        // opened.
        if(CollectionUtils.isEmpty(infoInitModelList)){
            LOGGER.info("AttStateInfoService.initAttStateInfo infoInitModelList is empty ");
            return;
        }
        if(LOGGER.isDebugEnabled()){
                // Past 50 models only the count is logged; for example, 120 models logs "120"
                // instead of the serialised list.
                LOGGER.debug("AttStateInfoService.initAttStateInfo map={}", infoInitModelList.size()>50?infoInitModelList.size():JSON.toJSONString(infoInitModelList));
        }

        //考勤信息配置id生成
        long[] attInfoConfigIds = DB.genGlobalLongIds(infoInitModelList.size());
        // All rows in one batch share this creator and the single timestamp below, so their
        // createtime values are identical.
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        DynamicObjectCollection attStateInfoCollection = new DynamicObjectCollection();
        DynamicObjectCollection attInfoConfigCollection = new DynamicObjectCollection();
        // index moves in step with the loop, so the i-th model gets the i-th generated config id;
        // the id array was sized to the list, so it cannot overrun.
        int index = 0;
        for (AttStateInfoInitModel model : infoInitModelList){
            Long fileBoId = model.getFileBoId();
            Long personId = model.getPersonId();
            Date allowReAccountTime = model.getAllowReAccountTime();

            DynamicObject attStateInfoDy = ATTSTATEINFOHELPER.generateEmptyDynamicObject();
            // The state row keeps the id supplied by the caller, while its config row gets a
            // freshly generated id.
            attStateInfoDy.set("id", model.getId());
            attStateInfoDy.set("fileboid", fileBoId);
            attStateInfoDy.set("personid", personId);
            attStateInfoDy.set("allowreaccounttime", allowReAccountTime);
            attStateInfoDy.set("creator", currUserId);
            attStateInfoDy.set("createtime", now);
            attStateInfoCollection.add(attStateInfoDy);

            DynamicObject attInfoConfigDy = ATTINFOCONFIGHELPER.generateEmptyDynamicObject();
            attInfoConfigDy.set("id", attInfoConfigIds[index]);
            attInfoConfigDy.set("fileboid", fileBoId);
            attInfoConfigDy.set("allowreaccounttime", allowReAccountTime);
            attInfoConfigDy.set("createtime", now);
            attInfoConfigDy.set("creator", currUserId);
            // Every new config row gets the same constant status and enable values.
            attInfoConfigDy.set("status", "C");
            attInfoConfigDy.set("enable", "1");
            attInfoConfigCollection.add(attInfoConfigDy);

            index++;
        }
        // Both collections go into one call, so state rows, config rows and history snapshots are
        // committed or rolled back together.
        updateAttStateInfoData(attStateInfoCollection.toArray(new DynamicObject[0]), attInfoConfigCollection);

    }

    /**
     * 冻结考勤状态数据
     * @param frozenBOList 入参：档案id、冻结开始日期、冻结结束日期
     */
    public void frozen(List<FrozenBO> frozenBOList){
        // Freezing writes the start and end dates carried by each FrozenBO.
        frozenOrUnfrozen(frozenBOList, AttStateInfoOpEnum.OP_FROZEN);
    }

    /**
     * 解冻考勤状态数据
     * @param unfrozenBOList 入参：档案id
     */
    public void unfrozen(List<FrozenBO> unfrozenBOList) {
        // Only the fileboid of each entry matters here, because unfreezing clears the dates.
        frozenOrUnfrozen(unfrozenBOList, AttStateInfoOpEnum.OP_UNFROZEN);
    }

    private void frozenOrUnfrozen(List<FrozenBO> list, AttStateInfoOpEnum opEnum){
        if(CollectionUtils.isEmpty(list)){
            LOGGER.info("AttStateInfoService.{} list is empty", opEnum.getOpType());
            return;
        }
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("AttStateInfoService.{}...start, list={}", opEnum.getOpType(), JSON.toJSONString(list));
        }

        //查询档案考勤状态表
        List<Long> attFileBoIdList = list.stream().map(FrozenBO::getFileBoid).distinct().collect(Collectors.toList());
        // When two entries share a fileboid, the later entry in the list is kept in the map.
        Map<Long, FrozenBO> frozenBOMap = list.stream().collect(Collectors.toMap(FrozenBO::getFileBoid, dy -> dy, (a, b) -> b));
        // Only archives that already have a state row come back; a fileboid with no row is skipped
        // without error.
        DynamicObject[] dyArr = ATTSTATEINFOHELPER.query("id,fileboid,frozenstartdate,frozenenddate",
                new QFilter[]{new QFilter("fileboid", "in",attFileBoIdList)});

        // Unfreezing nulls both dates whatever dates the input entries hold.
        if(opEnum ==  AttStateInfoOpEnum.OP_UNFROZEN){
            for(DynamicObject dy : dyArr){
                dy.set("frozenstartdate",null);
                dy.set("frozenenddate",null);
            }
        }else {
            for (DynamicObject dy : dyArr) {
                // Each returned row's fileboid came from the input list, so the map lookup finds
                // the entry to copy from.
                FrozenBO frozenBO = frozenBOMap.get(WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid"));
                dy.set("frozenstartdate",frozenBO.getStart());
                dy.set("frozenenddate",frozenBO.getEnd());
            }
        }
        // Passing null for the config collection limits the save to the state table.
        updateAttStateInfoData(dyArr, null);
    }

    /**
     * 排班锁定状态变更
     * @param lockToMap key：档案id，value：锁定至日期
     */
    public void lockTo(Map<Long,Date> lockToMap){
        lockOrUnlock(lockToMap, AttStateInfoOpEnum.OP_LOCK_TO);
    }

    /**
     * 排班解锁状态变更
     * @param unlockToMap key：档案id，value：解锁至日期
     */
    public void unlockTo(Map<Long,Date> unlockToMap){
        lockOrUnlock(unlockToMap, AttStateInfoOpEnum.OP_UNLOCK_TO);
    }

    /**
     * Lock and unlock both write the map's date into the single lockto field, so the last call
     * decides it; a null value clears lockto.
     */
    private void lockOrUnlock(Map<Long,Date> map, AttStateInfoOpEnum opEnum){
        if(CollectionUtils.isEmpty(map)){
            LOGGER.info("AttStateInfoService.{}...start, map is empty", opEnum.getOpType());
            return;
        }
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("AttStateInfoService.{}...start, map={}", opEnum.getOpType(), JSON.toJSONString(map));
        }

        // Querying only the needed columns keeps the save limited to lockto on existing rows;
        // archives with no row are ignored.
        DynamicObject[] dyArr = ATTSTATEINFOHELPER.query("id,fileboid,lockto",
                new QFilter[]{new QFilter("fileboid", "in",map.keySet())});

        for (DynamicObject dy : dyArr) {
            dy.set("lockto", map.get(WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid")));
        }
        updateAttStateInfoData(dyArr, null);

        //考勤期间根据锁定状态同步锁定状态
        if (AttStateInfoOpEnum.OP_LOCK_TO == opEnum) {
            // Period sync runs only after the state save returns, so a failed save throws before
            // any period is touched.
            new AttPeriodService().lockAttPeriod(map);
        } else if (AttStateInfoOpEnum.OP_UNLOCK_TO == opEnum){
            new AttPeriodService().unLockAttPeriod(map);
        }

    }


    /**
     * 排班入库状态变更
     * @param storageToMap key：档案id，value：入库至日期
     */
    public void storageTo(Map<Long,Date> storageToMap){
        // An empty or null map returns before any query.
        if(CollectionUtils.isEmpty(storageToMap)){
            LOGGER.info("AttStateInfoService.storageTo...start, storageToMap is empty}");
            return;
        }
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("AttStateInfoService.storageTo...start, storageToMap={}", JSON.toJSONString(storageToMap));
        }

        // Freeze and lock columns are loaded too, because storing can reset or move them.
        DynamicObject[] dyArr = ATTSTATEINFOHELPER.query("id,fileboid,storageto,frozenstartdate,frozenenddate,lockto",
                new QFilter[]{new QFilter("fileboid", "in",storageToMap.keySet())});

        for (DynamicObject dy : dyArr) {
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid");
            Date storageTo = storageToMap.get(fileBoId);
            // storageto is overwritten even with null, which clears it for that archive.
            dy.set("storageto", storageTo);
            // Freeze and lock adjustments happen only when a real storage date is given.
            if(storageTo != null) {
                // Storing ends any freeze: both freeze dates are cleared if either one is set.
                if(dy.getDate("frozenstartdate") != null || dy.getDate("frozenenddate") != null){
                    dy.set("frozenstartdate", null);
                    dy.set("frozenenddate", null);
                }
                // Lockto is pulled forward to the storage date only when it is set and earlier;
                // for example, lockto of the 10th with storageTo of the 31st becomes the 31st, a
                // later lockto stays, and a null lockto stays null.
                if(dy.getDate("lockto") != null && dy.getDate("lockto").before(storageTo)){
                    dy.set("lockto", storageTo);
                }
            }
        }
        updateAttStateInfoData(dyArr, null);
    }

    /**
     * 排班取消入库状态变更
     * @param unstorageToMap key：档案id，value：取消至日期
     */
    public void unstorageTo(Map<Long,Date> unstorageToMap){
        if(CollectionUtils.isEmpty(unstorageToMap)){
            LOGGER.info("AttStateInfoService.unstorageTo...start, map is empty}");
            return;
        }
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("AttStateInfoService.unstorageTo...start, map={}", JSON.toJSONString(unstorageToMap));
        }

        DynamicObject[] dyArr = ATTSTATEINFOHELPER.query("id,fileboid,storageto,frozenstartdate,frozenenddate,lockto",
                new QFilter[]{new QFilter("fileboid", "in",unstorageToMap.keySet())});

        for (DynamicObject dy : dyArr) {
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid");
            Date unstorageTo = unstorageToMap.get(fileBoId);
            // Unlike storageTo, only storageto is replaced; freeze dates and lockto keep their
            // values, and a null map value clears storageto.
            dy.set("storageto", unstorageTo);
        }
        updateAttStateInfoData(dyArr, null);
    }

    /**
     * 排班核算状态变更
     * @param accountToMap key：档案id，value：核算至日期
     */
    public void accountTo(Map<Long,Date> accountToMap){
        if(CollectionUtils.isEmpty(accountToMap)){
            LOGGER.info("AttStateInfoService.accountTo...start, map is empty");
            return;
        }
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("AttStateInfoService.accountTo...start, map={}", JSON.toJSONString(accountToMap));
        }

        DynamicObject[] dyArr = ATTSTATEINFOHELPER.query("id,fileboid,accountto",
                new QFilter[]{new QFilter("fileboid", "in",accountToMap.keySet())});

        // The collection holds the same queried rows and is turned back into an array for the
        // save.
        DynamicObjectCollection attStateInfoCollection = new DynamicObjectCollection();
        for (DynamicObject dy : dyArr) {
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid");
            Date accountTo = accountToMap.get(fileBoId);
            // A null date in the map clears accountto for that archive.
            dy.set("accountto", accountTo);
            attStateInfoCollection.add(dy);
        }
        updateAttStateInfoData(attStateInfoCollection.toArray(new DynamicObject[0]), null);
    }

    /**
     * For each archive row found, attStateInfoMap must hold an inner map under its fileboid; an
     * inner key that is absent sets that field to null.
     */
    public void updateExcInfo(Map<Long, Map<String, Object>> attStateInfoMap, List<Long> fileBoIds){
        DynamicObject[] dyArr = ATTSTATEINFOHELPER.query("id,fileboid,isinfoexc,excstartdate,excenddate",
                new QFilter[]{new QFilter("fileboid", "in",fileBoIds)});
        Arrays.stream(dyArr).forEach(dy -> {
            Map<String, Object> attMap = attStateInfoMap.get(WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid"));
            dy.set("isinfoexc", attMap.get("isinfoexc"));
            dy.set("excstartdate", attMap.get("excstartdate"));
            dy.set("excenddate", attMap.get("excenddate"));
        });
        updateAttStateInfoData(dyArr, null);
    }
    /**
     * 查询考勤档案id 的冻结范围
     * @param boids 人员档案ID
     * @return map结构说明：以BOID为KEY，value为冻结范围业务对象
     */
    public Map<Long, FrozenBO> queryFrozenRange(List<Long> boids){
        // Returned empty when input is empty; otherwise only archives that have a state row get an
        // entry.
        Map<Long, FrozenBO> map = new HashMap<>(16);
        if(CollectionUtils.isEmpty(boids)){
            LOGGER.info("AttStateInfoService.queryFrozenRange...start, boids is empty");
            return map;
        }
        DynamicObjectCollection dyCollection = ATTSTATEINFOHELPER.queryOriginalCollection("id,fileboid,frozenstartdate,frozenenddate",
                new QFilter[]{new QFilter("fileboid", "in", boids)});
        // Rows with no freeze still produce an entry, with null start and end.
        dyCollection.forEach(dy -> {
            FrozenBO frozenBO = new FrozenBO();
            long fileBoID = WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid");
            frozenBO.setFileBoid(WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid"));
            frozenBO.setStart(dy.getDate("frozenstartdate"));
            frozenBO.setEnd(dy.getDate("frozenenddate"));
            map.put(fileBoID,frozenBO);
        });
        return map;

    }


    /**
     * 查询考勤状态
     * @param idList id集合
     * @return 考勤状态list
     */
    public List<AttStateInfoBO> queryAttStateInfoById(List<Long> idList){
        // Empty input returns a new empty list without querying.
        if(CollectionUtils.isEmpty(idList)){
            LOGGER.info("AttStateInfoService.queryAttStateInfoById...start, idList is empty");
            return Lists.newArrayList();

        }
        // Same column list as queryAttStateInfoByBoid, so both lookups fill every BO field.
        DynamicObject[] dyArr = ATTSTATEINFOHELPER.queryOriginalArray("id,fileboid,personid,accountto,lockto,frozenstartdate,frozenenddate,storageto,isinfoexc,excstartdate,excenddate,allowreaccounttime",
                new QFilter[]{new QFilter("id", "in", idList)});

        return getAttStateInfo(dyArr);
    }

    /**
     * 查询考勤状态
     * @param fileBoidList 员工档案id 集合
     * @return 考勤状态list
     */
    public List<AttStateInfoBO> queryAttStateInfoByBoid(List<Long> fileBoidList){
        if(CollectionUtils.isEmpty(fileBoidList)){
            LOGGER.info("AttStateInfoService.queryAttStateInfoByBoid...start, fileBoidList is empty");
            return Lists.newArrayList();

        }
        DynamicObject[] dyArr = ATTSTATEINFOHELPER.queryOriginalArray("id,fileboid,personid,accountto,lockto,frozenstartdate,frozenenddate,storageto,isinfoexc,excstartdate,excenddate,allowreaccounttime",
                new QFilter[]{new QFilter("fileboid", "in", fileBoidList)});

        return getAttStateInfo(dyArr);
    }

    /**
     * Converts rows one-to-one in query order; null or empty input gives an empty list.
     */
    private List<AttStateInfoBO> getAttStateInfo(DynamicObject[] dyArr){
        if(dyArr == null || dyArr.length == 0){
            return Lists.newArrayList();
        }
        List<AttStateInfoBO> list = new ArrayList<>(dyArr.length);
        for(DynamicObject dy : dyArr){
            AttStateInfoBO attStateInfoBO = new AttStateInfoBO();
            attStateInfoBO.setId(dy.getLong("id"));
            attStateInfoBO.setFileBoid(WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid"));
            // personid is read as base-data id, the same way fileboid is.
            attStateInfoBO.setPersonId(WTCDynamicObjectUtils.getBaseDataId(dy, "personid"));
            attStateInfoBO.setAccountTo(dy.getDate("accountto"));
            attStateInfoBO.setLockTo(dy.getDate("lockto"));
            attStateInfoBO.setStorageTo(dy.getDate("storageto"));
            attStateInfoBO.setAllowReaccountTime(dy.getDate("allowreaccounttime"));
            attStateInfoBO.setFrozenStartDate(dy.getDate("frozenstartdate"));
            attStateInfoBO.setFronzenEnDate(dy.getDate("frozenenddate"));

            // Exception flag and its date range are copied as stored; no checks are done on the
            // dates.
            attStateInfoBO.setInfoExc(dy.getBoolean("isinfoexc"));
            attStateInfoBO.setExcStartDate(dy.getDate("excstartdate"));
            attStateInfoBO.setExcEndDate(dy.getDate("excenddate"));

            list.add(attStateInfoBO);
        }
        return list;
    }



    /**
     *  更新数据
     * @param attStateInfoDyArr 考勤状态数据
     * @param attInfoConfigCollection 考勤信息配置数据和快照数据
     */
    private void updateAttStateInfoData(DynamicObject[] attStateInfoDyArr, DynamicObjectCollection attInfoConfigCollection){
        // TX.required joins a transaction already open on this thread or starts one, so callers
        // may wrap several updates together.
        TXHandle txHandle = TX.required();
        try {
            ATTSTATEINFOHELPER.save(attStateInfoDyArr);
            // The config save and snapshot run only for non-empty collections, which in this class
            // comes only from initAttStateInfo.
            if(!CollectionUtils.isEmpty(attInfoConfigCollection)){
                ATTINFOCONFIGHELPER.save(attInfoConfigCollection);
                MainEntityType hisEntityType = MetadataServiceHelper.getDataEntityType("wtp_attinfoconfhis");
                HRBaseServiceHelper hisHelper = new HRBaseServiceHelper("wtp_attinfoconfhis");
                // The snapshot is taken after the config rows are saved, so the history rows match
                // what was written.
                WTCSnapService.snapHisSave(hisEntityType, hisHelper, attInfoConfigCollection);
            }
        }catch (Exception ex){
            LOGGER.error("AttStateInfoService.saveAttStateInfoData error", ex);
            // Any failure marks the whole transaction for rollback, including work done by an
            // outer caller sharing it, then rethrows.
            txHandle.markRollback();
            // The error code string is empty and the message comes from the original exception,
            // which is kept as the cause.
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        }finally {
            // The handle is closed on success and on failure alike.
            txHandle.close();
        }
    }

    /**
     * Counts rows across the whole table with no archive filter; a row is counted only when
     * frozenenddate is set, and unfreezing clears it.
     */
    public boolean hasAnyOneFrozen(){
        QFilter filter = new QFilter("frozenenddate", "is not null", null);
        int count = ATTSTATEINFOHELPER.count("wtp_attstateinfo", new QFilter[] {filter});
        return count != 0;
    }

}
