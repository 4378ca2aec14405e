/*
 * Creates and updates versioned attendance files and keeps their linked records in step. On add or
 * update, the entities are saved through the history service. Where a change closes an older
 * version of the same person's file, that version gets a new end date and is revised; a
 * stop-attendance copy may also be produced. Schedule records tied to the files are cut at file
 * boundaries and re-pointed to the covering file version, then saved and validated. The writes in
 * addAttFile and updateAttFile run in one TX.required transaction that rolls back and rethrows as
 * KDBizException on any Throwable. The class also opens file forms and caches organisation
 * permission results for lookup lists.
 */
package kd.wtc.wtp.business.attfile;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionReviseResultBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.servicehelper.QueryEntityServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.business.workschedule.AttFileWorkScheduleService;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchCheckReq;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchCheckRes;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.license.CertControlType;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.DataBaseEditService;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonSynService;
import kd.wtc.wtbs.business.web.wtte.sysparam.AttRecordParamService;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.AttendEnum;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.wtte.common.model.AttRecordParam;
import kd.wtc.wtp.business.attfile.cert.AttFileCertService;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleBusiness;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleCheckHelper;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.enums.FileGroupEnum;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoInitModel;

/**
 * <p>考勤档案(AttFileService)</p>
 *
 */
public class AttFileServiceImpl implements IAttFileService {
    private static final Log LOG = LogFactory.getLog(AttFileServiceImpl.class);

    public AttFileServiceImpl () {
    }

    /**
     * Holder-class idiom: the JVM creates SINGLETON on first access to this nested class, so
     * creation is lazy and happens once without explicit locking.
     */
    private static class SingletonInstance {
        private static final AttFileServiceImpl SINGLETON = new AttFileServiceImpl();
    }

    /**
     * Returns the shared instance; the public constructor still lets callers create separate
     * instances.
     */
    public static AttFileServiceImpl getInstance() {
        return AttFileServiceImpl.SingletonInstance.SINGLETON;
    }


    /**
     * Assigns ids and id-only references to each new file, saves all files as time-history data,
     * then initialises state info for the non-current new versions. It also closes earlier open
     * versions of the same persons' files and emits stop-attendance copies for them, all inside
     * one transaction.
     */
    @Override
    public void addAttFile(DynamicObject[] saveEntities, Long mainBoId) {
        // Licence-relevant ids are collected from the incoming entities up front and applied
        // inside the transaction below.
        List<Long> personCertIds = AttFileCertService.getAddCertDealId(Arrays.asList(saveEntities));
        int length = saveEntities.length;
        // One generated id per entity, in both batches; index i of each array belongs to
        // saveEntities[i].
        long[] attFileBaseLongIds = ORM.create()
                .genLongIds("wtp_attfilebase", length);
        long[] wtteInfoLongIds = ORM.create()
                .genLongIds("wtp_attstateinfo", length);
        HRBaseServiceHelper wtteInfoHelper = new HRBaseServiceHelper("wtp_attstateinfo");
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_depempjob");
        for (int i = 0; i < length; i++) {
            DynamicObject saveEntity = saveEntities[i];
            // An entity that already carries a nonzero id keeps it, and the generated id at that
            // index stays unused. Only zero ids are replaced.
            long fileId = saveEntity.getLong("id") == 0 ? attFileBaseLongIds[i] : saveEntity.getLong("id");
            saveEntity.set("id", fileId);
            // Each file gets a fresh state-info object holding only its new id. genWtteInfoDy
            // later reads that id back through "wtteinfo.id", so this step must come before the
            // history save.
            DynamicObject wtteInfoDy = wtteInfoHelper.generateEmptyDynamicObject();
            wtteInfoDy.set("id", wtteInfoLongIds[i]);
            saveEntity.set("wtteinfo", wtteInfoDy);
            // The position relation is copied across as an id-only reference under "empposorgrel"
            // when "hrpiempposorgrel" is set.
            if (saveEntity.getLong("hrpiempposorgrel.id") != 0L) {
                DynamicObject emptyDynamicObject = hrBaseServiceHelper.generateEmptyDynamicObject();
                emptyDynamicObject.set("id", saveEntity.getLong("hrpiempposorgrel.id"));
                saveEntity.set("empposorgrel", emptyDynamicObject);
            }
        }

        // This check is needed before the next statement, which reads saveEntities[0]. On an empty
        // array the loop above has done nothing.
        if (saveEntities.length == 0) {
            return;
        }
        // The entity type name of the first element is used for the whole batch, so every entity
        // in the array is expected to share that type.
        HisResponse<VersionChangeRespData> versionChangeRespDataHisResponse = WTCCommonHisService.saveTimeHisModelData(saveEntities,
                saveEntities[0].getDataEntityType().getExtendName(), mainBoId, Boolean.FALSE);
        // Without response data nothing further is done: no state info, licence control or
        // schedule save.
        if (versionChangeRespDataHisResponse.getData() == null) {
            return;
        }
        if (versionChangeRespDataHisResponse.getData().getNewDynamicObjects() != null) {
            DynamicObject[] newDynamicObjects = versionChangeRespDataHisResponse.getData().getNewDynamicObjects();
            List<AttStateInfoInitModel> attStateInfoInitModelArrayList = Lists.newArrayListWithExpectedSize(saveEntities.length);
            // The attendance record parameter is read for the org of the first entity only and
            // applied to every file in the batch.
            long orgId = saveEntities[0].getLong("org.id");
            AttRecordParam attRecordParam = AttRecordParamService.getAttRecordParam(orgId);
            LOG.info("orgId = {},AttRecordParam = {}", orgId, attRecordParam == null ? "" : JSON.toJSONString(attRecordParam));
            Set<Long> attPersonIdSet = Sets.newHashSetWithExpectedSize(newDynamicObjects.length);
            for (DynamicObject saveEntity : newDynamicObjects) {
                // Current versions are skipped. Only the other new versions get a state-info init
                // model and contribute their attendance person to the lookup below.
                if (saveEntity.getBoolean("iscurrentversion")) {
                    continue;
                }
                genWtteInfoDy(attRecordParam, saveEntity, attStateInfoInitModelArrayList);
                //key：人员id
                attPersonIdSet.add(saveEntity.getLong("attperson.id"));
            }
            // 查询到所有符合条件的考勤档案
            List<DynamicObject> attFileList = AttFileHelper.queryAttListByPersonIdSet(attPersonIdSet);
            // 将所有的生效的考勤档案的第一版本过滤出来用作修改上一版本的截止日期
            List<DynamicObject> attFileFirstVersionList = getFirstAttFileList(attFileList);

            // Index 0 holds older versions whose end date was just set and that need revising.
            // Index 1 holds the stop-attendance copies to save as updates.
            List<DynamicObject[]> list = batchSynUpdatePreBOEndDate(attFileList, attFileFirstVersionList);
            DynamicObject[] needUpdateAttFileArr = list.get(0);
            DynamicObject[] stopAttendAttFileArr = list.get(1);
            // Licence control, schedule save, state-info init, revision and stop-file saving share
            // this transaction. Any Throwable marks it for rollback and is rethrown as
            // KDBizException with an empty error code and the original message.
            TXHandle tx = TX.required();
            try {
                // 拿到分配证书变更的档案的条件
                CertService.certControlOfAttPerson("wtp", "wtp_attfilebase", new HashSet<>(personCertIds), CertControlType.VALIDATORANDAPPLIED);
                AttFileScheduleServiceImpl.getInstance()
                        .saveAttFileSchedule(saveEntities, mainBoId);
                AttStateInfoService.getInstance()
                        .initAttStateInfo(attStateInfoInitModelArrayList);

                if (needUpdateAttFileArr != null && needUpdateAttFileArr.length > 0) {
                    attFileRevise(needUpdateAttFileArr);
                }
                if (stopAttendAttFileArr != null && stopAttendAttFileArr.length > 0) {
                    // The copies are replaced in place by fresh entities before updateAttFile
                    // runs, which then sets their status, stop end dates and schedules.
                    copyAttFile(stopAttendAttFileArr);
                    updateAttFile(stopAttendAttFileArr, mainBoId, true, true);
                }
            } catch (Throwable throwable) {
                tx.markRollback();
                throw new KDBizException(throwable, new ErrorCode("",
                        throwable.getMessage()));
            } finally {
                tx.close();
            }
        }
    }

    /**
     * Sends the versions to the history revise service and saves what it returns, dropping entries
     * whose status is "-4". A failed response throws with the service's message, and nothing is
     * saved in that case.
     */
    @Override
    public void attFileRevise(DynamicObject[] needUpdateAttFileArr) {
        HrApiResponse<HisVersionReviseResultBo> reviseResultBo = WTCCommonHisService.reviseVersion(needUpdateAttFileArr,
                "wtp_attfilebase");
        if (!reviseResultBo.isSuccess()) {
            throw new KDBizException(reviseResultBo.getErrorMessage());
        }
        DynamicObject[] successRevise = reviseResultBo.getData()
                .getReturnDataBo()
                .getReturnData();
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
        hrBaseServiceHelper.save(eliminateReviseStatus(successRevise));
    }

    /**
     * Keeps the input order and drops only entries whose "datastatus" string is "-4". A null array
     * comes back as null rather than an empty array.
     */
    private DynamicObject[] eliminateReviseStatus(DynamicObject[] successRevise) {
        if (successRevise != null) {
            List<DynamicObject> dyList = Lists.newArrayListWithExpectedSize(successRevise.length);
            for (DynamicObject dynamicObject : successRevise) {
                if (!"-4".equals(dynamicObject.getString("datastatus"))) {
                    dyList.add(dynamicObject);
                }
            }
            DynamicObject[] dyArr = new DynamicObject[dyList.size()];
            return dyList.toArray(dyArr);
        }
        return null;
    }

    /**
     * Mutates the caller's array: each slot is replaced by a new empty "wtp_attfilebase" object
     * filled from the old one. A null array is left alone.
     */
    private void copyAttFile(DynamicObject[] updateAttFileArr) {
        if (updateAttFileArr != null) {
            // for循环，取到所有的考勤档案
            for (int index = 0; index < updateAttFileArr.length; index++) {
                DynamicObject file = updateAttFileArr[index];
                HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
                DynamicObject dynamicObject = hrBaseServiceHelper.generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(file, dynamicObject, true);
                updateAttFileArr[index] = dynamicObject;
            }
        }
    }

    /**
     * Builds the two arrays used by addAttFile. For each person, getBoIdEndDateMap gives the end
     * date for each boid that must be closed. Every non-current version of that boid gets that end
     * date and is queued for revision. The version first in the sorted order also yields a
     * stop-attendance copy. Example: with a computed end of day D, the copy starts on day D+1 with
     * the SHIFT tag, the original "firstbsed" and status "-3".
     */
    private List<DynamicObject[]> batchSynUpdatePreBOEndDate(List<DynamicObject> attFileList, List<DynamicObject> attFileFirstVersionList) {
        // First versions are grouped by "person.id". Each group is non-empty, because groupingBy
        // only creates groups that receive an element.
        Map<Long, List<DynamicObject>> personIdMap = attFileFirstVersionList.stream().collect(Collectors.groupingBy(dy -> dy.getLong("person.id")));
        List<DynamicObject> needUpdateAttFileList = Lists.newArrayListWithExpectedSize(attFileList.size());
        List<DynamicObject> stopAttendAttFileList = Lists.newArrayListWithExpectedSize(attFileList.size());
        // All loaded versions grouped by business object id; this is used to find every version of
        // a boid being closed.
        Map<Long, List<DynamicObject>> boIdMap = attFileList.stream().collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
        personIdMap.forEach((key, val) -> {
            Map<Long, Date> boIdEndDateMap = getBoIdEndDateMap(val);
            boIdEndDateMap.forEach((boId, endDate) -> {
                // 找到同一个boId的考勤档案
                List<DynamicObject> boList = boIdMap.get(boId);
                // 过滤掉所有生效的考勤档案
                List<DynamicObject> noBoList = boList.stream().filter(item -> !item.getBoolean("iscurrentversion")).collect(Collectors.toList());
                // 将生效的考勤档案从小到大的判定起始日期进行排序
                AttFileHelper.sortAttFileList(noBoList, "bsed", true);
                // All versions of the boid get the same end date, and each is queued for revision.
                // Only index 0 additionally produces a copy.
                for (int index = 0; index < noBoList.size(); index++) {
                    DynamicObject att = noBoList.get(index);
                    att.set("enddate", endDate);
                    // 将第一个考勤档案进行拷贝
                    if (index == 0) {
                        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtbd_attendtag");
                        HRBaseServiceHelper attFileBaseServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
                        DynamicObject attend = hrBaseServiceHelper.generateEmptyDynamicObject();
                        attend.set("id", AttendEnum.SHIFT.getId());
                        DynamicObject stopAtt = attFileBaseServiceHelper.generateEmptyDynamicObject();
                        // History bookkeeping keys are skipped in the copy, so the copy is stored
                        // as a separate record rather than as the same version.
                        HRDynamicObjectUtils.copy(att, stopAtt, WTCHisServiceHelper.getHisIgnoreKeysSet());
                        stopAtt.set("atttag", attend);
                        stopAtt.set("bsed", HRDateTimeUtils.addDay(endDate, 1));
                        stopAtt.set("firstbsed", att.get("firstbsed"));
                        stopAtt.set("datastatus", "-3");
                        stopAttendAttFileList.add(stopAtt);
                    }
                    needUpdateAttFileList.add(att);
                }
            });
        });
        DynamicObject[] needUpdateAttFileArr = new DynamicObject[needUpdateAttFileList.size()];
        needUpdateAttFileList.toArray(needUpdateAttFileArr);
        DynamicObject[] stopAttendAttFileArr = new DynamicObject[stopAttendAttFileList.size()];
        stopAttendAttFileList.toArray(stopAttendAttFileArr);
        List<DynamicObject[]> list = Lists.newArrayListWithExpectedSize(2);
        list.add(needUpdateAttFileArr);
        list.add(stopAttendAttFileArr);
        return list;
    }


    /**
     * 获取生效版本以下的考勤档案
     */
    private List<DynamicObject> getFirstAttFileList(List<DynamicObject> attFileList) {
        // Keeps rows whose "startdate" equals their "bsed", that are not the current version, and
        // whose status is "0", "1" or "2". Every row must carry a "startdate", since equals is
        // called on it.
        return attFileList.stream().filter(item ->
                item.getDate("startdate").equals(item.getDate("bsed"))
                && !item.getBoolean("iscurrentversion")
                && ("0".equals(item.getString("datastatus"))
                    || "2".equals(item.getString("datastatus"))
                    || "1".equals(item.getString("datastatus")))
        ).collect(Collectors.toList());
    }

    /**
     * 将boId作为key，截止日期作为value将同一个人的考勤档案按照判定起始日期进行升序排序，如果当前版本不是生效的考勤档案，那么要将次区间的截止日期设为
     * 紧随其后的（判定起始日期更晚的）考勤档案最小版本的判定起始日期的前一天或者是新增的这条考勤档案判定的起始日期前一天
     */
    private Map<Long, Date> getBoIdEndDateMap(List<DynamicObject> attFileFirstVersionList) {
        // 将所有的考勤档案按照bsed从小到大的顺序进行排列
        AttFileHelper.sortAttFileList(attFileFirstVersionList, "bsed", false);
        // Groups from groupingBy have at least one element, so the expected size here is zero or
        // more. The loop stops one short of the end because each entry looks at the next element.
        Map<Long, Date> boIdEndDateMap = Maps.newHashMapWithExpectedSize(attFileFirstVersionList.size() - 1);
        // The last element in the sorted order is never closed here. Example: three versions with
        // "bsed" on days 1, 10 and 20 in that order, where the first ends on the fixed date. Its
        // boid maps to day 9, and the day-20 version gets no entry.
        for (int i = 0; i < attFileFirstVersionList.size() - 1; i++) {
            DynamicObject att = attFileFirstVersionList.get(i);
            Date originalEndDate = att.getDate("enddate");
            // Only versions whose end date, formatted as year-month-day, equals the fixed date
            // string are closed. Versions that already have another end date are left out of the
            // map.
            if (HRDateTimeUtils.format(originalEndDate, "yyyy-MM-dd").equals("2999-12-31")) {
                DynamicObject preAtt = attFileFirstVersionList.get(i + 1);
                Date preStartDate = preAtt.getDate("bsed");
                // 得到候选起始日期的前一天
                Date endDate = HRDateTimeUtils.addDay(preStartDate, -1);
                // 将该段时间的bId和计算的结束时间加入到map当中
                boIdEndDateMap.put(att.getLong("boid"), endDate);
            }
        }
        return boIdEndDateMap;
    }

    /**
     * Builds one state-info init model per new version. Its re-account start is the later of the
     * file's "bsed" and the parameter's recalculation date. Example: "bsed" on day 5 with a
     * recalculation date of day 12 gives day 12; "bsed" on day 20 keeps day 20. With no parameter,
     * or no recalculation date, "bsed" is used as is.
     */
    private void genWtteInfoDy(AttRecordParam attRecordParam, DynamicObject saveEntity, List<AttStateInfoInitModel> attStateInfoInitModelArrayList) {
        Date fileStartDate = saveEntity.getDate("bsed");
        if (attRecordParam != null && attRecordParam.getRecaldate() != null
                && fileStartDate.before(attRecordParam.getRecaldate())) {
            fileStartDate = attRecordParam.getRecaldate();
        }
        AttStateInfoInitModel attStateInfoInitModel = new AttStateInfoInitModel();
        attStateInfoInitModel.setFileBoId(saveEntity.getLong("boid"));
        attStateInfoInitModel.setAllowReAccountTime(fileStartDate);
        attStateInfoInitModel.setPersonId(saveEntity.getLong("attperson.id"));
        attStateInfoInitModel.setId(saveEntity.getLong("wtteinfo.id"));
        attStateInfoInitModelArrayList.add(attStateInfoInitModel);
    }


    /**
     * Updates existing files. It checks and syncs attendance person data, marks each entity with
     * status "-3", and closes versions for stop-attendance files. It then saves through the
     * history service, and inside one transaction it adjusts licences, cuts schedules, revises
     * closed versions and flags state-info exceptions. Null or empty input does nothing.
     */
    @Override
    public void updateAttFile(DynamicObject[] fileEntities, Long mainBoId, boolean cancelNotSupported, boolean synFileVid) {
        if (fileEntities == null || fileEntities.length == 0) {
            return;
        }
        // Licence changes come back split under the keys "delete" and "add", used to release and
        // apply licences in the transaction.
        Map<String, List<Long>> updateCertDealId = AttFileCertService.getUpdateCertDealId(Arrays.asList(fileEntities));
        List<Long> empPosIds = Arrays.stream(fileEntities)
                .map(data -> {
                    // The position id is taken from "hrpiempposorgrel", falling back to
                    // "empposorgrel". When both are zero, the raw values are logged and a
                    // localised exception is thrown, before any data is written.
                    long aLong = data.getLong("hrpiempposorgrel.id");
                    if (aLong == 0L){
                        aLong = data.getLong("empposorgrel.id");
                    }
                    if (aLong == 0L){
                        if (data.get("hrpiempposorgrel") != null){
                            LOG.info("任职经历异常数据hrpiempposorgrel {}",data.get("hrpiempposorgrel").toString());
                        }
                        if (data.get("empposorgrel") != null){
                            LOG.info("任职经历异常数据empposorgrel {}",data.get("empposorgrel").toString());
                        }
                        throw new KDBizException(ResManager.loadKDString("任职经历数据异常。","AttFileServiceImpl_0", "wtc-wtp-business", new Object[0]));
                    }
                    return aLong;
                }).collect(Collectors.toList());
        List<Long> personIds = Arrays.stream(fileEntities)
                .map(data -> data.getLong("person.id"))
                .collect(Collectors.toList());
        // Person data is checked and synced before the files are saved, so a failure here stops
        // the update with nothing saved.
        AttendPersonCurrResult attendPersonCurrResult = AttendPersonSynService.getInstance().checkAndGetPersonData(personIds, empPosIds, null);
        AttendPersonSynService.getInstance().updateAttPerson(attendPersonCurrResult);
        Date startDate = WTCHisServiceHelper.getMinEndDate();
        Date endDate = WTCHisServiceHelper.getMaxEndDate();
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_depempjob");
        Map<Long, Date> boIdEndDateMap = Maps.newHashMapWithExpectedSize(16);
        List<DynamicObject> needReviseList = Lists.newArrayListWithExpectedSize(16);
        boolean ifHandleStopAtt = false;
        for (DynamicObject fileEntity : fileEntities) {
            Date entityStartDate = fileEntity.getDate("bsed");
            Date entityEndDate = fileEntity.getDate("bsled");
            // Same id-only position reference as in addAttFile.
            if (fileEntity.getLong("hrpiempposorgrel.id") != 0L) {
                DynamicObject emptyDynamicObject = hrBaseServiceHelper.generateEmptyDynamicObject();
                emptyDynamicObject.set("id", fileEntity.getLong("hrpiempposorgrel.id"));
                fileEntity.set("empposorgrel", emptyDynamicObject);
            }
            if (null != entityStartDate && startDate.before(entityStartDate)) {
                startDate = entityStartDate;
            }
            if (null != entityEndDate && endDate.after(entityEndDate)) {
                endDate = entityEndDate;
            }
            // 如果是停止考勤，生成待停止考勤档案的修订数据
            if (entityStartDate != null &&
                    AttStatusEnum.ATT_STOP.getCode().equals(fileEntity.get("atttag.attendstatus"))) {
                ifHandleStopAtt = true;
                Date reviseEndDate = HRDateTimeUtils.addDay(entityStartDate, -1);
                fileEntity.set("enddate", reviseEndDate);
                boIdEndDateMap.put(fileEntity.getLong("boid"), reviseEndDate);
            }
            //更新时需要先把该实体置为-3状态
            fileEntity.set("datastatus","-3");
        }
        // The first entity's type name is used for all entities. cancelNotSupported is passed
        // through to the history service.
        HisResponse<VersionChangeRespData> versionChangeRespDataHisResponse = WTCCommonHisService.saveTimeHisModelData(fileEntities,
                fileEntities[0].getDataEntityType()
                        .getExtendName(), mainBoId, false, cancelNotSupported);
        if (versionChangeRespDataHisResponse.getData() == null) {
            return;
        }
        if (versionChangeRespDataHisResponse.getData()
                .getNewDynamicObjects() != null) {
            Set<Long> fileBoIds = Arrays.stream(fileEntities)
                    .map(dy -> dy.getLong("boid"))
                    .collect(Collectors.toSet());
            // All files of the affected persons are loaded after the save, grouped by boid for the
            // stop-attendance revision below.
            List<DynamicObject> personAttFileList = AttFileHelper.queryAttListByPersonIdSet(new HashSet<>(personIds));
            Map<Long, List<DynamicObject>> attBoIdMap = personAttFileList.stream()
                    .collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
            // 同一时段内已停止考勤的考勤档案修改历史记录时，需要修订其以下所有生效历史版本的考勤档案，前提：修订时段的考勤档案需结束于停止考勤时段的前一天
            if (ifHandleStopAtt) {
                // Only boids recorded by the stop branch have an end date in the map. Each
                // non-current version of such a boid gets that date once, because contains guards
                // against queuing the same object twice.
                for (DynamicObject fileEntity : fileEntities) {
                    List<DynamicObject> boList = attBoIdMap.get(fileEntity.getLong("boid"));
                    if (WTCCollections.isNotEmpty(boList)) {
                        boList.forEach(dy -> {
                            if (!dy.getBoolean("iscurrentversion")
                                    && !needReviseList.contains(dy)
                                    && boIdEndDateMap.get(dy.getLong("boid")) != null) {
                                dy.set("enddate", boIdEndDateMap.get(dy.getLong("boid")));
                                needReviseList.add(dy);
                            }
                        });
                    }
                }
            }
            // Files are reloaded by boid for schedule cutting, after the history save.
            List<DynamicObject> attFileByFileList = AttFileHelper.getAttFileByFileBoId(fileBoIds,false);
            TXHandle tx = TX.required();
            try {
                List<Long> deleteIds = updateCertDealId.get("delete");
                // Licences are released for the "delete" ids before they are applied for the "add"
                // ids.
                CertService.certControl("wtp", "wtp_attfilebase", deleteIds, CertControlType.VALIDATORANDRELEASE);
                List<Long> addIds = updateCertDealId.get("add");
                CertService.certControl("wtp", "wtp_attfilebase", addIds, CertControlType.VALIDATORANDAPPLIED);
                // A null type set makes every schedule type get cut against the reloaded files.
                cutAllBaseAndRuleSchedule(attFileByFileList, null, mainBoId);
                if (WTCCollections.isNotEmpty(needReviseList)) {
                    DynamicObject[] needRevise = new DynamicObject[needReviseList.size()];
                    needReviseList.toArray(needRevise);
                    attFileRevise(needRevise);
                }
                // Runs last in the transaction, after revision, so any failure here also rolls
                // back the schedule and licence work.
                updateException(fileEntities);
            } catch (Throwable throwable) {
                tx.markRollback();
                throw new KDBizException(throwable, new ErrorCode("", throwable.getMessage()));
            } finally {
                tx.close();
            }
            return;
        }
    }

    /**
     * Flags a state-info exception range for files tagged LEAVE or SHIFT whose account-to date is
     * on or after the file's "bsed". Example: "bsed" on day 10 with account-to on day 25 sets
     * exception dates from day 10 to day 25; an account-to date on day 5 sets nothing. Returns
     * early when no state info exists for the boids.
     */
    private void updateException(DynamicObject[] fileEntities) {
        List<Long> fileBoIdList = Arrays.stream(fileEntities)
                .map(dy -> dy.getLong("boid"))
                .collect(Collectors.toList());
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(fileBoIdList);
        if (CollectionUtils.isEmpty(attStateInfoBOS)) {
            return;
        }
        //是异常  开始时间  结束时间
        Map<Long, Map<String, Object>> fileBoIdWtteDyMap = Maps.newHashMapWithExpectedSize(fileEntities.length);
        List<Long> needUpdateFileBoIdList = Lists.newArrayListWithExpectedSize(fileEntities.length);
        // If several state-info rows share a file boid, the first account-to date is kept; rows
        // without one are ignored.
        Map<Long, Date> accountToMap = attStateInfoBOS.stream()
                .filter(arg -> arg.getAccountTo() != null)
                .collect(Collectors.toMap(AttStateInfoBO::getFileBoid, AttStateInfoBO::getAccountTo, (oldValue, newValue) -> oldValue));
        for (DynamicObject file : fileEntities) {
            Long fileBoId = file.getLong("boid");
            Date bsed = file.getDate("bsed");
            Date accountToDate = accountToMap.get(fileBoId);
            if ((AttendEnum.LEAVE.getId().equals(file.getLong("atttag.id"))
                    || AttendEnum.SHIFT.getId().equals(file.getLong("atttag.id")))
                    && accountToDate != null && bsed != null
                    && accountToDate.getTime() >= bsed.getTime()) {
                Map<String, Object> newWtteDyMap = Maps.newHashMapWithExpectedSize(3);
                newWtteDyMap.put("isinfoexc", Boolean.TRUE);
                newWtteDyMap.put("excstartdate", bsed);
                newWtteDyMap.put("excenddate", accountToDate);
                fileBoIdWtteDyMap.put(fileBoId, newWtteDyMap);
                needUpdateFileBoIdList.add(fileBoId);
            }
        }
        if (WTCMaps.isNotEmpty(fileBoIdWtteDyMap)) {
            AttStateInfoService.getInstance().updateExcInfo(fileBoIdWtteDyMap, needUpdateFileBoIdList);
        }
    }

    /**
     * 功能描述: 截取工作计划和排班方案
     **/
    @Override
    public void cutAllBaseAndRuleSchedule(List<DynamicObject> fileList, Set<AttFileScheduleEnum> updateScheduleEnumSet,
                                          Long mainBoId) {
        // Cuts every schedule type in updateScheduleEnumSet, or every type when the set is null or
        // empty, at the boundaries of the given files. Each piece ends up pointing at the file
        // version that covers it. Pieces are collected into three lists and saved at the end:
        // time-history changes, plan updates, and plan pieces that become new records.
        if (fileList == null || fileList.isEmpty()) {
            return;
        }
        Set<Long> attFileBoIdSet = fileList.stream().map(d -> d.getLong("boid")).collect(Collectors.toSet());
        // Maps boid to file number, keeping the first number for a duplicate boid. saveScheduleHis
        // passes it on so validation messages can name the files.
        Map<Long, String> nameMap = fileList.stream().collect(Collectors.toMap(
                a -> a.getLong("boid"), b -> b.getString("number"), (k1, k2) -> k1));

        if (WTCCollections.isEmpty(attFileBoIdSet)) {
            return;
        }
        // Sorts the caller's list in place by "bsed". accessPlanScheduleBorder depends on this
        // order: j-1 is the previous file and the last index is the latest one. getFileVidDy also
        // scans in this order.
        fileList.sort(Comparator.comparing(o -> o.getDate("bsed")));
        List<DynamicObject> tobeUpdateBaseScheduleSet = Lists.newArrayListWithExpectedSize(16);
        List<DynamicObject> tobeUpdatePlanScheduleSet = Lists.newArrayListWithExpectedSize(16);
        List<DynamicObject> tobeUpdatePlanScheduleBoSet = Lists.newArrayListWithExpectedSize(16);
        // These two collections are shared across all files and schedule types. They are keyed by
        // schedule id, so a schedule spanning several files is cut once and then extended with new
        // records.
        Set<Long> hadBeenCutResultScheduleIdSet = Sets.newHashSetWithExpectedSize(16);
        Map<Long, Boolean> beginCut = Maps.newHashMapWithExpectedSize(16);
        AttFileScheduleEnum[] attFileScheduleEnumArr = AttFileScheduleEnum.values();
        Arrays.stream(attFileScheduleEnumArr).forEach(scheduleEnum -> {
            if (WTCCollections.isEmpty(updateScheduleEnumSet)
                    || updateScheduleEnumSet.contains(scheduleEnum)) {
                // Schedules of one type are loaded for all boids at once, keyed by file boid.
                Map<Long, List<DynamicObject>> fileBoIdScheduleMap =
                        queryAttFileScheduleByAttFileIdAndDay(attFileBoIdSet, scheduleEnum);
                if (WTCCollections.isNotEmpty(fileBoIdScheduleMap)) {
                    // 外循环是考勤档案条目，内循环是该档案下的计划或排班条目
                    for (int j = 0; j < fileList.size(); j++) {
                        DynamicObject file = fileList.get(j);
                        // A boid with no schedules yields null here, which getScheduleDyByDate
                        // turns into an empty list.
                        List<DynamicObject> scheduleDyList = fileBoIdScheduleMap.get(file.getLong("boid"));
                        // 获取当前档案日期时间段内对应的所有计划或者排班方案
                        List<DynamicObject> resultScheduleDyList = getScheduleDyByDate(scheduleDyList, file.getDate("bsed"),
                                file.getDate("bsled"), scheduleEnum);
                        // 从小到大排序
                        resultScheduleDyList.sort((o1, o2) -> {
                            if (scheduleEnum.isTimeHis()) {
                                return o1.getDate("bsed").compareTo(o2.getDate("bsed"));
                            }
                            return o1.getDate("startdate").compareTo(o2.getDate("startdate"));
                        });
                        if (WTCCollections.isNotEmpty(resultScheduleDyList)) {
                            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(scheduleEnum.getPageId());
                            int size = resultScheduleDyList.size();
                            for (int i = 0; i < size; i++) {
                                // A fresh copy without history keys is prepared for each schedule.
                                // It is only queued when the time-history condition below holds.
                                DynamicObject newScheduleDy = hrBaseServiceHelper.generateEmptyDynamicObject();
                                DynamicObject currentScheduleDy = resultScheduleDyList.get(i);
                                HRDynamicObjectUtils.copy(currentScheduleDy, newScheduleDy, WTCHisServiceHelper.getHisIgnoreKeysSet());
                                String attendStatus = currentScheduleDy.getString("attendstatus");
                                if (scheduleEnum.isTimeHis()) {
                                    // 当前排班方案不在档案时间段之间 或者 （档案vid不一致，考勤状态维度发生变化）
                                    if ((currentScheduleDy.getDate("bsed").getTime() < file.getDate("bsed").getTime()
                                            || currentScheduleDy.getDate("bsled").getTime() > file.getDate("bsled").getTime())
                                            && (WTCDynamicObjectUtils.getBaseDataId(currentScheduleDy, "attfilevid") != WTCDynamicObjectUtils.getBaseDataId(file, "id")
                                            || HRStringUtils.isEmpty(attendStatus) || !HRStringUtils.equals(attendStatus, file.getString("atttag.attendstatus")))) {
                                        // 判断当天的纬度有没有发生。档案中的维度是否发生改变
                                        newScheduleDy.set("attendstatus", file.getString("atttag.attendstatus"));
                                        newScheduleDy.set("attfilevid", WTCDynamicObjectUtils.getDy("wtp_attfilebase", file.getLong("id")));
                                        // 排班方案日期范围只会大于档案日期范围，并且只修改档案对应的是时间轴的日期范围
                                        if (i == 0 && file.getDate("bsed").getTime() > file.getDate("startdate").getTime()) {
                                            newScheduleDy.set("bsed", file.getDate("bsed"));
                                        }
                                        if (i == size - 1 && file.getDate("bsled").getTime() < WTCHisServiceHelper.getMaxEndDate().getTime()) {
                                            newScheduleDy.set("bsled", file.getDate("bsled"));
                                        }
                                        tobeUpdateBaseScheduleSet.add(newScheduleDy);
                                    }
                                } else {
                                    /**
                                     * 需要在档案的时间段范围内
                                     * 1.在首或者尾需要拷贝一份新增数据到最终更新集合中去 copyFrom只能等于当前循环的currentScheduleDy
                                     * 2.在内部一定只能是更新vid
                                     */
                                    accessPlanScheduleBorder(beginCut, hadBeenCutResultScheduleIdSet, fileList,
                                            currentScheduleDy, j, tobeUpdatePlanScheduleSet,
                                            tobeUpdatePlanScheduleBoSet, file, resultScheduleDyList, hrBaseServiceHelper);
                                }
                            }
                        }
                    }
                }
            }
        });

        // Time-history changes are saved first, then plan updates, then new plan records, the last
        // flagged with "true" as the add-new marker.
        if (WTCCollections.isNotEmpty(tobeUpdateBaseScheduleSet)) {
            this.saveScheduleHis(tobeUpdateBaseScheduleSet, true, null, mainBoId, nameMap);
        }
        if (WTCCollections.isNotEmpty(tobeUpdatePlanScheduleSet)) {
            this.saveScheduleHis(tobeUpdatePlanScheduleSet, false, null, mainBoId, nameMap);
        }
        if (WTCCollections.isNotEmpty(tobeUpdatePlanScheduleBoSet)) {
            this.saveScheduleHis(tobeUpdatePlanScheduleBoSet, false, "true", mainBoId, nameMap);
        }
    }

    /**
     * Closed-interval overlap between the plan schedule's "startdate"/"enddate" and the file's
     * "bsed"/"bsled". Touching ends count: a schedule on days 1 to 10 overlaps a file starting on
     * day 10.
     */
    private boolean judgeIfIntersect(DynamicObject currentScheduleDy, DynamicObject file) {
        return currentScheduleDy.getDate("startdate").getTime() <= file.getDate("bsled").getTime()
                && currentScheduleDy.getDate("enddate").getTime() >= file.getDate("bsed").getTime();
    }

    /**
     * The first cut of a schedule id updates that schedule with the new range. A version is
     * assigned only when the range ends within the file. Every later cut of the same id becomes a
     * new record instead, so the original record is rewritten at most once.
     */
    private void cutSchedule(List<DynamicObject> fileList, HRBaseServiceHelper scheduleServiceHelper, DynamicObject scheduleDy,
                             DynamicObject file, Date startDate, Date endDate, Set<Long> hadBeenCutResultScheduleIdSet,
                             List<DynamicObject> tobeUpdatePlanScheduleBoSet, List<DynamicObject> tobeUpdatePlanScheduleSet) {
        if (!hadBeenCutResultScheduleIdSet.contains(scheduleDy.getLong("id"))) {
            DynamicObject newScheduleDy = scheduleServiceHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(scheduleDy, newScheduleDy, WTCHisServiceHelper.getHisIgnoreKeysSet());
            newScheduleDy.set("startdate", startDate);
            newScheduleDy.set("enddate", endDate);
            if (endDate.getTime() <= file.getDate("bsled").getTime()) {
                DynamicObject fileVidDy = getFileVidDy(startDate, endDate, fileList);
                setVidAndAttendStatus(newScheduleDy, fileVidDy);
            }
            tobeUpdatePlanScheduleSet.add(newScheduleDy);
            hadBeenCutResultScheduleIdSet.add(scheduleDy.getLong("id"));
        } else {
            tobeUpdatePlanScheduleBoSet.add(addPlanScheduleBo(fileList, scheduleServiceHelper, scheduleDy, startDate, endDate));
        }
    }

    /**
     * A null covering file leaves the schedule's version and attend status unchanged. Otherwise
     * the schedule gets a "wtp_attfilebase" object copied from the file with its id set
     * explicitly, plus the file tag's attend status.
     */
    private void setVidAndAttendStatus(DynamicObject newScheduleDy, DynamicObject fileVidDy) {
        if (fileVidDy != null) {
            HRBaseServiceHelper attFileServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
            DynamicObject attFile = attFileServiceHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(fileVidDy, attFile);
            attFile.set("id", fileVidDy.get("id"));
            newScheduleDy.set("attfilevid", attFile);
            newScheduleDy.set("attendstatus", fileVidDy.getString("atttag.attendstatus"));
        }
    }

    /**
     * Queues a vid update only when a single file covers the whole schedule range and its id
     * differs from the schedule's current "attfilevid"; otherwise nothing is added.
     */
    private void updateScheduleAttFileVId(List<DynamicObject> fileList, HRBaseServiceHelper scheduleServiceHelper,
                                          DynamicObject scheduleDy, List<DynamicObject> tobeUpdatePlanScheduleSet) {
        DynamicObject newScheduleDy = scheduleServiceHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(scheduleDy, newScheduleDy, WTCHisServiceHelper.getHisIgnoreKeysSet());
        DynamicObject fileVidDy = getFileVidDy(scheduleDy.getDate("startdate"), scheduleDy.getDate("enddate"), fileList);
        if (fileVidDy != null && WTCDynamicObjectUtils.getBaseDataId(newScheduleDy, "attfilevid") != fileVidDy.getLong("id")) {
            setVidAndAttendStatus(newScheduleDy, fileVidDy);
            tobeUpdatePlanScheduleSet.add(newScheduleDy);
        }
    }

    /**
     * Returns the first file, in list order, whose "bsed" to "bsled" range fully contains the
     * given range. A range that spans two files gets null.
     */
    private DynamicObject getFileVidDy(Date startDate, Date endDate, List<DynamicObject> fileList) {
        for (DynamicObject dy : fileList) {
            if (dy.getDate("bsed").getTime() <= startDate.getTime() &&
                    dy.getDate("bsled").getTime() >= endDate.getTime()) {
                return dy;
            }
        }
        return null;
    }

    /**
     * Builds a new record from copyFrom. Clearing "id", "boid" and "sourcevid" makes the save
     * treat it as a new business object rather than a version of the source.
     */
    private DynamicObject addPlanScheduleBo(List<DynamicObject> fileList, HRBaseServiceHelper scheduleServiceHelper, DynamicObject copyFrom, Date startDate, Date endDate) {
        DynamicObject newScheduleBoDy = scheduleServiceHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(copyFrom, newScheduleBoDy, WTCHisServiceHelper.getHisIgnoreKeysSet());
        DynamicObject fileVidDy = getFileVidDy(startDate, endDate, fileList);
        setVidAndAttendStatus(newScheduleBoDy, fileVidDy);
        newScheduleBoDy.set("startdate", startDate);
        newScheduleBoDy.set("enddate", endDate);
        newScheduleBoDy.set("boid", null);
        newScheduleBoDy.set("id", null);
        newScheduleBoDy.set("sourcevid", null);
        return newScheduleBoDy;
    }

    /**
     * Handles one plan schedule against file j. A schedule that lies fully inside the file only
     * gets its version refreshed. One that starts before the file is cut into a head piece, plus
     * an overlap piece when it ends within the file. On the last file, a part reaching past the
     * file's end becomes a tail piece. Example: a schedule on days 1 to 15 and files on days 1 to
     * 9 and 10 to 20. At the second file the schedule is cut to days 1 to 9 on the first file's
     * version, and a new record for days 10 to 15 goes on the second file's version.
     */
    private void accessPlanScheduleBorder(Map<Long, Boolean> beginCut, Set<Long> hadBeenCutResultScheduleIdSet, List<DynamicObject> fileList,
                                          DynamicObject currentScheduleDy, int j, List<DynamicObject> tobeUpdatePlanScheduleSet,
                                          List<DynamicObject> tobeUpdatePlanScheduleBoSet, DynamicObject file, List<DynamicObject> resultScheduleDyList,
                                          HRBaseServiceHelper scheduleServiceHelper) {
        if (WTCCollections.isNotEmpty(resultScheduleDyList)) {
            Date scheduleStartDate = currentScheduleDy.getDate("startdate");
            Date scheduleEndDate = currentScheduleDy.getDate("enddate");
            Date fileBsed = file.getDate("bsed");
            Date fileBsled = file.getDate("bsled");
            Date preStartDate = scheduleStartDate;
            if (judgeIfIntersect(currentScheduleDy, file)) {
                Date startDate = WTCDateUtils.getMaxDate(scheduleStartDate, fileBsed);
                Date endDate = WTCDateUtils.getMinDate(scheduleEndDate, fileBsled);
                if (scheduleStartDate.getTime() >= fileBsed.getTime() && scheduleEndDate.getTime() <=
                        fileBsled.getTime()) {
                    updateScheduleAttFileVId(fileList, scheduleServiceHelper, currentScheduleDy, tobeUpdatePlanScheduleSet);
                } else {
                    if (scheduleStartDate.getTime() < fileBsed.getTime()) {
                        // When this schedule was already cut at an earlier file, the head piece
                        // starts at the previous file's "bsed" instead of the schedule's own
                        // start. Because beginCut is set only at an earlier file, j is at least 1
                        // here.
                        if (beginCut.get(currentScheduleDy.getLong("id")) != null) {
                            preStartDate = fileList.get(j - 1).getDate("bsed");
                        }
                        cutSchedule(fileList, scheduleServiceHelper, currentScheduleDy, file, preStartDate,
                                WTCDateUtils.addDays(fileBsed, -1),
                                hadBeenCutResultScheduleIdSet, tobeUpdatePlanScheduleBoSet, tobeUpdatePlanScheduleSet);
                        if (scheduleEndDate.getTime() <= fileBsled.getTime()) {
                            tobeUpdatePlanScheduleBoSet.add(addPlanScheduleBo(fileList, scheduleServiceHelper, currentScheduleDy, startDate, endDate));
                        }
                        beginCut.put(currentScheduleDy.getLong("id"), true);
                    }
                    // Only the last file in the sorted list produces the tail piece, which starts
                    // the day after that file's "bsled".
                    if (j == fileList.size() - 1 && scheduleEndDate.getTime() > fileBsled.getTime()) {
                        cutSchedule(fileList, scheduleServiceHelper, currentScheduleDy, file, WTCDateUtils.addDays(fileBsled, 1),
                                scheduleEndDate, hadBeenCutResultScheduleIdSet, tobeUpdatePlanScheduleBoSet, tobeUpdatePlanScheduleSet);
                    }
                }
            }
        }
    }

    /**
     * Saves schedules grouped by entity type: time-history ones as base schedules, others as rule
     * schedules with isAddNew passed through. It then validates the work-schedule entries per file
     * and runs the period check for the period entries.
     */
    private void saveScheduleHis(List<DynamicObject> tobeUpdateScheduleList, boolean ifTimeHis, String isAddNew, Long mainBoId,
                                 Map<Long, String> nameMap) {
        if (WTCCollections.isNotEmpty(tobeUpdateScheduleList)) {
            Map<String, List<DynamicObject>> scheduleMap = tobeUpdateScheduleList.
                    stream().collect(Collectors.groupingBy(dy -> dy.getDataEntityType().getName()));
            scheduleMap.forEach((pageId, scheduleList) -> {
                if (ifTimeHis) {
                    AttFileScheduleServiceImpl.getInstance().addAttFileBaseSchedule(scheduleList.toArray(new DynamicObject[0]), mainBoId);
                } else {
                    AttFileScheduleServiceImpl.getInstance().addAttFileRuleSchedule(scheduleList.toArray(new DynamicObject[0]), mainBoId, isAddNew, null);
                }
            });
            // 校验工作计划
            List<DynamicObject> workSchList = tobeUpdateScheduleList.stream()
                    .filter(dy -> dy.getDataEntityType().getName().startsWith(AttFileScheduleEnum.WS.getPageId()))
                    .collect(Collectors.toList());
            if (WTCCollections.isNotEmpty(workSchList)) {
                // The expected map size is taken from every schedule's file id, not only the
                // work-schedule ones; it is only a capacity hint.
                List<Long> attFileBoIdList = tobeUpdateScheduleList.stream()
                        .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid"))
                        .collect(Collectors.toList());
                Map<Long, List<AttFileWorkSchCheckReq>> workSchCheckReqsMap = Maps.newHashMapWithExpectedSize(attFileBoIdList.size());
                for (DynamicObject workSch : workSchList) {
                    long wsId = WTCDynamicObjectUtils.getBaseDataId(workSch, AttFileScheduleEnum.WS.getKey());
                    AttFileWorkSchCheckReq attFileWorkSchCheckReq = new AttFileWorkSchCheckReq();
                    attFileWorkSchCheckReq.setScheduleId(wsId);
                    attFileWorkSchCheckReq.setStartDate(workSch.getDate("bsed"));
                    Date bsled = workSch.getDate("bsled");
                    attFileWorkSchCheckReq.setEndDate(bsled);
                    // A missing end date, or one equal to the fixed date string, marks the request
                    // as the latest segment.
                    if (bsled == null || "2999-12-31".equals(WTCDateUtils.date2Str(bsled,"yyyy-MM-dd"))) {
                        attFileWorkSchCheckReq.setLatest(true);
                    }
                    // Requests are grouped by the schedule's "attfileid", so each file is checked
                    // once with all its work-schedule segments.
                    List<AttFileWorkSchCheckReq> attFileWorkSchCheckReqs = workSchCheckReqsMap.computeIfAbsent(
                            WTCDynamicObjectUtils.getBaseDataId(workSch, "attfileid"), key -> Lists.newArrayList());
                    attFileWorkSchCheckReqs.add(attFileWorkSchCheckReq);
                }
                if (WTCCollections.isNotEmpty(workSchCheckReqsMap)) {
                    Map<Long, AttFileWorkSchCheckRes> validateResMap =
                            AttFileWorkScheduleService.getInstance().checkAttFileWorkSchedule(workSchCheckReqsMap);
                    // 处理校验逻辑
                    AttFileScheduleBusiness.handleValidateResMap(validateResMap, nameMap);
                }
            }
            // 处理考勤期间逻辑
            List<DynamicObject> attPeriodList = tobeUpdateScheduleList.stream()
                    .filter(dy -> dy.getDataEntityType().getName().startsWith(AttFileScheduleEnum.PERIOD.getPageId()))
                    .collect(Collectors.toList());
            if (WTCCollections.isNotEmpty(attPeriodList)) {
                // Each file with a saved period entry is checked once, because the ids are
                // collected into a set.
                Set<Long> fileBoIds = attPeriodList.stream()
                        .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid"))
                        .collect(Collectors.toSet());
                // 校验处理修订考勤期间
                AttFileScheduleCheckHelper.getInstance().attPeriodCheck(fileBoIds);
            }
        }
    }

    /**
     * Keeps schedules whose closed range overlaps the given one, using "bsed"/"bsled" for
     * time-history types and "startdate"/"enddate" otherwise. A null or empty input list gives an
     * empty list, never null.
     */
    private List<DynamicObject> getScheduleDyByDate(List<DynamicObject> scheduleDyList, Date startDate, Date endDate,
                                                    AttFileScheduleEnum scheduleEnum) {
        List<DynamicObject> resultScheduleDyList = Lists.newArrayListWithExpectedSize(16);
        if (WTCCollections.isNotEmpty(scheduleDyList)) {
            for (DynamicObject scheduleDy : scheduleDyList) {
                if (scheduleEnum.isTimeHis()) {
                    if (endDate.getTime() >= scheduleDy.getDate("bsed").getTime() &&
                            startDate.getTime() <= scheduleDy.getDate("bsled").getTime()) {
                        resultScheduleDyList.add(scheduleDy);
                    }
                } else {
                    if (endDate.getTime() >= scheduleDy.getDate("startdate").getTime() &&
                            startDate.getTime() <= scheduleDy.getDate("enddate").getTime()) {
                        resultScheduleDyList.add(scheduleDy);
                    }
                }
            }
        }
        return resultScheduleDyList;
    }

    /**
     * Uses the schedule query service from the wtbs package, which has the same simple name as the
     * imported wtp class, with loading turned on.
     */
    private Map<Long, List<DynamicObject>> queryAttFileScheduleByAttFileIdAndDay(Set<Long> attFileBoIdSet, AttFileScheduleEnum scheduleEnum) {
        AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
        queryParam.setFileBoIdSet(attFileBoIdSet);
        queryParam.setLoad(Boolean.TRUE);
        return kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl.getInstance()
                .queryAttFileSchedule(scheduleEnum, queryParam);
    }

    /**
     * Opens the file summary form in view mode inside the container named by targetKey. The
     * position relation id and file id are passed in one map under "customvariables".
     */
    @Override
    public void openFileHeader(IFormView iFormView, Long empPosOrgRelId, Long fileId, String targetKey) {
        FormShowParameter formShowParameter = DataBaseEditService.getFormShowParameter(
                "wtp_attfilesummary", ShowType.InContainer);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        Map<String, Long> map = Maps.newHashMapWithExpectedSize(2);
        map.put("empposorgrel", empPosOrgRelId);
        map.put("attfileid", fileId);
        formShowParameter.setCustomParam("customvariables", map);
        formShowParameter.setStatus(OperationStatus.VIEW);
        iFormView.showForm(formShowParameter);
    }

    @Override
    public void openFileSchedule(IFormView iFormView, Map<String, Object> customParams, String targetKey) {
        // All given parameters are passed on, "boid" is set again on its own key, and "filetype"
        // is copied from the current form's parameters.
        FormShowParameter formShowParameter = DataBaseEditService.getFormShowParameter("wtp_baseplanschedule", ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        formShowParameter.setCustomParams(customParams);
        formShowParameter.setCustomParam("boid", customParams.get("boid"));
        formShowParameter.setCustomParam("filetype",
                iFormView.getFormShowParameter().getCustomParam("filetype"));
        iFormView.showForm(formShowParameter);
    }

    /**
     * Copies the list into an array in the same order and updates it through the file helper; no
     * field is changed here.
     */
    @Override
    public void updateFileName(List<DynamicObject> fileEntities) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
        DynamicObject[] fileArr = new DynamicObject[fileEntities.size()];
        for (int index = 0; index < fileEntities.size(); index++) {
            fileArr[index] = fileEntities.get(index);
        }
        hrBaseServiceHelper.update(fileArr);
    }

    /**
     * Does nothing unless the list is a lookup. The entity number comes from the
     * "customHREntityNumber" parameter, or else the list's form id, and is resolved to its data
     * entity number, which selects the app id. When ignore checking is on and the entity ignores
     * data rules, an all-organisation result is cached under "perm_org_result". Otherwise the
     * user's authorised organisations are cached under "perm_org_result_withsub".
     */
    @Override
    public void genPermOrgResultWithSubCache(ListShowParameter listParameter, boolean isCheckIgnoreConfig, String permProKey, PageCache cache) {
        // 是否单据列表、F7
        boolean isF7 = listParameter.isLookUp();
        if (!isF7){
            return;
        }
        /**
         * 用户id、实体ID、实体所属app、权限项id、组织单元权限方案
         */
        String permEntityId = (String) listParameter.getCustomParam("customHREntityNumber");
        if (HRStringUtils.isEmpty(permEntityId)) {
            permEntityId = listParameter.getBillFormId();
        }
        // 设置查看权限
        String permItemId = "47150e89000000ac";
        permEntityId = QueryEntityServiceHelper.getDataEntityNumber(permEntityId);
        // 获取实体编号对应的file，然后通过file设置的标签获取属主业务编号
        String appId = FileGroupEnum.of(permEntityId).getAppId();
        /**
         * 判断当前业务实体 是否设置忽略业务权限规则
         */
        if (isCheckIgnoreConfig) {
            boolean isIgnoreDataRule = (boolean) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                    "isIgnoreEntityDataRule", new Object[]{appId, permEntityId});
            if (isIgnoreDataRule) {
                AuthorizedOrgResultWithSub permResult = AuthorizedOrgResultWithSub.allOrg();
                cache.put("perm_org_result", SerializationUtils.toJsonString(permResult));
                return;
            }
        }
        /**
        * 用户id、应用编码、实体编码、权限项id
        */
        long userId = RequestContext.get().getCurrUserId();
        // The current user, app, entity, fixed permission item and permProKey are passed in that
        // order to the remote permission service.
        AuthorizedOrgResultWithSub permResult = (AuthorizedOrgResultWithSub) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgsWithSub", new Object[]{userId, appId, permEntityId, permItemId, permProKey});
        cache.put("perm_org_result_withsub", SerializationUtils.toJsonString(permResult));
    }
}
