/*
 * Drives attendance-file coordination for core HR personnel-change messages. createExecute locks
 * on the message-center id, then builds or restores a TranChangeWrapper context from the log
 * record. It resolves the person, effective time, current attendance file and owning HR business
 * unit, runs createCheck, and then creates and executes a CoordinationTask. callCoordination later
 * replays the stored context through the rule chosen by CoordinationDefaultFactory and, on
 * success, reports the message as handled on a shared thread pool. The wrapper is the state shared
 * between steps: methods write person, org, configuration and error fields into it, and it is
 * serialized back into the log's contextobject.
 */
package kd.wtc.wtp.business.coordination.helper;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.ksql.util.StringUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtis.business.coordination.AttFileSchemeDto;
import kd.sdk.wtc.wtis.business.coordination.EntryCoordinationParam;
import kd.sdk.wtc.wtis.business.coordination.NewAttFileCoordinationExpService;
import kd.wtc.wtbs.business.license.CertControlType;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.predata.hbss.PreDataBizType;
import kd.wtc.wtbs.common.predata.hbss.PreDataObjectType;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attfile.AttFileCoreDataService;
import kd.wtc.wtp.business.attfile.cert.AttFileCertService;
import kd.wtc.wtp.business.coordination.CoordinationTask;
import kd.wtc.wtp.business.coordination.ICoordination;
import kd.wtc.wtp.business.coordination.impl.CoordinationConfServiceImpl;
import kd.wtc.wtp.business.coordination.impl.CoordinationDefaultFactory;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;
import kd.wtc.wtp.common.kdstring.CoordinationKDString;
import kd.wtc.wtp.common.model.ResultMap;
import kd.wtc.wtp.common.model.coordination.CoordinationTaskResponse;
import kd.wtc.wtp.common.model.file.FileSaveDto;
import kd.wtc.wtp.enums.coordination.CoordinationExecutionStatusEnum;
import kd.wtc.wtp.enums.coordination.SubscribeEnum;
import kd.wtc.wtp.enums.coordination.TaskCreateStatusEnum;

/**
 * 考勤档案协同帮助类
 */
public class CoordinationHelper {

    /**
     * Message of the KDBizException thrown in createExecute when the distributed lock cannot be
     * acquired within its wait time.
     */
    private static final String TRY_LOG_TIME_OUT = "try lock timeout!";
    private static final Log LOG = LogFactory.getLog(CoordinationHelper.class);
    /**
     * Bound to the wtis_coordinationlog entity and used only by saveLog(DynamicObject, String) to
     * persist log records; as an instance field it belongs to whichever instance is in use,
     * normally the bean returned by getInstance.
     */
    HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtis_coordinationlog");
    /**
     * Shared fixed-size pool sized to the processor count plus one, for example 9 threads on 8
     * cores; callCoordination uses it to report consumed messages without making the caller wait.
     */
    public static final ThreadPool THREAD_POOL = ThreadPools.newFixedThreadPool(
        "wtc_wtis_coordination", Runtime.getRuntime().availableProcessors() + 1);
    public static CoordinationHelper getInstance() {
        // Returns the application-context bean; the class's own flows call the other helpers
        // through this bean rather than through this instance.
        return WTCAppContextHelper.getBean(CoordinationHelper.class);
    }

    /**
     * 调用核心人力服务
     *
     * @param hrPiEntityName hr实体标识
     * @param boId           boid
     * @return 查询结果
     */
    public <T> T invokeHRMPService(String hrPiEntityName, Long boId) {
        // Calls the hrpi person sync service's listInfo with the entity name and boId, leaving the
        // other two arguments null. The result type is unchecked: callers here treat it as a list
        // of maps, one per version, and filter it later by iscurrentversion.
        return WTCServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonSyncService", "listInfo",
            new Object[]{hrPiEntityName, null, boId, null});
    }

    /**
     * 调用核心人力策略服务，根据业务类型获取业务单元
     *
     */
    public List<Map<String, Long>> invokeHRMPIHRCSStrategyService(Map<Long, Set<Long>> orgId2BusinessType,
            Long businessObjectId) {
        // Asks the hrcs strategy service for the HR business unit of each organization under the
        // given business types; getOrgIdByEmpPosOrgRel reads the hrBuId key from each returned
        // map.
        return WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSStrategyService",
            "getHrBuByBusinessType", new Object[]{orgId2BusinessType, businessObjectId});
    }

    /**
     * 获取变化前后boid属性
     *
     * @param item 内容
     * @return idafter/idbefore
     */
    private String getBoIdAttribute(Map<String, Object> item) {
        // chgmode "0" marks an added record (see getHrPiEntityChg), which only has an after-change
        // id; every other mode reads idbefore, so an update or a delete resolves to the id as it
        // was before the change.
        if ("0".equals(item.get("chgmode"))) {
            return "idafter";
        } else {
            return "idbefore";
        }
    }

    /**
     * 转换核心：人力返回的实际内容changContent
     *
     * @param changeAll 改变
     * @return {@link Map}<{@link String}, {@link Map}<{@link String}, {@link List}<{@link Map}<{@link String}, {@link Object}>>>>
     */
    public Map<String, Map<String, List<Map<String, Object>>>> getChangeContentByAll(
        Map<String, Map<String, Object>> changeAll) {

        // Only a cast through the raw Map type: nothing is converted or checked here, so the
        // nested values must already have the declared shapes when getAttendNeedChange reads them.
        return (Map<String, Map<String, List<Map<String, Object>>>>)(Map)changeAll;
    }

    /**
     * 查询：档案基本信息列表 根据员工信息
     *
     * @param personId 人员id
     * @param day      日期
     * @return {@link List}<{@link DynamicObject}>
     */
    public List<DynamicObject> queryAttListByPersonIdAndDay(Long personId, Date day) {
        // Finds the person's attendance files in normal status that cover the single given day,
        // with no permission check and not limited to the current version; initCurrentAttFile
        // passes a null day for revocation events, which leaves both bounds unset.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setPersonSetIds(Collections.singleton(personId));
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setStartDate(day);
        attFileQueryParam.setEndDate(day);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setAttStatus(AttStatusEnum.ATT_NORMAL);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    /**
     * 查询：员工所有的考勤档案
     *
     * @param personId 人员id
     * @return {@link List}<{@link DynamicObject}>
     */
    public List<DynamicObject> queryAttListByPersonId(Long personId) {
        // Unlike the day query, sets neither dates nor a status filter, so stopped files are
        // included as well; checkAttFileIfHaveStopAttTag and resignRevertCheck rely on this to see
        // the latest file whatever its status.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setPersonSetIds(Collections.singleton(personId));
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        return  AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }



    /**
     * 查询：档案基本信息列表 根据员工信息
     *
     * @param boId 人员set id
     * @return {@link List}<{@link DynamicObject}>
     */
    public List<DynamicObject> queryAttListByBoId(Long boId) {
        // Queries by the file's boId instead of the person; beCurrent is null here rather than
        // FALSE, and the status is left unfiltered.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setSetBoIds(Collections.singleton(boId));
        attFileQueryParam.setBeCurrent(null);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }




    /**
     * 查询 档案某日的排程数据 根据考勤档案基础信息id
     *
     * @param attFileBoId  考勤档案基础信息id
     * @param day          开始时间
     * @param scheduleEnum 枚举
     * @return {@link DynamicObject}
     */
    public DynamicObject queryAttFileScheduleByAttFileIdAndDay(Long attFileBoId, Date day,
        AttFileScheduleEnum scheduleEnum) {
        // Restricts the schedule query to one file and one day, with loading enabled; the service
        // returns lists keyed by file boId.
        AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
        queryParam.setStartDate(day);
        queryParam.setEndDate(day);
        queryParam.setFileBoIdSet(Collections.singleton(attFileBoId));
        queryParam.setLoad(Boolean.TRUE);
        List<DynamicObject> dyList = AttFileScheduleServiceImpl.getInstance()
            .queryAttFileSchedule(scheduleEnum, queryParam).get(attFileBoId);
        // Only the first entry for the file is returned; a missing or empty list gives null.
        if (WTCCollections.isNotEmpty(dyList)) {
            return dyList.get(0);
        }
        return null;
    }

    /**
     * 匹配对应的实体编码及变更类型
     *
     * @param attendNeedChange 需要处理的
     * @param hrPiEntityName   核心人力实体名称
     * @param chgMode          改变模式 0：新增 1：变更 2：删除
     * @return {@link Map}
     */
    public Map<String, Object> getHrPiEntityChg(List<Map<String, Object>> attendNeedChange,
        String hrPiEntityName, String chgMode) {
        // Keeps items of the requested entity. When chgMode is empty every change mode matches,
        // otherwise only items whose chgmode equals it; for example, entity hrpi_employee with
        // chgMode "0" selects only the added employee records.
        List<Map<String, Object>> personChange = attendNeedChange.stream().filter(item -> {
            String entity = (String)item.get("entity");
            if (WTCStringUtils.isEmpty(chgMode)) {
                return hrPiEntityName.equals(entity);
            } else {
                return hrPiEntityName.equals(entity) && chgMode.equals(item.get("chgmode"));
            }
        }).collect(Collectors.toList());
        if (WTCCollections.isNotEmpty(personChange)) {
            // Only the first matching change is resolved; further matches of the same entity are
            // ignored.
            Map<String, Object> firstItem = personChange.get(0);
            String entityName = (String)firstItem.get("entity");
            // 获取boId
            Long boId = (Long)firstItem.get(getBoIdAttribute(firstItem));
            // 调用接口返回数据
            List<Map<String, Object>> hrPiList = invokeHRMPService(entityName, boId);
            //取出当前版本数据
            List<Map<String, Object>> hrPiCurrentList = hrPiList.stream()
                .filter(hr -> (Boolean)hr.get("iscurrentversion"))
                .collect(Collectors.toList());
            // A change with no current version gives null, the same as no match at all. Exactly
            // one current version is expected, and two or more abort coordination with a business
            // exception naming the boId and the entity.
            if (WTCCollections.isNotEmpty(hrPiCurrentList)) {
                if (hrPiCurrentList.size() > 1) {
                    throw new KDBizException(
                            ResManager.loadKDString("根据boId = {0} 查询核心人力{1}实体返回多条数据，数据错误，协同失败。",
                                    "CoordinationHelper_2", "wtc-wtp-business",
                                    boId, entityName));
                }
                //返回集合
                return hrPiCurrentList.get(0);
            }

        }
        return null;
    }

    /**
     * 根据员工任职经历获取组织id
     *
     * @param newEmpPosOrgRel 员工任职经历
     * @return {@link Long}
     */
    public Long getOrgIdByEmpPosOrgRel(Map<String, Object> newEmpPosOrgRel) {
        // Reads adminorg_id from the core HR position record and delegates to the Long overload; a
        // missing key passes null through.
        return getOrgIdByEmpPosOrgRel((Long)newEmpPosOrgRel.get("adminorg_id"));
    }

    /**
     * 根据行政组织获取组织id
     *
     * @param adminOrg 行政组织id
     * @return {@link Long}
     */
    public Long getOrgIdByEmpPosOrgRel(Long adminOrg) {
        // Builds a one-entry request that maps the administrative org to the single business type
        // PD_104010L, evaluated for object type PD_1010L.
        Set<Long> attMgrSet = Collections.singleton(PreDataBizType.PD_104010L);
        Map<Long, Set<Long>> newOrgIdBusinessTypeMap = Maps.newHashMapWithExpectedSize(1);
        newOrgIdBusinessTypeMap.put(adminOrg, attMgrSet);
        List<Map<String, Long>> newStrategyMap = invokeHRMPIHRCSStrategyService(newOrgIdBusinessTypeMap,
            PreDataObjectType.PD_1010L);
        LOG.info("call invokeHRMPIHRCSStrategyService newOrgIdBusinessTypeMap : {} newStrategyMap : {}",
            SerializationUtils.toJsonString(newOrgIdBusinessTypeMap),
            SerializationUtils.toJsonString(newStrategyMap));
        // Only an unambiguous answer is used: no result, or more than one, returns null, which
        // callers store as org 0 in the wrapper and as null in the log. With exactly one map, its
        // hrBuId value is the org id.
        if (WTCCollections.isEmpty(newStrategyMap) || newStrategyMap.size() > 1) {
            return null;
        }
        return  newStrategyMap.get(0).get("hrBuId");
    }

    /**
     * 初始化DynamicObject
     *
     * @param entityName 实体编码
     * @param id         id
     * @return {@link DynamicObject}
     */
    public DynamicObject getDy(String entityName, Long id) {
        // Creates an empty object of the given entity and sets only its id, so it can be assigned
        // to a reference field without loading the record.
        HRBaseServiceHelper affiliateAdminOrgHelper = new HRBaseServiceHelper(entityName);
        DynamicObject dy = affiliateAdminOrgHelper.generateEmptyDynamicObject();
        dy.set("id", id);
        return dy;
    }

    /**
     * 填充档案基本信息与任职经历关联信息
     *
     * @param tranChangeWrapper 协同槽
     * @param attFile           档案基本信息
     */
    public FileSaveDto fillEmpPosOrgRelInfo(TranChangeWrapper tranChangeWrapper, DynamicObject attFile) {
        long empPosOrgRelId;
        // A zero new position-relation id in the wrapper means no added relation was found, so the
        // file's own empposorgrel reference is used instead.
        if (tranChangeWrapper.getNewEmpPosOrgRelId() == 0) {
            empPosOrgRelId = WTCDynamicObjectUtils.getBaseDataId(attFile, "empposorgrel");
            // The message is written to the wrapper before throwing, so callers that read
            // getErrMsg can see why the transaction stopped.
            if (empPosOrgRelId == 0) {
                String errMsg = ResManager.loadKDString("任职经历id为空，事务无法执行。", "CoordinationHelper_0",
                        "wtc-wtp-business");
                tranChangeWrapper.setErrMsg(errMsg);
                throw new KDBizException(errMsg);
            }
        } else {
            empPosOrgRelId = tranChangeWrapper.getNewEmpPosOrgRelId();
        }
        // Requests save data for a single relation id and takes the first value of the returned
        // map, so at most one FileSaveDto is used.
        Map<Long, FileSaveDto> fileSaveDtoMapByEmpIds = AttFileCoreDataService.getInstance()
            .getFileSaveDtoMapByEmpIds(Collections.singletonList(empPosOrgRelId));
        Iterator<FileSaveDto> iterator = fileSaveDtoMapByEmpIds.values().iterator();
        FileSaveDto fileSaveDto = iterator.hasNext() ? iterator.next() : null;
        if(fileSaveDto == null) {
            String errMsg =  ResManager.loadKDString("初始化fileSaveDto失败，事务无法执行。", "CoordinationHelper_1",
                "wtc-wtp-business");
            tranChangeWrapper.setErrMsg(errMsg);
            throw new KDBizException(errMsg);
        }
        // The file is first filled from the save data; after that, the person's personindexid is
        // set from the wrapper.
        AttFileCoreDataService.getInstance().initFileByFileSaveDto(fileSaveDto, attFile, null);
        attFile.getDynamicObject("person").set("personindexid", tranChangeWrapper.getPersonIndexId());
        return fileSaveDto;
    }

    /**
     * 调用协同逻辑
     *
     * @param taskResponse         任务响应
     * @param coordinationLog 消息
     * @return {@link ResultMap}
     */
    public ResultMap callCoordination(CoordinationTaskResponse taskResponse, DynamicObject coordinationLog) {
        // Replays the context that createExecute saved into contextobject, so the rule sees the
        // person, org and change data resolved when the task was created.
        ResultMap resultMap = new ResultMap();
        TranChangeWrapper tranChangeWrapper = SerializationUtils.fromJsonString(
                coordinationLog.getString("contextobject"), TranChangeWrapper.class);
        //找需要执行的规则
        ICoordination coordination = WTCAppContextHelper.getBean(CoordinationDefaultFactory.class).getNeedCoordination(
                tranChangeWrapper);
        //数据协同
        accessData(coordination, coordinationLog, tranChangeWrapper);
        // Any error message left by accessData, whether from an earlier failure or from an
        // unsuccessful operation result, makes the run EXEFAILED and skips the message-status
        // update.
        if (WTCStringUtils.isNotEmpty(tranChangeWrapper.getErrMsg())) {
            resultMap.setMessage(tranChangeWrapper.getErrMsg());
            resultMap.setData(CoordinationExecutionStatusEnum.EXEFAILED);
            return resultMap;
        } else {
            // On success the message is the wrapper's empty error text; the status report to core
            // HR runs asynchronously, so its outcome does not change the returned result.
            resultMap.setMessage(tranChangeWrapper.getErrMsg());
            resultMap.setData(CoordinationExecutionStatusEnum.EXESUCCESS);
            // 逻辑执行成功后，调用核心人力更新消息状态接口
            THREAD_POOL.execute(() -> updateConsumeMsgInfo(coordinationLog));
        }
        return resultMap;
    }

    //调用核心人力更新消息状态接口
    private void updateConsumeMsgInfo(DynamicObject coordinationLog) {
        // The msgcenterbo field may hold a loaded object or a plain id. In the object case the id
        // is read through the msgcenterbo.id path, so the request map carries the id rather than
        // the object.
        Map<String, Object> consumeMsgMap = Maps.newHashMapWithExpectedSize(3);
        Object msgCenterBO = coordinationLog.get("msgcenterbo");
        if (msgCenterBO instanceof DynamicObject) {
            msgCenterBO = coordinationLog.get("msgcenterbo.id");
        }
        consumeMsgMap.put("msgCenterId", msgCenterBO);
        consumeMsgMap.put("msgSubNo", coordinationLog.get("msgsubno"));
        consumeMsgMap.put("handleStatus", "1");
        callIHRCSMsgService(consumeMsgMap);
    }

    private void callIHRCSMsgService(Map<String, Object> consumeMsgMap) {
        // Invokes updateConsumeMsgInfo on the hrcs message service, with the request map as its
        // only argument.
        WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSMsgService", "updateConsumeMsgInfo",
            new Object[] {consumeMsgMap});
    }

    /**
     * 数据协同
     *
     * @param coordination      协同接口
     * @param messageDy         消息
     * @param tranChangeWrapper 协同槽
     */
    private void accessData(ICoordination coordination, DynamicObject messageDy, TranChangeWrapper tranChangeWrapper) {
        // Nothing runs when an error is already recorded or no rule matched. If no rule matched
        // and no error is set, callCoordination reports EXESUCCESS. Otherwise dataMapping builds
        // the entity map, and beforeExecute and then coordinationExecute both receive that same
        // map.
        if (WTCStringUtils.isEmpty(tranChangeWrapper.getErrMsg()) && coordination != null) {
            //数据转换
            Map<String, List<DynamicObject>> dyMap = coordination.dataMapping(messageDy, tranChangeWrapper);
            //执行之前操作
            coordination.beforeExecute(messageDy, tranChangeWrapper, dyMap);
            //执行
            List<OperationResult> opResList = coordination.coordinationExecute(messageDy, tranChangeWrapper, dyMap);
            // Only the results of coordinationExecute are inspected; an empty list counts as
            // success.
            if (WTCCollections.isNotEmpty(opResList)) {
                accessOperationResult(tranChangeWrapper, opResList);
            }
        }
    }

    private void accessOperationResult(TranChangeWrapper tranChangeWrapper, List<OperationResult> opResList) {
        // Null and successful results are skipped; the first failing result alone decides the
        // error, and the loop stops right after it.
        for (OperationResult operation : opResList) {
            if (operation == null || operation.isSuccess()) {
                continue;
            }
            List<IOperateInfo> allErrorInfo = operation.getAllErrorOrValidateInfo();
            if (WTCCollections.isNotEmpty(allErrorInfo)) {
                // Error and validation messages are joined with no separator, so messages "A" and
                // "B" become "AB".
                StringBuilder errMsg = new StringBuilder();
                for (IOperateInfo errorInfo : allErrorInfo) {
                    errMsg.append(errorInfo.getMessage());
                }
                tranChangeWrapper.setErrMsg(errMsg.toString());
            }
            // When nothing was collected, fallbacks apply in order: first the operation's own
            // message, then a generic unknown-error text.
            if (WTCStringUtils.isEmpty(tranChangeWrapper.getErrMsg())) {
                tranChangeWrapper.setErrMsg(operation.getMessage());
            }
            if (WTCStringUtils.isEmpty(tranChangeWrapper.getErrMsg())) {
                tranChangeWrapper.setErrMsg(CoordinationKDString.sysUnKnowError());
            }
            break;
        }
    }

    /**
     * 获取需要的实体
     *
     * @param changContent 核心人力返回
     * @return {@link List<Map>}
     */
    public List<Map<String, Object>> getAttendNeedChange(Map<String, Map<String, List<Map<String, Object>>>> changContent) {
        // Null content, and content lacking the nested data.data list, both stop the transaction
        // with a business exception rather than returning an empty list.
        if (changContent == null) {
            throw new KDBizException(ResManager.loadKDString("核心人力返回的changContent为空，事务无法执行",
                    "MessageAccessor_2", "wtc-wtp-business"));
        }
        if (changContent.get("data") != null && changContent.get("data")
            .get("data") != null) {
            List<Map<String, Object>> allChang = changContent.get("data")
                .get("data");
            // Keeps only changes whose entity is in TranChangeWrapper.ATTEND_NEED_ENTITY_SET;
            // createExecute stores the result as the wrapper's attendNeedChange list, which later
            // lookups search.
            return allChang.stream().filter(
                item -> TranChangeWrapper.ATTEND_NEED_ENTITY_SET.contains((String)item.get("entity")))
                .collect(Collectors.toList());
        }
        throw new KDBizException(
                ResManager.loadKDString("核心人力返回的数据有误，事务无法执行", "MessageAccessor_3", "wtc-wtp-business"));
    }

    /**
     * 保存日志
     * @param logDynamicObject 日志dy
     */
    public void saveLog(DynamicObject logDynamicObject) {
        // Delegates to the wtis ICoordinationService; unlike the two-argument overload, it sets no
        // status fields locally.
        WTCServiceHelper.invokeWtcWtisBizService("ICoordinationService", "saveLog",
            new Object[] {logDynamicObject});

    }

    /**
     * 获取员工任职经历新增集合
     * @param attendNeedChange 需要处理的
     */
    public List<Map<String, Object>> getNewEmpPosOrgRelList(List<Map<String, Object>> attendNeedChange) {
        // Selects hrpi_empposorgrel changes with chgmode "0", that is the added position
        // relations; createExecute uses the first one as the new relation.
        List<Map<String, Object>> newEmpPosOrgRelChgList = attendNeedChange.stream().filter(item -> {
            String entity = (String)item.get("entity");
            Object chgMode = item.get("chgmode");
            return "hrpi_empposorgrel".equals(entity) && "0".equals(chgMode);
        }).collect(Collectors.toList());
        return newEmpPosOrgRelChgList;
    }
    /**
     * 判断是否是离职消息
     * @param msgSubNo 消息编码
     */
    public boolean checkIfResign(String msgSubNo) {
        // These checks call equals on the enum code, so a null msgSubNo gives false instead of
        // failing.
        if (SubscribeEnum.RESIGN.getCode().equals(msgSubNo)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是人员变更消息
     * @param msgSubNo 消息编码
     */
    public boolean checkIfPersonChange(String msgSubNo) {
        if (SubscribeEnum.PERSON_ATTACHE_INFO_MDF.getCode().equals(msgSubNo)) {
            return true;
        }
        return false;
    }
    /**
     * 判断是否是入职消息
     * @param msgSubNo 消息编码
     */
    public boolean checkIfEntry(String msgSubNo) {
        if (SubscribeEnum.CONFIRM_ENTRY.getCode().equals(msgSubNo)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是调动消息
     * @param msgSubNo 消息编码
     */
    public boolean checkIfShift(String msgSubNo) {
        // Both the internal and the external transfer codes count as a shift.
        if (SubscribeEnum.INNER_SHIFT.getCode().equals(msgSubNo) || SubscribeEnum.OUTER_SHIFT.getCode()
            .equals(msgSubNo)) {
            return true;
        }
        return false;
    }


    /**
     * 调用入职协同扩展点
     *
     */
    public void callEntryPoint(DynamicObject newAttFile, TranChangeWrapper tranChangeWrapper) {
        try {
            // Passes the log number, person id and new position-relation id to the entry extension
            // point.
            EntryCoordinationParam entryCoordinationParam = new EntryCoordinationParam();
            entryCoordinationParam.setLogNo(tranChangeWrapper.getLogNo());
            entryCoordinationParam.setPersonId(tranChangeWrapper.getPersonId());
            entryCoordinationParam.setEmpPosOrgRelId(tranChangeWrapper.getNewEmpPosOrgRelId());
            // Creates a proxy for the NewAttFileCoordinationExpService extension; callReplace
            // obtains the scheme list from the genAttFileSchemeForEntry implementation.
            HRPluginProxy<NewAttFileCoordinationExpService> pluginProxy = HRPlugInProxyFactory.create(null,
                NewAttFileCoordinationExpService.class, "kd.sdk.wtc.wtis.business.coordination.NewAttFileCoordinationExpService", null);
            List<AttFileSchemeDto> attFileSchemeDtoList = pluginProxy.callReplace(service -> service.genAttFileSchemeForEntry(entryCoordinationParam));
            if (WTCCollections.isNotEmpty(attFileSchemeDtoList)) {
                //取最后一个方案
                AttFileSchemeDto attFileSchemeDto = attFileSchemeDtoList.get(attFileSchemeDtoList.size() - 1);
                if (attFileSchemeDto != null) {
                    // Each plan reference is set as an id-only object that getDy builds for that
                    // schedule's page entity; mode is set only when the scheme supplies one, while
                    // the card value is copied as given.
                    newAttFile.set("ws", getInstance().getDy(AttFileScheduleEnum.WS.getPageId(), attFileSchemeDto.getWorkScheduleId()));
                    newAttFile.set("period", getInstance().getDy(AttFileScheduleEnum.PERIOD.getPageId(), attFileSchemeDto.getPeriodId()));
                    if (attFileSchemeDto.getAttMode() != null){
                        newAttFile.set("mode", attFileSchemeDto.getAttMode().getCode());
                    }
                    newAttFile.set("card", attFileSchemeDto.getCard());
                    newAttFile.set("tz", getInstance().getDy(AttFileScheduleEnum.TZ.getPageId(), attFileSchemeDto.getTimeZoneId()));
                    newAttFile.set("vp", getInstance().getDy(AttFileScheduleEnum.VP.getPageId(), attFileSchemeDto.getVacationPlanBoId()));
                    newAttFile.set("tp", getInstance().getDy(AttFileScheduleEnum.TP.getPageId(), attFileSchemeDto.getTravelPlanBoId()));
                    newAttFile.set("otp", getInstance().getDy(AttFileScheduleEnum.OTP.getPageId(), attFileSchemeDto.getOvertimePlanBoId()));
                    newAttFile.set("ex", getInstance().getDy(AttFileScheduleEnum.EX.getPageId(), attFileSchemeDto.getExceptionPlanBoId()));
                    newAttFile.set("ad", getInstance().getDy(AttFileScheduleEnum.AD.getPageId(), attFileSchemeDto.getSupplePlanBoId()));
                    newAttFile.set("idp", getInstance().getDy(AttFileScheduleEnum.IDP.getPageId(), attFileSchemeDto.getIncAndDecPlanBoId()));
                    newAttFile.set("att", getInstance().getDy(AttFileScheduleEnum.ATT.getPageId(), attFileSchemeDto.getAttendPlanBoId()));
                    newAttFile.set("qt", getInstance().getDy(AttFileScheduleEnum.QT.getPageId(), attFileSchemeDto.getQuotaPlanBoId()));
                }
            }
        } catch (Exception e) {
            // Any failure while building the parameter, calling the extension or setting fields
            // becomes one business exception naming the extension interface; the thrown message
            // does not include the underlying cause.
            throw new KDBizException(
                    ResManager.loadKDString("调用入职协同扩展点{0}失败，无法协同。",
                            "NewAttFileCoordination_0", "wtc-wtp-business",
                            NewAttFileCoordinationExpService.class.getName()));
        }
    }


    public void fillEntryStartDate(DynamicObject newAttFile, TranChangeWrapper tranChangeWrapper) {
        // Takes the start date of the added hrpi_employee record as resolved through core HR; when
        // none is found, the file's startdate is left as it was.
        Map<String, Object> hrPiEmployee = getInstance()
                .getHrPiEntityChg(tranChangeWrapper.getAttendNeedChange(), "hrpi_employee", "0");
        if (WTCCollections.isNotEmpty(hrPiEmployee)) {
            newAttFile.set("startdate", hrPiEmployee.get("startdate"));
        }
    }

    /**
     * 判断员工最晚的考勤档案是否为停止考勤
     * @param tranChangeWrapper 协同槽
     * @param attFileList 考勤档案
     */
    public boolean checkAttFileIfHaveStopAttTag(TranChangeWrapper tranChangeWrapper, List<DynamicObject> attFileList) {
        // Only a null list triggers a query of all the person's files; an empty list passed in is
        // kept and gives false.
        if (attFileList == null) {
            //查询员工所有的考勤档案
            attFileList = queryAttListByPersonId(tranChangeWrapper.getPersonId());
        }
        // Sorts the caller's list in place, newest bsed first, so afterwards index 0 is the latest
        // file; resignRevertCheck depends on that.
        sortAttFileList(attFileList);
        if (WTCCollections.isNotEmpty(attFileList)) {
            //判断员工最近一条考勤档案是否为停止考勤
            return AttStatusEnum.ATT_STOP.getCode()
                .equals(attFileList.get(0).get("atttag.attendstatus"));
        } else {
            return false;
        }
    }

    /**
     * 排序 考勤档案基础信息按照bsed由晚到早排序
     *
     */
    public void sortAttFileList(List<DynamicObject> attFileList) {
        if (WTCCollections.isNotEmpty(attFileList)) {
            // Compares o2 to o1, which gives descending order: a file with a later bsed comes
            // before one with an earlier bsed.
            attFileList.sort((o1, o2) -> o2.getDate("bsed").compareTo(o1.getDate("bsed")));
        }
    }

    /**
     * 恢复离职事务事务前校验
     *
     */
    private String resignRevertCheck(TranChangeWrapper tranChangeWrapper) {
        //查询员工所有的考勤档案
        List<DynamicObject> attFileList = queryAttListByPersonId(
                tranChangeWrapper.getPersonId());
        // A person without any attendance file passes this check, and the method returns null.
        if (WTCCollections.isNotEmpty(attFileList)) {
            //校验员工最近一条考勤档案是否为停止考勤
            if (!checkAttFileIfHaveStopAttTag(tranChangeWrapper, attFileList)) {
                return ResManager.loadKDString("人员最晚的考勤档案未停止考勤，无需执行。",
                        "CoordinationHelper_3", "wtc-wtp-business");
            } else {
                //记录需恢复的考勤档案基础信息boId及结束日期
                tranChangeWrapper.setRevertAttFileBoId(attFileList.get(0).getLong("boid"));
                tranChangeWrapper.setRevertAttFileEndDate(attFileList.get(0).getDate("enddate"));
                // Computes the license-related ids for the latest file, then runs the validation
                // and apply check on the add ids for wtp_attfilebase.
                Map<String, List<Long>> dealRes = AttFileCertService
                        .getUpdateCertDealId(Collections.singletonList(attFileList.get(0)));
                //控制校验
                Map<String, Object> checkRes = CertService
                        .certControl("wtp", "wtp_attfilebase",
                                dealRes.get("add"), CertControlType.VALIDATORANDAPPLYCHECK);
                Map<String, String> msg = (Map<String, String>) checkRes.get("msg");
                //校验不通过
                if ("FORBIDDEN".equals(msg.get("infoType")) || msg.get("showMessage").equals(
                        "true")) {
                    return msg.get("message");
                }
            }
        }
        return null;
    }

    /**
     * 创建任务前校验
     *
     */
    public String createCheck(DynamicObject logDynamicObject, TranChangeWrapper tranChangeWrapper) {
        // Checks run in order, and the first message returned ends them: entry revocation (action
        // 1210) passes with no checks, resign revocation (action 1110) runs only
        // resignRevertCheck, and every other action must then have an org.
        long msgActionId = WTCDynamicObjectUtils.getBaseDataId(logDynamicObject, "msgaction");
        //入职事件撤销
        if (msgActionId == 1210L) {
            return null;
        }
        //恢复离职撤销事件前置校验
        if(msgActionId == 1110L) {
            return resignRevertCheck(tranChangeWrapper);
        }

        // A null or zero org means createExecute could not map a business unit, which gives the
        // cannot-map-org message.
        if (logDynamicObject.get("org") == null || logDynamicObject.getLong("org") == 0L) {
            return CoordinationKDString.cannotMapOrgId();
        }
        //人员变动消息和离职消息协同规则配置仅为启用事务与否
        if (!checkIfPersonChange(tranChangeWrapper.getMsgSubNo()) && !checkIfResign(
            tranChangeWrapper.getMsgSubNo())) {
            //查询协同规则
            DynamicObject confDy = CoordinationConfServiceImpl.getInstance()
                    .queryCoordinationConfByMsgSubNoAndOrg(
                logDynamicObject.getString("msgSubNo"), logDynamicObject.getLong("org"));
            // Except for person-change and resign messages, a rule for the subscription code and
            // org must exist; its id is stored as configId in the wrapper, which createExecute
            // then serializes into the log.
            if (confDy == null) {
                return CoordinationKDString.cannotFindRuleConf();
            }
            //设置规则id
            tranChangeWrapper.setConfigId(confDy.getLong("id"));
        }
        return null;
    }

    /**
     * 保存日志
     *
     * @param logDynamicObject 日志
     * @param checkMsg         结果提示
     */
    public void saveLog(DynamicObject logDynamicObject, String checkMsg) {
        // Three cases: "success" clears the failure cause and marks SUCCESS; any other non-empty
        // text marks FAIL and stores the text as the cause; an empty or null text changes no
        // status field and only saves.
        if ("success".equals(checkMsg)) {
            //成功无失败原因
            logDynamicObject.set("taskcreatefailcause", "");
            logDynamicObject.set("taskcreatestatus", TaskCreateStatusEnum.SUCCESS.getCode());
        } else if (!StringUtil.isEmpty(checkMsg)) {
            //失败记录失败原因
            logDynamicObject.set("taskcreatefailcause", checkMsg);
            logDynamicObject.set("taskcreatestatus", TaskCreateStatusEnum.FAIL.getCode());
            String failCause = logDynamicObject.getString("taskcreatefailcause");
            // Causes longer than 500 characters are cut to their first 500, so a 620-character
            // message keeps characters 0 to 499.
            if (WTCStringUtils.isNotEmpty(failCause) && failCause.length() > 500) {
                failCause = failCause.substring(0, 500);
                logDynamicObject.set("taskcreatefailcause", failCause);
            }
        }
        // Saved through the wtis_coordinationlog helper in all three cases.
        hrBaseServiceHelper.saveOne(logDynamicObject);
    }

    /**
     * 执行
     *
     */
    public String createExecute(DynamicObject logDynamicObject, boolean ifManual) {
        // The lock key is the message-center id; when msgcenterbo_id reads zero, the msgcenterbo
        // field is tried instead.
        Long msgCenterBoId = logDynamicObject.getLong("msgcenterbo_id");
        if (msgCenterBoId.equals(0L)){
            msgCenterBoId = logDynamicObject.getLong("msgcenterbo");
        }
        // The lock serializes processing of one message. The wait is 300 * 1000 = 300000 ms, five
        // minutes, after which the call fails with the timeout exception; try-with-resources
        // closes the lock on every exit.
        try (DLock lock = DLock.create(String.valueOf(msgCenterBoId))) {
            if(!(lock.tryLock(300 * 1000))) {
                throw new KDBizException(TRY_LOG_TIME_OUT);
            }
            LOG.info("Coordination Log number {} executing.", logDynamicObject.getString("number"));
            //消息上下文
            TranChangeWrapper tranChangeWrapper;
            String contextObjStr = logDynamicObject.getString("contextobject");
            // An empty contextobject starts a fresh wrapper, while a stored one is reused, so
            // rerunning a log keeps what an earlier run resolved.
            if (StringUtil.isEmpty(contextObjStr)) {
                tranChangeWrapper = new TranChangeWrapper();
            } else {
                tranChangeWrapper = SerializationUtils.fromJsonString(contextObjStr,
                    TranChangeWrapper.class);
            }
            // The action id and log number are refreshed from the log on every run, even for a
            // restored context.
            tranChangeWrapper.setMsgActionId(WTCDynamicObjectUtils.getBaseDataId(logDynamicObject,"msgaction"));
            tranChangeWrapper.setLogNo(logDynamicObject.getString("number"));
            // Automatically triggered revocation events stop here with null and no log update;
            // only a manual run processes them.
            if (!ifManual && checkIfRetreatEvent(tranChangeWrapper)) {
                return null;
            }
            // A log whose task was already created successfully is not processed again; the
            // returned message names the log number.
            if (TaskCreateStatusEnum.SUCCESS.getCode()
                .equals(logDynamicObject.get("taskcreatestatus"))) {
                return ResManager.loadKDString("该消息已存在协作任务，无法重复创建。", "CoordinationDefaultFactory_2", "wtc-wtis-business",
                        logDynamicObject.getString("number"));
            }
            // Context is resolved only while the log has no org. Once an org is stored, a rerun
            // skips core HR and uses the restored wrapper as it is.
            if (logDynamicObject.get("org") == null || logDynamicObject.getLong("org") == 0L) {
                // msgcontent is a Base64-serialized map whose recordId identifies the core HR
                // change record; it must be non-null and non-zero.
                Map<String, Long> result = (Map<String, Long>) SerializationUtils.deSerializeFromBase64(
                    logDynamicObject.getString("msgcontent"));
                Long recordId = result.get("recordId");
                if (recordId == null || recordId.equals(0L)) {
                    throw new KDBizException(ResManager.loadKDString("核心人力的事务变动ID为空或者为0，导致事务无法执行",
                            "MessageAccessor_0", "wtc-wtp-business"));
                }
                // Fetches the change details; its data map holds both the change list and
                // effectTime in epoch milliseconds, which is read further down.
                Map<String, Map<String, Object>> changeAll = (Map<String, Map<String, Object>>)WTCServiceHelper.invokeHRService("hpfs",
                        "IHPFSPersonChgService", "getChgInfoDetailByRecordId", new Object[]{recordId});
                //转换核心人力返回的变动内容
                Map<String, Map<String, List<Map<String, Object>>>> changeContent = getInstance().getChangeContentByAll(changeAll);
                //获取事务关注的实体
                List<Map<String, Object>> attendNeedChange = getInstance().getAttendNeedChange(changeContent);
                tranChangeWrapper.setAttendNeedChange(attendNeedChange);
                // The person is resolved from the first hrpi_person change of any mode; its
                // personindexid and boid become the wrapper's person fields.
                Map<String, Object> hrPiPerson = getInstance().getHrPiEntityChg(attendNeedChange, "hrpi_person", null);
                tranChangeWrapper.setHrPiPerson(hrPiPerson);
                tranChangeWrapper.setPersonIndexId((Long) hrPiPerson.get("personindexid"));
                tranChangeWrapper.setPersonId((Long) hrPiPerson.get("boid"));
                Date effectTime = new Date((Long) changeAll.get("data").get("effectTime"));
                tranChangeWrapper.setEffectTime(effectTime);
                String msgSubNo = logDynamicObject.getString("msgsubno");
                tranChangeWrapper.setMsgSubNo(msgSubNo);
                //当前考勤档案
                DynamicObject currentAttFile = null;
                //入职消息无需查询当前档案
                if (!checkIfEntry(msgSubNo)) {
                    // Entry messages skip the current-file lookup. For other messages, a missing
                    // or ambiguous file records the reason, saves the log as FAIL and returns that
                    // reason.
                    currentAttFile = initCurrentAttFile(tranChangeWrapper);
                    //日期下未找到相应的档案
                    if (currentAttFile == null) {
                        // initCurrentAttFile may already have set the more-than-one-file message;
                        // the generic not-found text is used only when no reason is set.
                        if (WTCStringUtils.isEmpty(tranChangeWrapper.getCreateErrMsg())){
                            tranChangeWrapper.setCreateErrMsg(
                                    ResManager.loadKDString("未找到相应的考勤档案，无需执行。",
                                            "CoordinationDefaultFactory_1", "wtc-wtp-business"));
                        }
                        saveLog(logDynamicObject, tranChangeWrapper.getCreateErrMsg());
                        return tranChangeWrapper.getCreateErrMsg();
                    }
                }
                List<Map<String, Object>> newEmpPosOrgRelChgList = null;
                //撤销事件不需要获取任职经历
                if (!checkIfRetreatEvent(tranChangeWrapper)) {
                    newEmpPosOrgRelChgList = getInstance().getNewEmpPosOrgRelList(tranChangeWrapper.getAttendNeedChange());
                    if (WTCCollections.isNotEmpty(newEmpPosOrgRelChgList)) {

                        Map<String, Object> newEmpPosOrgChgRel = newEmpPosOrgRelChgList.get(0);
                        // idafter is the new relation's id; it is stored before the lookup, so it
                        // stays set even if core HR returns no current version.
                        Long newEmpPosOrgRelId = (Long) newEmpPosOrgChgRel.get("idafter");
                        tranChangeWrapper.setNewEmpPosOrgRelId(newEmpPosOrgRelId);
                        List<Map<String, Object>> newEmpPosOrgRelList = getInstance().invokeHRMPService(
                            "hrpi_empposorgrel", newEmpPosOrgRelId);
                        if (WTCCollections.isNotEmpty(newEmpPosOrgRelList)) {
                            List<Map<String, Object>> newEmpPosOrgRelCurrentList = newEmpPosOrgRelList.stream()
                                    .filter(hr -> (Boolean) hr.get("iscurrentversion"))
                                    .collect(Collectors.toList());
                            if (WTCCollections.isNotEmpty(newEmpPosOrgRelCurrentList)) {
                                // More than one current version of the relation aborts with a
                                // business exception.
                                if (newEmpPosOrgRelCurrentList.size() > 1) {
                                    throw new KDBizException(
                                            ResManager.loadKDString("根据boId = {0} 查询核心人力{1}实体返回多条数据，数据错误，协同失败。",
                                                    "CoordinationHelper_2", "wtc-wtp-business",
                                                    newEmpPosOrgRelId, "hrpi_empposorgrel"));
                                }

                                Map<String, Object> newEmpPosOrgRel = newEmpPosOrgRelCurrentList.get(0);
                                tranChangeWrapper.setNewEmpPosOrgRel(newEmpPosOrgRel);
                                // An unmapped org is stored as 0 in the wrapper but as null in the
                                // log, and createCheck then rejects the log for its missing org.
                                Long orgId = getInstance().getOrgIdByEmpPosOrgRel(newEmpPosOrgRel);
                                tranChangeWrapper.setNewOrgId(orgId == null ? 0L : orgId);
                                logDynamicObject.set("org", orgId);
                            }
                        }
                    } else if (currentAttFile != null){
                        //无新增任职经历时，以当前档案的行政组织确定事务归属组织
                        initOrgIdByCurrentFile(currentAttFile, tranChangeWrapper, logDynamicObject);
                    }
                } else if (currentAttFile != null) {
                    // With no current file loaded on this path, no org is derived.
                    initOrgIdByCurrentFile(currentAttFile, tranChangeWrapper, logDynamicObject);
                }
            }
            //创建任务前校验
            String checkMsg = getInstance().createCheck(logDynamicObject, tranChangeWrapper);
            // The wrapper is serialized into contextobject before any save, so both the success
            // and the failure path persist the resolved context for callCoordination to replay.
            logDynamicObject.set("contextobject", SerializationUtils.toJsonString(tranChangeWrapper));
            if (StringUtil.isEmpty(checkMsg)) {
                //日志保存
                saveLog(logDynamicObject, tranChangeWrapper.getCreateErrMsg());
                //创建任务
                CoordinationTaskResponse coordinationTaskResponse = CoordinationTask.getInstance().createTask(logDynamicObject, ifManual);
                saveLog(logDynamicObject, "success");
                CoordinationTask.getInstance().execute(coordinationTaskResponse, logDynamicObject);
            } else {
                // A failed check becomes the wrapper's creation error and is saved as the FAIL
                // cause.
                tranChangeWrapper.setCreateErrMsg(checkMsg);
                saveLog(logDynamicObject, tranChangeWrapper.getCreateErrMsg());
            }
            // Returns the wrapper's creation error; the success path itself sets none.
            return tranChangeWrapper.getCreateErrMsg();
        }
    }

    /**
     * 从当前档案中获取组织
     *
     */
    private void initOrgIdByCurrentFile(DynamicObject currentAttFile,
            TranChangeWrapper tranChangeWrapper, DynamicObject logDynamicObject) {
        // Uses the current file's admin org through the same single-result strategy lookup; a
        // missing unit gives 0 in the wrapper and null in the log.
        Long orgId = getInstance().getOrgIdByEmpPosOrgRel(Long.valueOf(currentAttFile.getLong("adminorg_id")));
        tranChangeWrapper.setNewOrgId(orgId == null ? 0L : orgId);
        logDynamicObject.set("org", orgId);
    }

    /**
     * 变动类型判断
     *
     */
    private boolean checkIfRetreatEvent(TranChangeWrapper tranChangeWrapper) {
        // Either revocation action counts; callers use this to skip automatic runs, to skip the
        // position-relation lookup and to widen the current-file search.
        if (checkIfResignRetreatEvent(tranChangeWrapper)
                || checkIfEntryRetreatEvent(tranChangeWrapper)) {
            return true;
        }
        return false;
    }

    /**
     * 判断恢复离职撤销事件是否
     *
     */
    private boolean checkIfResignRetreatEvent(TranChangeWrapper tranChangeWrapper) {
        if (tranChangeWrapper.getMsgActionId() == 1110L) {
            return true;
        }
        return false;
    }

    /**
     * 判断入职撤销事件是否
     *
     */
    private boolean checkIfEntryRetreatEvent(TranChangeWrapper tranChangeWrapper) {
        if (tranChangeWrapper.getMsgActionId() == 1210L) {
            return true;
        }
        return false;
    }

    /**
     * 初始化当前档案
     *
     */
    public DynamicObject initCurrentAttFile(TranChangeWrapper tranChangeWrapper) {
        // Normal events look for files valid on the effective date.
        Date queryDate = tranChangeWrapper.getEffectTime();
        //若单据为恢复离职撤销或者入职撤销，查询当前日期下的档案易出现为空的情况
        if (checkIfRetreatEvent(tranChangeWrapper)) {
            // Revocation events pass a null date, so the query is not limited to the effective
            // day.
            queryDate = null;
        }
        List<DynamicObject> attFileList = getInstance()
            .queryAttListByPersonIdAndDay(tranChangeWrapper.getPersonId(), queryDate);
        DynamicObject currentAttFile = null;
        if (WTCCollections.isNotEmpty(attFileList)) {
            //入职撤销和恢复离职撤销无需校验当前日期下
            if (checkIfRetreatEvent(tranChangeWrapper)) {
                // For revocations the latest file by bsed is taken, however many files were found.
                sortAttFileList(attFileList);
                currentAttFile = attFileList.get(0);
            } else {
                // Outside revocation exactly one file must match. Two or more record an error with
                // the date formatted as yyyy-MM-dd and return null, and no match also returns
                // null.
                if (attFileList.size() > 1) {
                    String dateStr = WTCDateUtils.date2Str(tranChangeWrapper.getEffectTime(), "yyyy-MM-dd");
                    tranChangeWrapper.setCreateErrMsg(
                            ResManager.loadKDString("该人员在{0}存在两条以上档案，无法协同。",
                                    "CoordinationDefaultFactory_0", "wtc-wtp-business", dateStr));
                } else {
                    currentAttFile = attFileList.get(0);
                }
            }
        }
        return currentAttFile;
    }


    /**
     * 验证：协同组织和订阅消息的唯一性
     *
     * @param dy dynamicObject
     * @return String
     */
    public String orgAndMsgSubscriberUniqueValidate(DynamicObject dy) {
        // Looks for another enabled configuration with the same org and subscriber; excluding the
        // record's own primary key lets an existing configuration be saved again unchanged.
        QFilter qFilter = new QFilter("org", "=", dy.getLong("org.id"));
        qFilter.and(new QFilter("msgsubscriber", "=", dy.getLong("msgsubscriber.id")));
        qFilter.and(new QFilter("id", "!=", dy.getPkValue()));
        qFilter.and(new QFilter("enable", "=", "1"));
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_coordinationconf");
        boolean exists = helper.isExists(qFilter);
        // Any match is a duplicate and returns the message; null means the pair is unique among
        // the enabled records.
        if (exists) {
            return ResManager.loadKDString("不可创建重复的已订阅业务事件。", "CoordinationConfSaveValidator_0", "wtc-wtp-opplugin");
        }
        return null;
    }

}
