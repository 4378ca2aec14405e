/*
 * Persistence helpers for person attendance periods and period sync results, reached as a bean
 * through getInstance. savePerPeriodDynData is the write entry point: it saves person period
 * entities into wtp_perattperiod, updating records that exist and creating the rest, then passes
 * each cut-type id set to PerAttPeriodDataService. The other methods read and update
 * wtp_periodsynresult rows by sync task, resolve which attendance files a task may rerun under
 * permission, and split person period ids by whether they are referenced.
 */
package kd.wtc.wtp.business.attperiod;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.util.BaseDataUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtp.business.attperiod.task.model.PerPeriodEntity;
import kd.wtc.wtp.enums.attperiod.PeriodCutTypeEnum;

public class PeriodServiceHelper {

    private static final Log LOG = LogFactory.getLog(PeriodServiceHelper.class);


    /**
     * Instances come from the app context, and savePerPeriodDynData calls through this bean rather
     * than through this.
     */
    public static PeriodServiceHelper getInstance() {
        return WTCAppContextHelper.getBean(PeriodServiceHelper.class);
    }


    public void savePerPeriodDynData(List<PerPeriodEntity> perPeriodEntityList, Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap) {
        PeriodServiceHelper instance = PeriodServiceHelper.getInstance();
        // Each part is skipped when its input is null or empty, so a call with both inputs empty
        // writes nothing.
        if (!CollectionUtils.isEmpty(perPeriodEntityList)) {
            instance.savePerPeriodData(perPeriodEntityList);
        }
        if (!CollectionUtils.isEmpty(periodCutTypeEnumSetMap)) {
            instance.savePeriodCutData(periodCutTypeEnumSetMap);
        }
    }

    private void savePeriodCutData(Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap) {
        for (Map.Entry<PeriodCutTypeEnum, Set<Long>> mapEntry : periodCutTypeEnumSetMap.entrySet()) {
            PeriodCutTypeEnum key = mapEntry.getKey();
            // The whole entry, with its id set, goes to the data service together with its cut
            // type.
            PerAttPeriodDataService.getInstance().saveAndDeleteCutData(mapEntry, key);
        }

    }

    public void savePerPeriodData(List<PerPeriodEntity> successDataList) {
        // Only entities whose business status is "0" are looked up as existing records. An entity
        // with another status is built as a new record even if its primary id exists, unless a
        // status "0" entity shares that id.
        Set<Long> perPeriodIdSet = successDataList.stream().filter(d -> "0".equals(d.getBusinessStatus())).map(
            PerAttPeriod::getPrimaryId).collect(Collectors.toSet());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_perattperiod");
        DynamicObject[] perAttPeriodDys = helper.loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", perPeriodIdSet)});
        // On duplicate ids the first record is kept, so toMap does not throw
        // IllegalStateException.
        Map<Long, DynamicObject> perPeriodMap = Arrays.stream(perAttPeriodDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (a, b) -> a));

        // 已存在的记录只更新部分字段，不存在的新建
        DynamicObject[] perPeriodDyArray = successDataList.stream().map(perPeriodEntity -> {
            Long primaryId = perPeriodEntity.getPrimaryId();
            DynamicObject perPeriodDy = perPeriodMap.get(primaryId);
            if (perPeriodDy != null) {
                // For an existing record, isUpdate chooses the change: true refreshes only the two
                // storage flags, false only the business status. Every other field stays as
                // loaded.
                if (perPeriodEntity.isUpdate()) {
                    perPeriodDy.set("firstnotstorage", perPeriodEntity.isFirstNotStorage());
                    perPeriodDy.set("laststorage", perPeriodEntity.isLastStorage());
                } else {
                    perPeriodDy.set("busistatus", perPeriodEntity.getBusinessStatus());
                }
            } else {
                // A new record takes all of its fields from the entity, and the current user
                // becomes its creator.
                perPeriodDy = helper.generateEmptyDynamicObject();
                perPeriodDy.set("attfileid", perPeriodEntity.getFileBoId());
                perPeriodDy.set("attfilevid", perPeriodEntity.getFileId());
                perPeriodDy.set("attperson", perPeriodEntity.getPersonId());
                perPeriodDy.set("periodentry", perPeriodEntity.getAttPeriodId());
                perPeriodDy.set("startdate", perPeriodEntity.getPerAttBeginDate());
                perPeriodDy.set("enddate", perPeriodEntity.getPerAttEndDate());
                perPeriodDy.set("totaldays", perPeriodEntity.getTotalDays());
                perPeriodDy.set("busistatus", perPeriodEntity.getBusinessStatus());
                perPeriodDy.set("firstnotstorage", perPeriodEntity.isFirstNotStorage());
                perPeriodDy.set("laststorage", perPeriodEntity.isLastStorage());
                perPeriodDy.set("number", perPeriodEntity.getNumber());
                perPeriodDy.set("period", perPeriodEntity.getPeriodId());
                perPeriodDy.set("creator", UserServiceHelper.getCurrentUserId());
            }
            return perPeriodDy;
        }).toArray(DynamicObject[]::new);
        // One save call writes both the new and the modified records.
        helper.save(perPeriodDyArray);
    }


    public DynamicObject getPeriodSynTaskByTaskId(Object pkValue, String queryFields) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_periodsynresult");
        return helper.queryOriginalOne(queryFields, pkValue);
    }


    /**
     * When attFileBoIds is null or empty, the bo ids come from the task's detail rows. For
     * example, details for bo ids 10 and 11 give a query for {10, 11}. The result is the id of
     * each file record visible under the attfile permission of wtp_periodtaskdetail in app wtp,
     * read as a single page of up to 1,000,000 records.
     */
    public Set<Long> getReRunFileVidByTaskId(Object taskId, Set<Long> attFileBoIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_periodtaskdetail");
        Set<Long> fileBoIdSet = attFileBoIds;
        if (CollectionUtils.isEmpty(attFileBoIds)) {
            DynamicObject[] taskDetailDys = helper
                .queryOriginalArray("attFileBoId", new QFilter[] {new QFilter("taskid", "=", taskId)});
            fileBoIdSet = Arrays.stream(taskDetailDys).map(taskDetailDy -> taskDetailDy.getLong("attFileBoId"))
                .collect(Collectors.toSet());
        }

        AttFileF7QueryParam queryParam = new AttFileF7QueryParam();
        queryParam.setSetBoIds(fileBoIdSet);
        queryParam.setProperties("id");
        queryParam.setPermField("attfile");
        queryParam.setFormId("wtp_periodtaskdetail");
        queryParam.setAppId("wtp");
        Page<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(queryParam, 0, 1000_000);
        return attFileDys.getListRecords().stream().map(fileDy -> fileDy.getLong("id")).collect(Collectors.toSet());
    }


    public void updatePeriodSynStatus(String category, Long bizTaskId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_periodsynresult");
        DynamicObject periodSynDy = serviceHelper.loadDynamicObject(new QFilter("periodsyntask", "=", bizTaskId));
        if (periodSynDy != null) {
            // synstatus takes the sign of the business status that the task service reports for
            // this task and category.
            WTCTaskBusinessStatusEnum wtcTaskBusinessStatusEnum = WTCTaskServiceHelper.getWTCTaskBusinessStatusEnumByTaskId(category, bizTaskId);
            periodSynDy.set("synstatus", wtcTaskBusinessStatusEnum.getSign());
            serviceHelper.updateOne(periodSynDy);
        }else {
            // A missing result row is only logged; no exception is raised.
            LOG.info("PeriodServiceHelper.updatePeriodSynStatus err, periodSynDy not exist");
        }

    }


    public DynamicObject getPeriodSynTask(QFilter qFilter, String queryFields) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_periodsynresult");
        return helper.queryOriginalOne(queryFields, qFilter);
    }

    public void updatePeriodSynResultDate(Long taskId, Date startDate, Date endDate) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_periodsynresult");
        DynamicObject dy = helper.loadDynamicObject(new QFilter("periodsyntask", "=", taskId));
        // When no result row exists for the task, nothing is written.
        if (dy != null) {
            dy.set("startdate", startDate);
            dy.set("enddate", endDate);
            helper.updateOne(dy);
        }
    }

    /**
     * With isExists true, returns the ids that are referenced elsewhere. With false, returns the
     * remaining input ids in input order. For example, with ids [1,2,3] and only 2 referenced,
     * true gives [2] and false gives [1,3].
     */
    public List<Object> checkPerAttPeriodReferences(Object[] perAttPeriodIds, boolean isExists) {
        Map<Object, BaseDataCheckRefrenceResult> map = BaseDataUtils.existReferences("wtp_perattperiod", perAttPeriodIds);
        List<Object> list = map.entrySet().stream().filter(mapEntry -> mapEntry.getValue().isRefence()).map(Map.Entry::getKey).collect(Collectors.toList());
        if (isExists) {
            return list;
        }
        // An id absent from the reference map never enters the referenced list, so it is returned
        // here as unreferenced.
        return Arrays.stream(perAttPeriodIds).filter(id -> !list.contains(id)).collect(Collectors.toList());
    }

}
