/*
 * Bundles the inputs and result buckets of one sub-task that splits periods: the task and sub-task
 * ids, the detail rows, the period entities, the sub-task entity and a preparation object. The
 * constructor writes both ids into the given sub-task entity so the two agree. It also pre-fills
 * the result map with empty id sets for CUT and NOT_CUT, so callers can add ids without checking
 * for null. The @NotNull marks are declarations only, because nothing in this class checks them.
 */
package kd.wtc.wtp.business.attperiod.task.model;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotNull;

import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.PerPeriodGenPreEntity;
import kd.wtc.wtp.enums.attperiod.PeriodCutTypeEnum;

/**
 * 拆分计算子任务数据对象
 *
 */
public class PeriodSubTaskDataEntity implements Serializable {

    private static final long serialVersionUID = 4104395860614888761L;

    /**
     * 任务id
     */
    @NotNull
    private Long taskId;

    /**
     * 子任务id
     */
    @NotNull
    private Long subTaskId;

    /**
     * 明细信息
     */
    @NotNull
    private List<PeriodTaskDetail> periodTaskDetails;

    /**
     * 排班周期生成对象
     */
    @NotNull
    private List<PerPeriodEntity> perPeriodEntityList;

    /**
     * 子任务对象
     */
    @NotNull
    private WTCCalSubTaskEntity wtcCalSubTaskEntity;

    /**
     * 任务结果集
     */
    @NotNull
    private Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap;

    @NotNull
    private PerPeriodGenPreEntity perPeriodGenPreEntity;

    /**
     * Stores the lists and the preparation object by reference without copying them. A null
     * sub-task entity leaves that field null, and the id sync is skipped.
     */
    public PeriodSubTaskDataEntity(@NotNull Long taskId, @NotNull Long subTaskId, List<PeriodTaskDetail> periodTaskDetails,
                                   List<PerPeriodEntity> perPeriodEntityList, WTCCalSubTaskEntity wtcCalSubTaskEntity, PerPeriodGenPreEntity perPeriodGenPreEntity) {
        this.taskId = taskId;
        this.subTaskId = subTaskId;
        this.periodTaskDetails = periodTaskDetails;
        this.perPeriodEntityList = perPeriodEntityList;
        // Changes the caller's object in place: its taskId and id are overwritten with the ids
        // passed to this constructor.
        if (wtcCalSubTaskEntity != null) {
            this.wtcCalSubTaskEntity = wtcCalSubTaskEntity;
            this.wtcCalSubTaskEntity.setTaskId(taskId);
            this.wtcCalSubTaskEntity.setId(subTaskId);
        }
        // Sized for exactly the two keys that are put in next. Each set starts empty and is sized
        // for 16 ids.
        this.periodCutTypeEnumSetMap = Maps.newHashMapWithExpectedSize(2);
        this.periodCutTypeEnumSetMap.put(PeriodCutTypeEnum.CUT, Sets.newHashSetWithExpectedSize(16));
        this.periodCutTypeEnumSetMap.put(PeriodCutTypeEnum.NOT_CUT, Sets.newHashSetWithExpectedSize(16));
        this.perPeriodGenPreEntity = perPeriodGenPreEntity;
    }


    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(Long subTaskId) {
        this.subTaskId = subTaskId;
    }

    public List<PeriodTaskDetail> getPeriodTaskDetails() {
        return periodTaskDetails;
    }

    public void setPeriodTaskDetails(List<PeriodTaskDetail> periodTaskDetails) {
        this.periodTaskDetails = periodTaskDetails;
    }

    public List<PerPeriodEntity> getPerPeriodEntityList() {
        return perPeriodEntityList;
    }

    public void setPerPeriodEntityList(List<PerPeriodEntity> perPeriodEntityList) {
        this.perPeriodEntityList = perPeriodEntityList;
    }

    public WTCCalSubTaskEntity getWtcCalSubTaskEntity() {
        return wtcCalSubTaskEntity;
    }

    /**
     * Unlike the constructor, this does not copy taskId and subTaskId into the new entity, so the
     * ids can drift apart.
     */
    public void setWtcCalSubTaskEntity(WTCCalSubTaskEntity wtcCalSubTaskEntity) {
        this.wtcCalSubTaskEntity = wtcCalSubTaskEntity;
    }

    public Map<PeriodCutTypeEnum, Set<Long>> getPeriodCutTypeEnumSetMap() {
        return periodCutTypeEnumSetMap;
    }

    /**
     * Replaces the map as a whole. A replacement map without a CUT or NOT_CUT key returns null for
     * that key, while the constructor's map always has both.
     */
    public void setPeriodCutTypeEnumSetMap(Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap) {
        this.periodCutTypeEnumSetMap = periodCutTypeEnumSetMap;
    }

    public PerPeriodGenPreEntity getPerPeriodGenPreEntity() {
        return perPeriodGenPreEntity;
    }

    public void setPerPeriodGenPreEntity(PerPeriodGenPreEntity perPeriodGenPreEntity) {
        this.perPeriodGenPreEntity = perPeriodGenPreEntity;
    }

}
