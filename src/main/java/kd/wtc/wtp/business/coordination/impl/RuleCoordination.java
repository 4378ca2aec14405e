/*
 * Turns a personnel change into one attendance file record and then saves it as a new record or as
 * an update to the current one. dataMapping copies the current file, returned by initCurrentFile,
 * into a blank wtp_attfilebase object. It gathers rule-matching inputs for each scene entity from
 * HR person services and from an extension plugin, then runs CoordinationService rule matching.
 * After that it sets card, admin org, dates and org for one of three cases: entry, org change or
 * other change. coordinationExecute reads the record that dataMapping stored under ATT_FILE and
 * repeats the same two case tests to choose newAttFile or updateAttFile, so the tests in both
 * methods must stay in step.
 */
package kd.wtc.wtp.business.coordination.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.sdk.wtc.wtp.business.coordination.CoordinationExpandParam;
import kd.sdk.wtc.wtp.business.coordination.CoordinationExpandService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HSPMServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.file.FileTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.coordination.CoordinationService;
import kd.wtc.wtp.business.coordination.helper.CoordinationHelper;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;
import kd.wtc.wtp.common.model.file.FileSaveDto;
import kd.wtc.wtp.enums.coordination.AttCardTypeEnum;

/**
 * @description 规则协调实现
 */
public class RuleCoordination extends AttFileCoordination {

    /**
     * Entities that callInterfaceFillParamMap can query itself. A scene entity outside this set is
     * also routed to the extension plugin, and plugin values are accepted only for those outside
     * names. Sized for the eight entries below.
     */
    private final static Set<String> REG_ENTITY = Sets.newHashSetWithExpectedSize(8);
    /**
     * Interface name passed to HRPlugInProxyFactory.create to find extension implementations of
     * CoordinationExpandService.
     */
    private static final String COORDINATION_EXP_SERVICE = "kd.sdk.wtc.wtp.business.coordination.CoordinationExpandService";

    static {
        REG_ENTITY.add("hrpi_pernontsprop");
        REG_ENTITY.add("hrpi_empentrel");
        REG_ENTITY.add("hrpi_empposorgrel");
        REG_ENTITY.add("hrpi_cmpemp");
        REG_ENTITY.add("hrpi_empjobrel");
        REG_ENTITY.add("hrpi_trialperiod");
        REG_ENTITY.add("hrpi_laborrelrecord");
        REG_ENTITY.add("hspm_ermanfile");
    }

    private static final Log LOG = LogFactory.getLog(RuleCoordination.class);

    /**
     * Returns a map with the single key ATT_FILE holding a one-element list. The case is chosen in
     * this order: first checkIfEntry on the message sub number, then a comparison of the new org
     * id with the current file's org.
     */
    @Override
    public Map<String, List<DynamicObject>> dataMapping(DynamicObject dy, TranChangeWrapper tranChangeWrapper) {
        Map<String, List<DynamicObject>> dyMap = Maps.newHashMapWithExpectedSize(1);
        // Maps each entity name to the field names the rules need. When it is empty, rule matching
        // is skipped entirely and the card falls back to the copied value.
        Map<String,Set<String>> sceneInputParam = CoordinationService.getInstance().getSceneInputParam();
        if (LOG.isInfoEnabled()) {
            LOG.info("longNo: {}, dataMapping sceneInputParam: {}", tranChangeWrapper.getLogNo(), SerializationUtils.toJsonString(sceneInputParam));
        }
        // Filled during the scene loop with every entity not in REG_ENTITY, then used to filter
        // the plugin output.
        Map<String,Set<String>> entryPointInputParam = Maps.newHashMapWithExpectedSize(8);
        HRBaseServiceHelper attFileServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
        // Starts blank; with no current file, as on entry, only rule matching and the case
        // branches fill it.
        DynamicObject newAttFile = attFileServiceHelper.generateEmptyDynamicObject();

        // 原考勤经验
        DynamicObject currentAttFile = initCurrentFile(tranChangeWrapper);

        // 将原来的考勤经验拷贝复制到新的考勤经验
        if (currentAttFile != null) {
            // Copies every field except those in the history ignore-key set.
            HRDynamicObjectUtils.copy(currentAttFile, newAttFile, WTCHisServiceHelper.getHisIgnoreKeysSet());
            // An org change is detected when the new org id differs from the current file's org
            // base data id; the same test is repeated below and in coordinationExecute.
            if (tranChangeWrapper.getNewOrgId() != WTCDynamicObjectUtils.getBaseDataId(currentAttFile, "org")) {
                // 组织变更时按生效日期重新填充各类排班/规则关联信息
                if (currentAttFile.get("boid") != null) {
                    // Thirteen schedule and rule fields are refilled from AttFileScheduleEnum
                    // lookups keyed by the current boid and the change effect time. The card
                    // refilled here is what cardBackup captures just below.
                    long boId = currentAttFile.getLong("boid");
                    fillAttFileScheduleEnumIfNotNull(newAttFile, "ws", AttFileScheduleEnum.WS, tranChangeWrapper.getEffectTime(), boId);
                    fillAttFileScheduleEnumIfNotNull(newAttFile, "period", AttFileScheduleEnum.PERIOD, tranChangeWrapper.getEffectTime(), boId);
                    fillAttFileScheduleEnumIfNotNull(newAttFile, "mode", AttFileScheduleEnum.MODE, tranChangeWrapper.getEffectTime(), boId);
                    fillAttFileScheduleEnumIfNotNull(newAttFile, "card", AttFileScheduleEnum.CARD, tranChangeWrapper.getEffectTime(), boId);
                    fillAttFileScheduleEnumIfNotNull(newAttFile, "tz", AttFileScheduleEnum.TZ, tranChangeWrapper.getEffectTime(), boId);
                    fillAttFileScheduleEnumIfNotNull(newAttFile, "vp", AttFileScheduleEnum.VP, tranChangeWrapper.getEffectTime(), boId);
                    fillAttFileScheduleEnumIfNotNull(newAttFile, "tp", AttFileScheduleEnum.TP, tranChangeWrapper.getEffectTime(), boId);
                    fillAttFileScheduleEnumIfNotNull(newAttFile, "otp", AttFileScheduleEnum.OTP, tranChangeWrapper.getEffectTime(), boId);
                    fillAttFileScheduleEnumIfNotNull(newAttFile, "ex", AttFileScheduleEnum.EX, tranChangeWrapper.getEffectTime(), boId);
                    fillAttFileScheduleEnumIfNotNull(newAttFile, "ad", AttFileScheduleEnum.AD, tranChangeWrapper.getEffectTime(), boId);
                    fillAttFileScheduleEnumIfNotNull(newAttFile, "idp", AttFileScheduleEnum.IDP, tranChangeWrapper.getEffectTime(), boId);
                    fillAttFileScheduleEnumIfNotNull(newAttFile, "att", AttFileScheduleEnum.ATT, tranChangeWrapper.getEffectTime(), boId);
                    fillAttFileScheduleEnumIfNotNull(newAttFile, "qt", AttFileScheduleEnum.QT, tranChangeWrapper.getEffectTime(), boId);
                }
            }
        }

        // Writes position and org relation details into newAttFile; the returned DTO supplies the
        // admin org id used for affiliateadminorg further down.
        FileSaveDto fileSaveDto = CoordinationHelper.getInstance().fillEmpPosOrgRelInfo(tranChangeWrapper, newAttFile);

        // 入职场景清空工作场所
        if (CoordinationHelper.getInstance().checkIfEntry(tranChangeWrapper.getMsgSubNo())) {
            // Entry starts without a workplace, even when one was copied from an existing file.
            newAttFile.set("workplace", null);
        }
        // 卡号
        Object cardBackup = newAttFile.get("card");
        // The card is cleared before rule matching so a rule result can be told apart from the
        // copied value; cardBackup restores the old card when matching leaves it empty.
        newAttFile.set("card", null);
        // Rule matching runs only when the scene declares input entities.
        if (WTCCollections.isNotEmpty(sceneInputParam)) {
            Map<String,Object> paramMap = Maps.newHashMapWithExpectedSize(8);
            // Every entity is still passed to callInterfaceFillParamMap; for unregistered ones
            // none of its branches match, so only the plugin can supply their value.
            sceneInputParam.forEach((entity, fieldSet)->{
                // 非注册实体的入参另交由扩展点处理
                if (!REG_ENTITY.contains(entity)) {
                    entryPointInputParam.put(entity, fieldSet);
                }
                callInterfaceFillParamMap(entity, fieldSet, tranChangeWrapper, currentAttFile, paramMap);
            });
            // 扩展包内传递的入参处理
            callEntryPointFillParamMap(entryPointInputParam, tranChangeWrapper, paramMap);
            // 调用规则匹配
            if (LOG.isInfoEnabled()) {
                LOG.info("longNo: {}, callCoordinationMatchRes  paramMap: {}, tranChangeWrapper.getConfigId() = {}", tranChangeWrapper.getLogNo(),  SerializationUtils.toJsonString(paramMap), tranChangeWrapper.getConfigId());
            }
            // The matcher receives newAttFile and returns the updated record under "data", which
            // replaces the local reference.
            Map<String,Object> coordinationMatchRes = CoordinationService.getInstance().getCoordinationMatchRes(tranChangeWrapper.getConfigId(), paramMap, newAttFile);
            newAttFile = (DynamicObject)coordinationMatchRes.get("data");
            if (LOG.isInfoEnabled()) {
                LOG.info("longNo: {}, callCoordinationMatchRes  newAttFile: {}", tranChangeWrapper.getLogNo(), SerializationUtils.toJsonString(newAttFile));
            }
        }
        // 卡号
        if (WTCStringUtils.isEmpty(newAttFile.getString("card"))) {
            newAttFile.set("card", cardBackup);
        } else {
            String card = newAttFile.getString("card");
            if (AttCardTypeEnum.SAMEJOBNUMBER.getCode().equals(card)) {
                newAttFile.set("card", tranChangeWrapper.getHrPiPerson().get("number"));
            } else {
                newAttFile.set("card", null);
            }
        }
        // 所属管理组织补充
        newAttFile.set("affiliateadminorg", CoordinationHelper.getInstance().getDy("haos_adminorghr", fileSaveDto.getAdminOrgId()));
        // These three branches must match the case tests in coordinationExecute, which decide
        // whether this record is inserted or updated.
        if (CoordinationHelper.getInstance().checkIfEntry(tranChangeWrapper.getMsgSubNo())) {
            // 入职场景
            CoordinationHelper.getInstance().fillEntryStartDate(newAttFile, tranChangeWrapper);
            // 更新考勤标签
            initAttTagDy(newAttFile);
            // Both new-record branches set the same type and filetype values.
            newAttFile.set("type", FileTypeEnum.ALLFILE.getFileType());
            newAttFile.set("filetype", "A");
            // 设置组织
            newAttFile.set("org", CoordinationHelper.getInstance().getDy("bos_org", tranChangeWrapper.getNewOrgId()));
            // 设置证件类型
            List<Map<String, Object>> hsPmErManFileList = this.callHsPmErManFile(tranChangeWrapper.getPersonId(), (Long)tranChangeWrapper.getNewEmpPosOrgRel().get("depemp_id"));
            if (WTCCollections.isNotEmpty(hsPmErManFileList)) {
                Map<String, Object> hsPmErManFile = hsPmErManFileList.get(0);
                newAttFile.set("dependencytype", CoordinationHelper.getInstance().getDy("hbss_depcytype", (Long)hsPmErManFile.get("dependencytype_id")));
            }
            // 调用入口
            CoordinationHelper.getInstance().callEntryPoint(newAttFile, tranChangeWrapper);
        } else if (currentAttFile != null && tranChangeWrapper.getNewOrgId() != WTCDynamicObjectUtils.getBaseDataId(currentAttFile, "org")) {
            // 所在组织变更：开始日期取变更生效日期
            newAttFile.set("startdate", tranChangeWrapper.getEffectTime());
            // 更新考勤标签
            initAttTagDy(newAttFile);
            // Clears the copied number so the new record does not reuse the current record's
            // number.
            newAttFile.set("number", null);
            newAttFile.set("type", FileTypeEnum.ALLFILE.getFileType());
            newAttFile.set("filetype", "A");
            // 设置组织
            newAttFile.set("org", CoordinationHelper.getInstance().getDy("bos_org", tranChangeWrapper.getNewOrgId()));
        } else {
            // 其他变更：更新生效日期
            newAttFile.set("bsed", tranChangeWrapper.getEffectTime());
            //如果是除入职场景或组织变更场景之外的其他变更场景，需要补充结束日期赋值为原考勤经验的结束日期
            if (currentAttFile != null) {
                newAttFile.set("startdate", currentAttFile.getDate("startdate"));
                newAttFile.set("bsled", currentAttFile.getDate("enddate"));
            }
        }
        // The list is immutable; coordinationExecute reads it back under ATT_FILE.
        dyMap.put(ATT_FILE, Collections.singletonList(newAttFile));
        return dyMap;
    }

    /**
     * Swaps the atttag reference for a fully loaded wtbd_attendtag object. An id of 0 means no
     * tag, and the field is left as it is.
     */
    private void initAttTagDy(DynamicObject newAttFile) {
        long id = WTCDynamicObjectUtils.getBaseDataId(newAttFile, "atttag");
        if (id != 0L) {
            HRBaseServiceHelper attendTagService = new HRBaseServiceHelper("wtbd_attendtag");
            DynamicObject dynamicObject = attendTagService.loadSingle(id);
            newAttFile.set("atttag", dynamicObject);
        }
    }

    /**
     * 扩展点入参处理
     */
    private void callEntryPointFillParamMap(Map<String, Set<String>> entryPointInputParam, TranChangeWrapper tranChangeWrapper, Map<String, Object> paramMap) {
        // The plugin receives only the person id and the new position-org relation id.
        CoordinationExpandParam expandParam = new CoordinationExpandParam();
        expandParam.setPersonId(tranChangeWrapper.getPersonId());
        expandParam.setEmpPosOrgRelId(tranChangeWrapper.getNewEmpPosOrgRelId());
        HRPluginProxy<CoordinationExpandService> pluginProxy = HRPlugInProxyFactory.create(null, CoordinationExpandService.class, COORDINATION_EXP_SERVICE, null);
        // Only the first map of the plugin result is used, and keys not in entryPointInputParam
        // are dropped. For example, with only x_entity unregistered, a result of {x_entity: a,
        // hrpi_cmpemp: b} puts only x_entity into paramMap.
        List<Map<String,Object>> expMapList = pluginProxy.callReplace(expandService -> expandService.genCoordinationSceneExpand(expandParam));
        if (CollectionUtils.isEmpty(expMapList)) {
            return;
        }
        LOG.info("CoordinationExpandService,found expand scene input param");
        Map<String, Object> expMap = expMapList.get(0);
        for (Map.Entry<String, Object> entry : expMap.entrySet()) {
            if (!entryPointInputParam.containsKey(entry.getKey())) {
                continue;
            }
            paramMap.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * For a registered entity with a non-empty field list, queries the person's data and puts the
     * first record into paramMap under the entity name. The fields are joined by commas, so
     * {"a","b"} becomes "a,b"; an empty set gives an empty string and nothing is queried.
     */
    private void callInterfaceFillParamMap(String entity, Set<String> fieldSet, TranChangeWrapper tranChangeWrapper, DynamicObject currentAttFile, Map<String, Object> paramMap) {
        final Long personId = tranChangeWrapper.getPersonId();
        final List<Long> personIdList = Collections.singletonList(personId);
        final Date effectTime = tranChangeWrapper.getEffectTime();
        HRPIMServiceImpl hrpimService = HRPIMServiceImpl.getInstance();
        String properties = String.join(",", fieldSet);
        // 非标信息
        if ("hrpi_pernontsprop".equals(entity) && StringUtils.isNotEmpty(properties)) {
            // Filters only by person id, with no date condition; the first row found is used.
            DynamicObject[] perNotPropArr = HRPIMServiceImpl.getInstance().listFieldsFilterInfo(properties, new QFilter("person.id", "in", personIdList), "hrpi_pernontsprop");
            if (LOG.isInfoEnabled()) {
                LOG.info("callInterfaceFillParamMap, perNotPropArr = {}", SerializationUtils.toJsonString(perNotPropArr));
            }
            if (perNotPropArr != null && perNotPropArr.length > 0) {
                paramMap.put("hrpi_pernontsprop", perNotPropArr[0]);
            }
        }
        // 任职经历
        if ("hrpi_empentrel".equals(entity) && StringUtils.isNotEmpty(properties)) {
            // effectTime is passed as both bounds of the window, so only data valid on the change
            // date is considered; the same holds for the other hrpi entities below except trial
            // period.
            List<DynamicObject> empentrelArr = hrpimService.listIntersectBusinessInfo("hrpi_empentrel", properties, effectTime, effectTime, personIdList, null, null);
            if (LOG.isInfoEnabled()) {
                LOG.info("callInterfaceFillParamMap, empentrelArr = {}", SerializationUtils.toJsonString(empentrelArr));
            }
            if (WTCCollections.isNotEmpty(empentrelArr)) {
                paramMap.put("hrpi_empentrel", empentrelArr.get(0));
            }
        }
        // 任职信息
        if ("hrpi_empposorgrel".equals(entity) && StringUtils.isNotEmpty(properties)) {
            List<DynamicObject> empPosOrgRelArr = hrpimService.listIntersectBusinessInfo("hrpi_empposorgrel", properties, effectTime, effectTime, personIdList, null, null);
            if (LOG.isInfoEnabled()) {
                LOG.info("callInterfaceFillParamMap, empPosOrgRelArr = {}", SerializationUtils.toJsonString(empPosOrgRelArr));
            }
            if (WTCCollections.isNotEmpty(empPosOrgRelArr)) {
                paramMap.put("hrpi_empposorgrel", empPosOrgRelArr.get(0));
            }
        }
        // 管理情况
        if ("hrpi_cmpemp".equals(entity) && StringUtils.isNotEmpty(properties)) {
            List<DynamicObject> cmpempArr = hrpimService.listIntersectBusinessInfo("hrpi_cmpemp", properties, effectTime, effectTime, personIdList, null, null);
            if (LOG.isInfoEnabled()) {
                LOG.info("callInterfaceFillParamMap, cmpempArr = {}", SerializationUtils.toJsonString(cmpempArr));
            }
            if (WTCCollections.isNotEmpty(cmpempArr)) {
                paramMap.put("hrpi_cmpemp", cmpempArr.get(0));
            }
        }
        // 任职信息(岗位信息)
        if ("hrpi_empjobrel".equals(entity) && StringUtils.isNotEmpty(properties)) {
            List<DynamicObject> empJobRelArr = hrpimService.listIntersectBusinessInfo("hrpi_empjobrel", properties, effectTime, effectTime, personIdList, null, null);
            if (LOG.isInfoEnabled()) {
                LOG.info("callInterfaceFillParamMap, empJobRelArr = {}", SerializationUtils.toJsonString(empJobRelArr));
            }
            if (WTCCollections.isNotEmpty(empJobRelArr)) {
                paramMap.put("hrpi_empjobrel", empJobRelArr.get(0));
            }
        }
        // 人员试用期
        if ("hrpi_trialperiod".equals(entity) && StringUtils.isNotEmpty(properties)) {
            // Trial period uses the min-to-max end date span instead of the effect time, so any
            // trial record of the person can match, and the first one is taken.
            List<DynamicObject> trialPeriodArr = hrpimService.listIntersectBusinessInfo("hrpi_trialperiod", properties, WTCHisServiceHelper.getMinEndDate(), WTCHisServiceHelper.getMaxEndDate(), personIdList, null, null);
            if (LOG.isInfoEnabled()) {
                LOG.info("callInterfaceFillParamMap, trialPeriodArr = {}", SerializationUtils.toJsonString(trialPeriodArr));
            }
            if (WTCCollections.isNotEmpty(trialPeriodArr)) {
                paramMap.put("hrpi_trialperiod", trialPeriodArr.get(0));
            }
        }
        // 劳动关系
        if ("hrpi_laborrelrecord".equals(entity) && StringUtils.isNotEmpty(properties)) {
            List<DynamicObject> laborrelrecordArr = hrpimService.listIntersectBusinessInfo("hrpi_laborrelrecord", properties, effectTime, effectTime, personIdList, null, null);
            if (LOG.isInfoEnabled()) {
                LOG.info("callInterfaceFillParamMap, laborrelrecordArr = {}", SerializationUtils.toJsonString(laborrelrecordArr));
            }
            if (WTCCollections.isNotEmpty(laborrelrecordArr)) {
                paramMap.put("hrpi_laborrelrecord", laborrelrecordArr.get(0));
            }
        }
        // 证件信息
        if ("hspm_ermanfile".equals(entity) && StringUtils.isNotEmpty(properties)) {
            // The depemp id comes from the new position-org relation when present, otherwise from
            // the current file, and otherwise stays 0.
            long depEmpId = 0;
            if (tranChangeWrapper.getNewEmpPosOrgRel() != null) {
                depEmpId = (Long)tranChangeWrapper.getNewEmpPosOrgRel().get("depemp_id");
            } else if (currentAttFile != null) {
                depEmpId = currentAttFile.getLong("depemp.id");
            }
            List<Map<String, Object>> dataList = this.callHsPmErManFile(tranChangeWrapper.getPersonId(), depEmpId);
            if (LOG.isInfoEnabled()) {
                LOG.info("callInterfaceFillParamMap, dataList = {}", SerializationUtils.toJsonString(dataList));
            }
            if (WTCCollections.isNotEmpty(dataList)) {
                Map<String, Object> erManFileMap = dataList.get(0);
                HRBaseServiceHelper erManFileServiceHelper = new HRBaseServiceHelper("hspm_ermanfile");
                DynamicObject erManFileDy = erManFileServiceHelper.generateEmptyDynamicObject();
                // Only dependency (bd_country), dependencytype (hbss_depcytype) and empgroup
                // (hbss_empgroup) are handled, each loaded by the "<field>_id" value of the detail
                // map. Any other requested field is left unset on the blank object.
                fieldSet.forEach(field -> {
                    //国家地区-bd_country，证件类型-hbss_depcytype，归属雇佣组织-hbss_empgroup
                    if ("dependency".equals(field)) {
                        erManFileDy.set(field, CoordinationHelper.getInstance().getDy("bd_country", (Long)erManFileMap.get(field + "_id")));
                    } else if ("dependencytype".equals(field)) {
                        erManFileDy.set(field, CoordinationHelper.getInstance().getDy("hbss_depcytype", (Long)erManFileMap.get(field + "_id")));
                    } else if ("empgroup".equals(field)) {
                        erManFileDy.set(field, CoordinationHelper.getInstance().getDy("hbss_empgroup", (Long)erManFileMap.get(field  + "_id")));
                    }
                });
                paramMap.put("hspm_ermanfile", erManFileDy);
            }
        }
    }

    /**
     * Shared by the entry branch of dataMapping and by the hspm_ermanfile input, so both read the
     * same employment file detail.
     */
    private List<Map<String, Object>> callHsPmErManFile(long personId, long depEmpId) {
        return HSPMServiceImpl.getInstance().queryErManFileDetail(personId, depEmpId);
    }

    /**
     * Reloads the current file to repeat dataMapping's case tests. The result holds one
     * OperationResult, or none when dyMap is empty.
     */
    @Override
    public List<OperationResult> coordinationExecute(DynamicObject dy, TranChangeWrapper tranChangeWrapper, Map<String, List<DynamicObject>> dyMap) {
        List<OperationResult> resultList = Lists.newArrayListWithExpectedSize(1);
        // 原考勤经验
        DynamicObject currentAttFile = initCurrentFile(tranChangeWrapper);
        if (WTCCollections.isNotEmpty(dyMap)) {
            if (LOG.isInfoEnabled()) {
                LOG.info("longNo: {}, coordinationExecute  newAttFile: {}", tranChangeWrapper.getLogNo(), SerializationUtils.toJsonString(dyMap.get(ATT_FILE)));
            }
            if(CoordinationHelper.getInstance().checkIfEntry(tranChangeWrapper.getMsgSubNo())) {
                // 入职场景生成新的考勤经验
                resultList.add(newAttFile(dyMap.get(ATT_FILE)));
            } else if(currentAttFile != null && tranChangeWrapper.getNewOrgId() != WTCDynamicObjectUtils.getBaseDataId(currentAttFile, "org")) {
                // 所在组织变更会生成新的
                resultList.add(newAttFile(dyMap.get(ATT_FILE)));
            } else {
                // 更新原考勤经验
                resultList.add(updateAttFile(dyMap.get(ATT_FILE)));
            }
        }
        return resultList;
    }

}
