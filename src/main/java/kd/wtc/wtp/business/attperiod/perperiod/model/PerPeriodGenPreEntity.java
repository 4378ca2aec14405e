/*
 * Gathers everything period generation needs up front. This includes file versions, per-file
 * period schedules, sorted period time points, periods already saved per file, file state, system
 * parameters, and the ids of files that already have periods. Callers either pass the seven
 * required maps and values to the full constructor or fill them through setters.
 * getPeriodEntryNameMap then builds an id-to-name index from periodEntryListMap on first use.
 */
package kd.wtc.wtp.business.attperiod.perperiod.model;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotNull;

import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.wtp.model.perattperiod.PerAttPeriodSysParamVo;
import kd.wtc.wtp.business.attperiod.task.model.PerPeriodEntity;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * 周期预处理数据的实体类
 */
public class PerPeriodGenPreEntity {
    /**
     * 档案信息结构: key为档案ID, value为有效期内的档案版本list
     */
    @NotNull
    private Map<Long, List<AttFileVersionEntity>> attFileVersionMap;

    /**
     * 档案周期表结构: key为档案ID, value为有序的周期戳list
     */
    @NotNull
    private Map<Long, List<PeriodFileSchEntity>> periodFileSchListMap;

    /**
     * 方案类型周期时间点信息表结构：key为周期ID, value为周期时间点排序后的list
     */
    @NotNull
    private Map<Long, List<PeriodEntryEntity>> periodEntryListMap;


    /**
     * 已有落表周期信息结构：key为档案ID, value为以周期结束日作为key的周期信息map
     */
    @NotNull
    private Map<Long, Map<String, PerPeriodEntity>> existPeriodEntryListMap;

    /**
     * 档案状态信息
     */
    @NotNull
    private Map<Long, AttStateInfoBO> attStateInfoMap;

    /**
     * 周期计算的参数配置
     */
    @NotNull
    private PerAttPeriodSysParamVo perAttPeriodSysParams;

    /**
     * 已有周期档案的ID
     */
    @NotNull
    private Set<Long> hasPerFileId;

    /**
     * 周期时间点ID与名称的映射
     */
    private Map<Long, String> periodEntryNameMap;

    /**
     * 是否忽略校验
     */
    private boolean ignoreCheck;

    /**
     * Leaves every field null and ignoreCheck false; the setters must fill the required fields
     * before use.
     */
    public PerPeriodGenPreEntity() {
    }

    public PerPeriodGenPreEntity(@NotNull Map<Long, List<AttFileVersionEntity>> attFileVersionMap,
                                 @NotNull Map<Long, List<PeriodFileSchEntity>> periodFileSchListMap,
                                 @NotNull Map<Long, List<PeriodEntryEntity>> periodEntryListMap,
                                 @NotNull Map<Long, Map<String, PerPeriodEntity>> existPeriodEntryListMap,
                                 @NotNull Map<Long, AttStateInfoBO> attStateInfoMap,
                                 @NotNull PerAttPeriodSysParamVo perAttPeriodSysParams,
                                 @NotNull Set<Long> hasPerFileId) {
        this.attFileVersionMap = attFileVersionMap;
        this.periodFileSchListMap = periodFileSchListMap;
        this.periodEntryListMap = periodEntryListMap;
        this.existPeriodEntryListMap = existPeriodEntryListMap;
        this.attStateInfoMap = attStateInfoMap;
        this.perAttPeriodSysParams = perAttPeriodSysParams;
        this.hasPerFileId = hasPerFileId;
    }

    public Map<Long, List<AttFileVersionEntity>> getAttFileVersionMap() {
        return attFileVersionMap;
    }

    public void setAttFileVersionMap(Map<Long, List<AttFileVersionEntity>> attFileVersionMap) {
        this.attFileVersionMap = attFileVersionMap;
    }

    public Map<Long, List<PeriodFileSchEntity>> getPeriodFileSchListMap() {
        return periodFileSchListMap;
    }

    public void setPeriodFileSchListMap(Map<Long, List<PeriodFileSchEntity>> periodFileSchListMap) {
        this.periodFileSchListMap = periodFileSchListMap;
    }

    public Map<Long, List<PeriodEntryEntity>> getPeriodEntryListMap() {
        return periodEntryListMap;
    }

    public void setPeriodEntryListMap(Map<Long, List<PeriodEntryEntity>> periodEntryListMap) {
        this.periodEntryListMap = periodEntryListMap;
    }

    public Map<Long, Map<String, PerPeriodEntity>> getExistPeriodEntryListMap() {
        return existPeriodEntryListMap;
    }

    public void setExistPeriodEntryListMap(Map<Long, Map<String, PerPeriodEntity>> existPeriodEntryListMap) {
        this.existPeriodEntryListMap = existPeriodEntryListMap;
    }

    public PerAttPeriodSysParamVo getPerAttPeriodSysParams() {
        return perAttPeriodSysParams;
    }

    public void setPerAttPeriodSysParams(
            PerAttPeriodSysParamVo perAttPeriodSysParams) {
        this.perAttPeriodSysParams = perAttPeriodSysParams;
    }

    public Map<Long, AttStateInfoBO> getAttStateInfoMap() {
        return attStateInfoMap;
    }

    public void setAttStateInfoMap(Map<Long, AttStateInfoBO> attStateInfoMap) {
        this.attStateInfoMap = attStateInfoMap;
    }

    public Set<Long> getHasPerFileId() {
        return hasPerFileId;
    }

    public void setHasPerFileId(Set<Long> hasPerFileId) {
        this.hasPerFileId = hasPerFileId;
    }
    /**
     * Built once and then reused. Calling setPeriodEntryListMap after the first read does not
     * rebuild it, so set the entries first. Returns null while periodEntryListMap is null.
     */
    public Map<Long, String> getPeriodEntryNameMap() {
        //懒加载，和原有periodEntryListMap绑定
        if(periodEntryNameMap == null && periodEntryListMap != null){
            // Sizes for about 36 points per period; for example, 2 periods expect 72 entries.
            periodEntryNameMap = Maps.newHashMapWithExpectedSize(periodEntryListMap.size() * 36);
            Collection<List<PeriodEntryEntity>> values = periodEntryListMap.values();
            if (!CollectionUtils.isEmpty(values)) {
                for (List<PeriodEntryEntity> value : values) {
                    for (PeriodEntryEntity periodEntryEntity : value) {
                        // If the same entry id appears in several lists, the last name read wins.
                        periodEntryNameMap.put(periodEntryEntity.getId(),periodEntryEntity.getName());
                    }
                }
            }


        }
        return periodEntryNameMap;
    }

    /**
     * Defaults to false unless set.
     */
    public boolean isIgnoreCheck() {
        return ignoreCheck;
    }

    public void setIgnoreCheck(boolean ignoreCheck) {
        this.ignoreCheck = ignoreCheck;
    }
}
