/*
 * Writes attendance-file schedule records through the shared history service. saveAttFileSchedule
 * walks every AttFileScheduleEnum value and builds one versioned batch per type from the given
 * file entities. It saves all batches under one event id, then syncs the roster from the WS batch
 * and runs the attendance period check. The add methods copy schedule entities into new objects
 * before saving, and deleteOp removes business objects by the boid of the given rows. A single
 * instance is shared through getInstance.
 */
package kd.wtc.wtp.business.attfile.schedule;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.attfile.AttFileHelper;

public class AttFileScheduleServiceImpl implements IAttFileScheduleService {

    /**
     * 静态内部类单例
     */
    private static class SingletonInstance {
        /**
         * The holder class is initialized on the first getInstance call, and JVM class
         * initialization ensures one instance even under concurrent first calls.
         */
        private static final AttFileScheduleServiceImpl singleton = new AttFileScheduleServiceImpl();
    }

    public static AttFileScheduleServiceImpl getInstance() {
        return AttFileScheduleServiceImpl.SingletonInstance.singleton;
    }

    @Override
    public void saveAttFileSchedule(DynamicObject[] fileEntities, Long eventId) {

        if (fileEntities == null || fileEntities.length == 0) {
            return;
        }
        // A missing or zero event id is replaced by a new global id, so every batch saved below
        // shares one event.
        if (eventId == null || eventId == 0L) {
            eventId = DB.genGlobalLongId();
        }
        // 判断待处理数组是否需要进行同步
        List<Map<String, String>> dataList = null;

        List<HisVersionParamBo> listHisVersionParamBo = Lists.newArrayListWithCapacity(AttFileScheduleEnum.values().length);
        // A type for which no file entity yields a schedule row produces null and is left out of
        // the batch save.
        for (AttFileScheduleEnum attFileScheduleEnum : AttFileScheduleEnum.values()) {

            HisVersionParamBo hisVersionParamBo = getAttFileHisVersionParamBo(fileEntities, attFileScheduleEnum);
            if (hisVersionParamBo != null) {
                listHisVersionParamBo.add(hisVersionParamBo);
                // 需要同步的轨迹排班轨迹类型
                if (attFileScheduleEnum == AttFileScheduleEnum.WS) {
                    // Only the WS type feeds the roster sync, and its parameters come from the
                    // rows built for the save.
                    dataList = AttFileScheduleBusiness.getSyncRosterParam(hisVersionParamBo.getHisDyns());
                }
            }
        }

        // 批量保存档案轨迹排班信息
        if (WTCCollections.isNotEmpty(listHisVersionParamBo)) {
            WTCCommonHisService.batchSaveTimeHisModelData(listHisVersionParamBo, eventId);
        }
        // 同步花名册
        if (dataList != null && !dataList.isEmpty()) {
            // The first argument is true only when more than one sync entry exists.
            AttFileScheduleBusiness.fileSyncRoster(dataList.size() > 1, dataList);
        }

        // The period check runs after the save and the sync, with parameters derived from the
        // original file entities.
        Set<Long> checkParam = AttFileScheduleCheckHelper.getInstance().getCheckParam(fileEntities);
        AttFileScheduleCheckHelper.getInstance().attPeriodCheck(checkParam);
    }


    /**
     * 获取考勤档案vid 与 该考勤档案所设置的工作班次id的键值映射
     *
     * @param hisDyArr
     * @return
     */
    private Map<Long, Long> getAttFileIdAndWSIDMap(DynamicObject[] hisDyArr) {
        // Maps each attfilevid to the id referenced by the WS field. A repeated vid keeps the last
        // row, and null is returned for null or empty input.
        if (hisDyArr != null && hisDyArr.length > 0) {
            Map<Long, Long> requestMap = Maps.newHashMapWithExpectedSize(hisDyArr.length);
            for (DynamicObject dy : hisDyArr) {
                requestMap.put(dy.getLong("attfilevid"), dy.getLong(AttFileScheduleEnum.WS.getKey() + '.' + "id"));
            }
            return requestMap;
        }
        return null;
    }

    @Override
    public void addAttFileBaseSchedule(DynamicObject[] scheduleEntities, Long mainBoId) {

        // Expects a non-empty array, since the entity name and the save call read element 0.
        DynamicObject[] newDys = new DynamicObject[scheduleEntities.length];
        for (int i = 0; i < newDys.length; i++) {
            newDys[i] = (DynamicObject) scheduleEntities[i].getDataEntityType().createInstance();
        }

        for (int i = 0; i < newDys.length; i++) {
            // Copies every property except id. For rows not loaded from the database, the id is
            // carried over explicitly so the copy keeps it.
            HRDynamicObjectUtils.copy(scheduleEntities[i], newDys[i], Sets.newHashSet("id"));
            if (!scheduleEntities[i].getDataEntityState().getFromDatabase()) {
                newDys[i].set("id", scheduleEntities[i].get("id"));
            }
        }
        WTCCommonHisService.saveTimeHisModelData(newDys, scheduleEntities[0].getDataEntityType().getName(),mainBoId, Boolean.FALSE, Boolean.TRUE);

        // After the save, the copies' ids are written back onto the input rows that were not from
        // the database, so the caller sees the saved id.
        for (int i = 0; i < newDys.length; i++) {
            if (!scheduleEntities[i].getDataEntityState().getFromDatabase()) {
                scheduleEntities[i].set("id", newDys[i].get("id"));
            }
        }
    }

    @Override
    public void addAttFileRuleSchedule(DynamicObject[] scheduleEntities, Long mainBoId, String isAddNew, String importType) {
        if (scheduleEntities == null || scheduleEntities.length == 0) {
            return;
        }
        List<DynamicObject> saveList = Lists.newArrayListWithExpectedSize(scheduleEntities.length);
        String name = scheduleEntities[0].getDynamicObjectType().getName();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(name);

        // For "new" imports, the input rows are saved as they are. Otherwise each one is copied
        // into an empty object of the same entity, with isAddNew passed to the copy.
        if ("new".equals(importType)) {
            saveList = Arrays.stream(scheduleEntities).collect(Collectors.toList());
        } else {
            for (DynamicObject scheduleEntity : scheduleEntities) {
                DynamicObject emptyDynamicObject = serviceHelper.generateEmptyDynamicObject();
                AttFileHelper.copySaveNotTimeHisModelData(scheduleEntity, emptyDynamicObject, isAddNew);
                saveList.add(emptyDynamicObject);
            }
        }

        WTCCommonHisService.saveNotTimeHisModelData(saveList.toArray(new DynamicObject[0]), scheduleEntities[0].getDataEntityType().getName());
    }

    @Override
    public void queryAttFileSchedule(List<Long> attFileIds) {
    }


    @Override
    public void deleteOp(DynamicObject[] scheduleEntities) {
        // Re-reads boid from the stored rows by id, so the delete targets the business objects of
        // rows present in the database; expects a non-empty array.
        List<Long> ids = Arrays.stream(scheduleEntities).map(dataEntity -> dataEntity.getLong("id")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("id", "in", ids);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(scheduleEntities[0].getDataEntityType().getName());
        DynamicObject[] dys = helper.queryOriginalArray("boid", new QFilter[]{qFilter});
        List<Long> boIdList = Arrays.stream(dys).map(dy -> dy.getLong("boid")).collect(Collectors.toList());
        WTCCommonHisService.deleteBo(scheduleEntities[0].getDataEntityType().getName(), boIdList);
    }

    private HisVersionParamBo getAttFileHisVersionParamBo(DynamicObject[] fileEntities, AttFileScheduleEnum attFileScheduleEnum) {

        List<DynamicObject> dynamicObjectList = Lists.newArrayList();

        // One id is generated per file entity up front. An entity that yields no schedule row
        // leaves its id unused.
        long[] genLongIds = ORM.create().genLongIds(attFileScheduleEnum.getPageId(), fileEntities.length);
        int size = fileEntities.length;
        for (int i = 0; i < size; i++) {
            DynamicObject fileEntity = fileEntities[i];
            DynamicObject scheduleDy = AttFileScheduleBusiness.genNewFileSchDy(attFileScheduleEnum, genLongIds[i], fileEntity);
            if (scheduleDy != null) {
                dynamicObjectList.add(scheduleDy);
            }
        }
        // Returning null tells saveAttFileSchedule to leave this type out.
        if (dynamicObjectList.isEmpty()) {
            return null;
        }

        DynamicObject[] scheduleHisDynamicObjects = new DynamicObject[dynamicObjectList.size()];
        dynamicObjectList.toArray(scheduleHisDynamicObjects);

        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        hisVersionParamBo.setHisDyns(scheduleHisDynamicObjects);
        hisVersionParamBo.setEntityNumber(attFileScheduleEnum.getPageId());
        // Each batch gets its own new main boid, separate from the event id passed to the batch
        // save.
        hisVersionParamBo.setMainBoId(DB.genGlobalLongId());
        hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());

        return hisVersionParamBo;
    }
}
