/*
 * Runs platform operations on attendance-file entities and returns their OperationResult. Most
 * methods pass a list straight to one operation with a warning-ignoring option. The main path is
 * updateAttFileAndSch. It loads the current file version for each incoming boid and fills it with
 * the incoming values. getHandlerData then sorts each file's schedule and card records, per
 * AttFileScheduleEnum, into add, update and invalidate lists. Inside a new transaction it saves
 * timed schedule updates, invalidations, rule/card updates, then all adds, then the file itself.
 * It rolls back on the first failure.
 */
package kd.wtc.wtp.business.coordination.execute;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleBusiness;

/**
 * @Description 每个实体的操作
 *
 */
public class CoordinationOperateExecutor {

    /**
     * Shared by all methods to log the string form of each operation result.
     */
    private final static Log LOGGER = LogFactory.getLog(CoordinationOperateExecutor.class);

    /**
     * The instance comes from the application context bean lookup rather than from a constructor
     * call.
     */
    public static CoordinationOperateExecutor getInstance() {
        return WTCAppContextHelper.getBean(CoordinationOperateExecutor.class);
    }

    /**
     * Saves the whole list in one "save" call on wtp_attfilebase. The result is returned whether
     * it succeeded or failed, so the caller must check isSuccess.
     */
    public OperationResult addAttFile(List<DynamicObject> attFileDyList) {
        OperationResult operationResult = OperationServiceHelper
                .executeOperate("save", "wtp_attfilebase", attFileDyList.toArray(new DynamicObject[0]),
                        getIgnoreWarnOperateOption());
        LOGGER.info("CoordinationOperateExecute.addAttFile OperationResult {}", operationResult.toString());
        return operationResult;
    }

    /**
     * Same single-batch save as addAttFile, but against the wtp_attfilemodify entity.
     */
    public OperationResult updateAttFile(List<DynamicObject> attFileDyList) {
        OperateOption updateAttFileOperateOption = getIgnoreWarnOperateOption();

        OperationResult operationResult = OperationServiceHelper
                .executeOperate("save", "wtp_attfilemodify", attFileDyList.toArray(new DynamicObject[0]),
                        updateAttFileOperateOption);
        LOGGER.info("CoordinationOperateExecute.updateAttFile OperationResult {}", operationResult.toString());
        return operationResult;
    }

    /**
     * Builds a new option on every call, so variables a caller adds later (such as synFileVid)
     * never leak into another operation's option.
     */
    private OperateOption getIgnoreWarnOperateOption() {
        OperateOption ignoreWarnOperateOption = OperateOption.create();
        ignoreWarnOperateOption.setVariableValue("ignorewarn", "true");
        return ignoreWarnOperateOption;
    }

    /**
     * 根据传入的档案集合信息,查询对应的当前档案进行更新
     *
     * @param dyList 待更新的档案信息
     * @return 填充后的当前档案数据
     */
    private List<DynamicObject> getUpdateAttFileCurrentData(List<DynamicObject> dyList) {
        // Empty input skips the query and yields an empty list.
        if (WTCCollections.isNotEmpty(dyList)) {
            AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
            attFileQueryParam.setBeCurrent(Boolean.TRUE);
            attFileQueryParam.setSetBoIds(dyList.stream().map(d -> d.getLong("boid")).collect(Collectors.toSet()));
            // 获取当前档案
            final Map<Long, DynamicObject> collect = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).stream()
                    .collect(Collectors.toMap(d -> d.getLong("boid"), Function.identity()));
            // 待保存的档案数据
            List<DynamicObject> hisCurrentData = Lists.newArrayListWithExpectedSize(collect.size());
            // Incoming rows with no current version are dropped without notice, so the result can
            // be shorter than the input. For example, three inputs of which two have current files
            // give two rows.
            for (DynamicObject dynamicObject : dyList) {
                DynamicObject currentDy = collect.get(dynamicObject.getLong("boid"));
                if (currentDy != null) {
                    // 用传入的数据填充到当前档案
                    HRDynamicObjectUtils.copy(dynamicObject, currentDy, WTCHisServiceHelper.getHisIgnoreKeysSet());
                    hisCurrentData.add(currentDy);
                }
            }
            return hisCurrentData;
        }
        return Collections.emptyList();
    }

    /**
     * 更新档案及其排班、打卡方式等附加数据
     *
     * @param dyList 变更的档案数据
     * @return 操作结果
     */
    public OperationResult updateAttFileAndSch(List<DynamicObject> dyList) {
        // No transaction is opened for empty input; the caller gets a failed result that carries
        // no messages.
        if (CollectionUtils.isEmpty(dyList)) {
            OperationResult operationResult = new OperationResult();
            operationResult.setSuccess(false);
            return operationResult;
        }
        // From here on only files that have a current version take part; every later list is built
        // from these rows.
        List<DynamicObject> updateAttFileCurrentData = getUpdateAttFileCurrentData(dyList);
        // 档案时效的排班变更数据
        List<DynamicObject> schBaseAddDyList = Lists.newArrayListWithExpectedSize(updateAttFileCurrentData.size());
        List<DynamicObject> schBaseUpdateDyList = Lists.newArrayListWithExpectedSize(updateAttFileCurrentData.size());
        // 档案规则排班变更数据
        List<DynamicObject> schRuleAddDyList = Lists.newArrayListWithExpectedSize(updateAttFileCurrentData.size());
        List<DynamicObject> schRuleUpdateDyList = Lists.newArrayListWithExpectedSize(updateAttFileCurrentData.size());
        // 打卡方式数据
        List<DynamicObject> cardAddDyList = Lists.newArrayListWithExpectedSize(updateAttFileCurrentData.size());
        List<DynamicObject> cardUpdateDyList = Lists.newArrayListWithExpectedSize(updateAttFileCurrentData.size());
        List<DynamicObject> schRuleInvalidDyList = Lists.newArrayListWithExpectedSize(updateAttFileCurrentData.size());
        // 处理数据
        getHandlerData(updateAttFileCurrentData, schBaseAddDyList, schBaseUpdateDyList, schRuleAddDyList,
                schRuleUpdateDyList, cardAddDyList, cardUpdateDyList, schRuleInvalidDyList);

        List<DynamicObject> addDyList = Lists.newArrayListWithExpectedSize(updateAttFileCurrentData.size());
        List<DynamicObject> updateDyList = Lists.newArrayListWithExpectedSize(updateAttFileCurrentData.size());

        // Timed schedule adds, rule adds and card adds go into one add batch. Timed schedule
        // updates are kept apart because they are saved first.
        addDyList.addAll(schBaseAddDyList);
        addDyList.addAll(schRuleAddDyList);
        addDyList.addAll(cardAddDyList);

        // The update batch holds rule end-date truncations and card updates.
        updateDyList.addAll(schRuleUpdateDyList);
        updateDyList.addAll(cardUpdateDyList);
        // requiresNew gives these saves their own transaction. markRollback on any later step also
        // undoes saves that already succeeded in earlier steps.
        try (TXHandle required = TX.requiresNew()) {
            try {

                // A null result means every object in the list saved or was skipped. Any non-null
                // value is the first failure, returned after marking rollback.
                OperationResult baseUpdateOperationResult = getAddUpdateOperationResult(schBaseUpdateDyList, "false",
                        null, "false");
                if (baseUpdateOperationResult != null) {
                    required.markRollback();
                    return baseUpdateOperationResult;
                }

                // Invalidated rule schedules are not saved through an operation. Each one is
                // copied into an empty object of its own entity type and written through the
                // non-time history service. busistatus is already "0" from getHandlerData and is
                // set again here.
                for (DynamicObject dynamicObject : schRuleInvalidDyList) {
                    String name = dynamicObject.getDataEntityType().getName();
                    dynamicObject.set("busistatus", "0");
                    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(name);
                    DynamicObject emptyDynamicObject = serviceHelper.generateEmptyDynamicObject();
                    AttFileHelper.copySaveNotTimeHisModelData(dynamicObject, emptyDynamicObject, "false");
                    WTCCommonHisService.saveNotTimeHisModelData(new DynamicObject[]{emptyDynamicObject}, name);
                }


                // 修改排班规则、打卡方式
                OperationResult updateOperationResult = getAddUpdateOperationResult(updateDyList, "false", null, "false");
                if (updateOperationResult != null) {
                    required.markRollback();
                    return updateOperationResult;
                }
                // 新增排班、打卡方式
                OperationResult addOperationResult = getAddUpdateOperationResult(addDyList, "true", null, "true");
                if (addOperationResult != null) {
                    required.markRollback();
                    return addOperationResult;
                }
                // The file itself is modified last, with synFileVid "false", and only after all
                // schedule and card saves succeeded.
                OperateOption fileUpdateOperateOption = getIgnoreWarnOperateOption();
                fileUpdateOperateOption.setVariableValue("synFileVid", "false");

                OperationResult operationResult = OperationServiceHelper.executeOperate("file_modify",
                        "wtp_attfilebase", updateAttFileCurrentData.toArray(new DynamicObject[0]),
                        fileUpdateOperateOption);
                // A failed file_modify is logged and rolled back. A successful one commits
                // everything when the handle closes.
                if (!operationResult.isSuccess()) {
                    LOGGER.info("CoordinationOperateExecute.updateAttFileAndSch OperationResult {}",
                            operationResult.toString());
                    required.markRollback();
                    return operationResult;
                }
                return operationResult;
            } catch (Exception exception) {
                LOGGER.error(exception);
                required.markRollback();
                throw new KDBizException("CoordinationOperate Error");
            }
        }
    }

    /**
     * Saves each object on its own with its own option and stops at the first failing result.
     * Objects whose entity name matches no AttFileScheduleEnum are skipped. It returns null when
     * nothing failed, including for an empty list.
     */
    private OperationResult getAddUpdateOperationResult(List<DynamicObject> opDyList, String sign, String op, String synFileVid) {
        for (DynamicObject dynamicObject : opDyList) {
            OperateOption operateOption = getIgnoreWarnOperateOption();
            // A null or empty synFileVid or sign leaves that variable unset on the option.
            if (HRStringUtils.isNotEmpty(synFileVid)) {
                operateOption.setVariableValue("synFileVid", synFileVid);
            }
            if (HRStringUtils.isNotEmpty(sign)) {
                operateOption.setVariableValue("isAddNew", sign);
            }
            AttFileScheduleEnum attFileScheduleEnum = AttFileScheduleEnum.getAttFileScheduleEnumByPageId(dynamicObject.getDataEntityType().getName());
            if (attFileScheduleEnum != null) {
                String relOp;
                // With no explicit op, time-history entities use "save" and rule entities use
                // "saverule". Every call in this class passes null here.
                if (HRStringUtils.isEmpty(op)) {
                    relOp = attFileScheduleEnum.isTimeHis() ? "save" : "saverule";
                } else {
                    relOp = op;
                }
                OperationResult operationResult =
                        OperationServiceHelper.executeOperate(relOp,
                                attFileScheduleEnum.getPageId(), new DynamicObject[]{dynamicObject},
                                operateOption);
                // A null result is treated like success and the loop continues.
                if (operationResult != null && !operationResult.isSuccess()) {
                    LOGGER.info("CoordinationOperateExecute.getAddUpdateOperationResult OperationResult {}",
                            operationResult.toString());
                    return operationResult;
                }
            }
        }
        return null;
    }

    /**
     * 处理数据 新增 更新
     *
     * @param attFileDyList         档案信息
     * @param schBaseAddDyList      附加属性中排班的档案时效的排班新增数据
     * @param schBaseUpdateDyList   附加属性中排班的档案时效的排班更新数据
     * @param schRuleAddDyList      附加属性中排班的档案规则的排班新增数据
     * @param schRuleUpdateDyList   附加属性中排班的档案规则的排班更新数据
     * @param cardAddDyList         附加属性中打卡的新增数据
     * @param cardUpdateDyList      附加属性中打卡的更新数据
     * @param schRuleInvalidDyList  附加属性中排班的档案规则的排班作废数据
     */
    private void getHandlerData(List<DynamicObject> attFileDyList,
                                List<DynamicObject> schBaseAddDyList,
                                List<DynamicObject> schBaseUpdateDyList,
                                List<DynamicObject> schRuleAddDyList,
                                List<DynamicObject> schRuleUpdateDyList,
                                List<DynamicObject> cardAddDyList,
                                List<DynamicObject> cardUpdateDyList,
                                List<DynamicObject> schRuleInvalidDyList) {
        // Schedules are linked to files by attfileid, matched against these boids of the current
        // file versions.
        Set<Long> attFileIdSet = attFileDyList.stream().map(file -> file.getLong("boid")).collect(Collectors.toSet());
        // 档案排班分组集合 key是实体名称 value是按档案id分组的排班信息 有可能是规则排班的和时效性的
        Map<String, Map<Long, List<DynamicObject>>> scheduleEnumDyGroupMap = Maps.newHashMapWithExpectedSize(attFileDyList.size());
        // One loaded query per schedule enum covers every version, not only the current one.
        // Results are grouped by attfileid.id and keyed by the enum's page id.
        for (AttFileScheduleEnum attFileScheduleEnum : AttFileScheduleEnum.values()) {
            AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
            queryParam.setqFilter(new QFilter("attfileid", "in", attFileIdSet));
            queryParam.setLoad(Boolean.TRUE);
            queryParam.setIgnoreIsCurrentVersion(true);
            List<DynamicObject> scheduleDyList =
                    AttFileScheduleServiceImpl.getInstance().queryAttFileScheduleByList(attFileScheduleEnum,
                            queryParam);
            Map<Long, List<DynamicObject>> scheduleDyGroupMap =
                    scheduleDyList.stream().collect(Collectors.groupingBy(info -> info.getLong("attfileid.id")));
            scheduleEnumDyGroupMap.put(attFileScheduleEnum.getPageId(), scheduleDyGroupMap);
        }
        // 最大结束日期
        Date maxEndDate = WTCHisServiceHelper.getMaxEndDate();
        for (AttFileScheduleEnum attFileScheduleEnum : AttFileScheduleEnum.values()) {
            // One id is reserved per file for each enum, whether or not it is used. idsArr[i]
            // pairs with the file at index i.
            long[] idsArr = genPrimaryKeys(attFileDyList, attFileScheduleEnum);
            for (int i = 0; i < attFileDyList.size(); i++) {
                DynamicObject fileEntity = attFileDyList.get(i);
                long fileBoId = fileEntity.getLong("boid");
                Date bsedDate = fileEntity.getDate("bsed");
                // The day before the file's effective date. It becomes the new end date of a rule
                // version that spans that date.
                Date updateDate = WTCDateUtils.addDays(bsedDate, -1);
                // 档案当前的排班对象数据
                Object curSchDy = fileEntity.get(attFileScheduleEnum.getKey());
                // 该类排班按档案id分组的已有数据
                Map<Long, List<DynamicObject>> longListMap = scheduleEnumDyGroupMap.get(attFileScheduleEnum.getPageId());
                // A file with no value under this enum's key gets no schedule work for that enum.
                if (HRObjectUtils.isEmpty(curSchDy) || longListMap == null) {
                    continue;
                }
                List<DynamicObject> existSchDyList = longListMap.get(fileBoId);
                // 时效性排班
                if (attFileScheduleEnum.isTimeHis()) {
                    // With no existing records for this file, a new one is generated. CARD records
                    // go to the card add list; other timed enums go to the timed schedule add
                    // list.
                    if (kd.bos.orm.util.CollectionUtils.isEmpty(existSchDyList)) { // 没有排班直接新增当前的排班
                        DynamicObject scheduleDy = AttFileScheduleBusiness.genNewFileSchDy(attFileScheduleEnum,
                                idsArr[i], fileEntity);
                        if (scheduleDy != null) {
                            if (AttFileScheduleEnum.CARD == attFileScheduleEnum) {
                                cardAddDyList.add(scheduleDy);
                            } else {
                                schBaseAddDyList.add(scheduleDy);
                            }
                        }
                    } else { // 说明已经存在排班了
                        // 档案生效日期落在某条非当前的历史版本中时，以该版本数据更新当前版本
                        Optional<DynamicObject> first = existSchDyList.stream()
                                .filter(d -> !d.getBoolean("iscurrentversion")
                                        && d.getDate("bsed").getTime() <= bsedDate.getTime()
                                        && d.getDate("bsled").getTime() >= bsedDate.getTime())
                                .findFirst();
                        // If no non-current version covers bsed, or the file has no current
                        // version, nothing is queued for this file and enum. The first match found
                        // is used.
                        if (first.isPresent()) {
                            Optional<DynamicObject> currentDyOpt = existSchDyList.stream()
                                    .filter(d -> d.getBoolean("iscurrentversion"))
                                    .findAny();
                            if (currentDyOpt.isPresent()) {
                                DynamicObject updateSchDy = first.get();
                                DynamicObject currentDy = currentDyOpt.get();
                                // The current version takes the covering historic version's data,
                                // then runs from bsed to the max end date and carries the file's
                                // value for this enum's key. For example, a historic version
                                // covering bsed gives a current version of [bsed, max end].
                                HRDynamicObjectUtils.copy(updateSchDy, currentDy, WTCHisServiceHelper.getHisIgnoreKeysSet());
                                currentDy.set("bsed", bsedDate);
                                currentDy.set("bsled", maxEndDate);
                                currentDy.set(attFileScheduleEnum.getKey(), fileEntity.get(attFileScheduleEnum.getKey()));
                                if (AttFileScheduleEnum.CARD == attFileScheduleEnum) {
                                    cardUpdateDyList.add(currentDy);
                                } else {
                                    schBaseUpdateDyList.add(currentDy);
                                }
                            }
                        }

                    }
                } else {// 说明是规则排班
                    // 如果当前档案不存在排班规则 则直接新增
                    if (kd.bos.orm.util.CollectionUtils.isEmpty(existSchDyList)) {
                        DynamicObject scheduleDy = AttFileScheduleBusiness.genNewFileSchDy(attFileScheduleEnum,
                                idsArr[i], fileEntity);
                        if (scheduleDy != null) {
                            schRuleAddDyList.add(scheduleDy);
                        }
                    } else {
                        // 覆盖档案生效日期的当前版本，结束日期改为生效日期前一天
                        Optional<DynamicObject> first = existSchDyList.stream()
                                .filter(d -> d.getBoolean("iscurrentversion") && d.getDate("startdate").getTime() < bsedDate.getTime() && d.getDate("enddate").getTime() >= bsedDate.getTime()).findFirst();
                        if (first.isPresent()) {
                            DynamicObject updateSchDy = first.get();
                            updateSchDy.set("enddate", updateDate);
                            schRuleUpdateDyList.add(updateSchDy);
                        }
                        // When records already exist, a new rule version starting from the file is
                        // always generated and queued, whether or not one was truncated.
                        DynamicObject addSchDyObj = AttFileScheduleBusiness.genNewFileSchDy(attFileScheduleEnum,
                                idsArr[i], fileEntity);
                        schRuleAddDyList.add(addSchDyObj);

                        // 开始日期不早于档案生效日期 且是当前版本的，作废
                        List<DynamicObject> invalidDyList = existSchDyList.stream()
                                .filter(d -> d.getBoolean("iscurrentversion") && d.getDate("startdate").getTime() >= bsedDate.getTime())
                                .collect(Collectors.toList());
                        // These are saved through the history service in updateAttFileAndSch, not
                        // through the add or update batches.
                        invalidDyList.forEach(dynamicObject -> dynamicObject.set("busistatus", "0"));
                        schRuleInvalidDyList.addAll(invalidDyList);
                    }
                }


            }
        }
    }

    /**
     * Asks the ORM for a batch of ids for the enum's entity, one per file, in the same order as
     * the file list.
     */
    private long[] genPrimaryKeys(List<DynamicObject> attFileDyList, AttFileScheduleEnum attFileScheduleEnum) {
        return ORM.create().genLongIds(attFileScheduleEnum.getPageId(), attFileDyList.size());
    }

    /**
     * Runs the "synattperson" operation on wtp_attendperson for the whole list and returns the
     * result unchecked.
     */
    public OperationResult synAttPersonDy(List<DynamicObject> attPersonDyList) {
        OperationResult operationResult =
                OperationServiceHelper.executeOperate("synattperson", "wtp_attendperson",
                        attPersonDyList.toArray(new DynamicObject[0]), getIgnoreWarnOperateOption());
        LOGGER.info("CoordinationOperateExecute.synAttPersonDy OperationResult {}", operationResult.toString());
        return operationResult;
    }

    /**
     * Runs "synattcmp" on wtp_managescope in one batch; the log tag names a different service than
     * this class.
     */
    public OperationResult synAttCmpDy(List<DynamicObject> cmpDyList) {
        OperationResult operationResult =
                OperationServiceHelper.executeOperate("synattcmp", "wtp_managescope",
                        cmpDyList.toArray(new DynamicObject[0]), getIgnoreWarnOperateOption());
        LOGGER.info("AttFileAndPersonOperateService.synAttCmpDy OperationResult {}", operationResult.toString());
        return operationResult;
    }

    /**
     * Runs "synattempposorgrel" on wtp_depempjob in one batch and returns the result unchecked.
     */
    public OperationResult synAttEmpPosOrgRelDy(List<DynamicObject> empPosOrgRelDyList) {
        OperationResult operationResult =
                OperationServiceHelper.executeOperate("synattempposorgrel", "wtp_depempjob",
                        empPosOrgRelDyList.toArray(new DynamicObject[0]), getIgnoreWarnOperateOption());
        LOGGER.info("AttFileAndPersonOperateService.synAttEmpPosOrgRelDy OperationResult {}", operationResult.toString());
        return operationResult;
    }
}
