/*
 * Validates new attendance files row by row and builds the parameters used to check work-schedule
 * boundaries between a person's files. checkAddAttFile first makes batch queries: organization
 * versions, each person's current files, stored file ids and employment relations. It then runs
 * every check against these in-memory maps, so a per-row loop makes no further queries. Errors are
 * collected in a map keyed by the row index as a string, through addResultMsg.
 * getWsOverlapQueryParam selects the current files and schedules that touch the file being
 * checked. addParam and addQueryParam then turn each schedule boundary into a two-day query
 * window.
 */
package kd.wtc.wtp.business.attfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HAOSMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.common.constants.AttFileConstants;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.file.FileSaveDto;

/**
 * 提供新增档案业务，所需要校验数据、查询数据的实现
 */
public class AttFileCheckService implements AttFileConstants {
    /**
     * Returns the instance held by the application context rather than constructing one, so every
     * caller gets whatever bean the container provides.
     */
    public static AttFileCheckService getInstance() {
        return WTCAppContextHelper.getBean(AttFileCheckService.class);
    }

    /**
     * @param depempToFileCoreDataMap 组织人信息id与档案核心数据信息映射
     * @param attFileList             考勤档案集合
     * @param alertAll                是否开启全新告警
     * @return key为档案行索引，value为校验错误提示
     */
    public Map<String, Set<String>> checkAddAttFile(Map<Long, FileSaveDto> depempToFileCoreDataMap,
                                                    List<DynamicObject> attFileList, boolean alertAll) {
        // An empty input yields the shared immutable empty map, so callers must not add to the
        // result.
        if (CollectionUtils.isEmpty(attFileList)) {
            return Collections.emptyMap();
        }
        // 校验结果集合，key为档案行索引，Set<String>结果为校验错误提示
        Map<String, Set<String>> resultMap = Maps.newHashMapWithExpectedSize(attFileList.size());
        // The organization lookup uses the widest history range, so it returns every version of
        // each organization; checkOrgStartDate later picks the earliest version.
        List<Long> affiliateAdminOrgIdList = attFileList.stream().map(dy -> dy.getLong("affiliateadminorg.id")).collect(Collectors.toList());
        // 查询最小时间与最大时间下的组织映射
        Map<Long, List<Map<String, Object>>> orgMap = HAOSMServiceImpl.getInstance().batchGetOrgInfo(WTCHisServiceHelper.getMinEndDate(), WTCHisServiceHelper.getMaxEndDate(),
                affiliateAdminOrgIdList);
        // 步骤2：查询当前人员最新档案信息，通过人员id分组
        List<Long> employeeIdList = attFileList.stream().filter(dy -> dy.getLong("employee.id") != 0L).map(dy -> dy.getLong("employee.id")).collect(Collectors.toList());
        // Loads only the current files of every person in the batch, with the org and person
        // fields that the duplicate-organization and start-date checks read.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        Set<Long> personSetIds = attFileList.stream().map(dy -> dy.getLong("person.id")).collect(Collectors.toSet());
        attFileQueryParam.setPersonSetIds(personSetIds);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setProperties(new StringBuilder().append(AttFileQueryParam.baseProperties)
                .append(",").append("org,org.id,org.name,org.number,affiliateadminorg,affiliateadminorg.id,affiliateadminorg.number,affiliateadminorg.name,empgroup,empgroup.id,empgroup.number,empgroup.name,dependency,dependency.id,dependency.number,dependency.name,dependencytype,dependencytype.id,dependencytype.number,dependencytype.name,workplace,workplace.id,workplace.number,workplace.name,atttag.id,atttag.number,atttag.name")
                .append(",").append("person.id,person.number,person.name")
                .toString());
        // 同一个人查询多条当前档案数据（可能存在），取开始日期靠后的一条
        Map<Long, DynamicObject> attFileExistMap = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).stream()
                // 开始日期从小到大排序
                .sorted(Comparator.comparing(file -> file.getDate("startdate")))
                // 开始日期大的覆盖小的
                .collect(Collectors.toMap(d -> d.getLong("person.id"), Function.identity(), (a, b) -> b));

        // 编辑态：已存在的档案不做新增校验
        List<Object> fileIdList = attFileList.stream().filter(file -> 0 != file.getLong("id"))
                .map(file -> file.get("id")).collect(Collectors.toList());
        // If any row carries an id that already exists in storage, the whole batch returns empty
        // and no row is validated. For example, with three rows where only one is stored, no
        // messages are produced for the other two either.
        Set<Long> existFileSet = AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id", fileIdList).stream()
                .map(file -> file.getLong("id")).collect(Collectors.toSet());
        if (!CollectionUtils.isEmpty(existFileSet)) {
            return Collections.emptyMap();
        }
        // 获取校验必要数据
        Map<Long, Map<String, Object>> empentrelMap = getCheckEmpenTrelData(employeeIdList);
        // Result keys are the row index as a string, so messages line up with positions in
        // attFileList.
        for (int i = 0; i < attFileList.size(); i++) {
            DynamicObject attFileDy = attFileList.get(i);
            Date startDate = attFileDy.getDate("startdate");
            long affiliateAdminOrgId = attFileDy.getLong("affiliateadminorg.id");
            long employeeId = attFileDy.getLong("employee.id");
            long orgId = attFileDy.getLong("org.id");

            // 是否存在生效档案数据
            DynamicObject personExistFileDy = attFileExistMap.get(attFileDy.getLong("person.id"));
            // This flag selects the terminated-employment message, turns on the
            // duplicate-organization and start-date checks, and adds the confirm marker at the end
            // of the row.
            boolean ifPersonHaveFiles = !HRObjectUtils.isEmpty(personExistFileDy);
            // Rows without an employee get no entry in the result at all.
            if (employeeId != 0L) {
                // When start date or organization is missing, only this message is recorded,
                // because every later check reads both values.
                if (startDate == null || orgId == 0L) {
                    String msg = ResManager.loadKDString("档案数据有误，档案开始日期或者考勤组织为空。", "AttFileCheckService_0", "wtc-wtp-business", new Object[0]);
                    addResultMsg(resultMap, i, msg);
                } else {
                    // 校验1. 校验考勤组织生效日期<档案生效日期
                    String checkOrgStartDateMsg = checkOrgStartDate(affiliateAdminOrgId, startDate, orgMap);
                    // An empty string from checkOrgStartDate means the row passed.
                    if (!"".equals(checkOrgStartDateMsg)) {
                        addResultMsg(resultMap, i, checkOrgStartDateMsg);
                    }
                    // 校验2. 人员用工信息终止状态
                    // 根据当前数据的employeeId去检查对应的labrelstatusprd_stop是否为true
                    Map<String, Object> labrelStatusMap = empentrelMap.get(employeeId);
                    // Terminated employment replaces the stop-status and existing-file checks; the
                    // depemp check below runs in both branches.
                    if (labrelStatusMap != null && Boolean.TRUE.equals(labrelStatusMap.get("labrelstatusprd_stop"))) {
                        // 用工状态终止校验
                        String checkLabRelStatusPrdStop = checkLabRelStatusPrdStop(ifPersonHaveFiles, labrelStatusMap, startDate, alertAll);
                        // A null or empty string from checkLabRelStatusPrdStop means the row
                        // passed.
                        if (HRStringUtils.isNotEmpty(checkLabRelStatusPrdStop)) {
                            addResultMsg(resultMap, i, checkLabRelStatusPrdStop);
                        }
                    } else {
                        // 考勤状态停止校验，不能选择停止考勤的状态
                        if (AttStatusEnum.ATT_STOP.getCode().equals(attFileDy.get("atttag.attendstatus"))) {
                            String msg = ResManager.loadKDString("不允许新增停止考勤的档案。",
                                    "AttFileCheckService_7", "wtc-wtp-business", new Object[0]);
                            addResultMsg(resultMap, i, msg);
                        }
                        if (ifPersonHaveFiles) {
                            // 人存在当前档案，比较档案开始时间必须大于当前档案开始时间
                            Date effectDate = personExistFileDy.getDate("bsed");
                            String effectDateStr = HRDateTimeUtils.format(effectDate, "yyyy-MM-dd");
                            // A current file in the same attendance organization is reported
                            // whether or not alertAll is set.
                            if (orgId == personExistFileDy.getLong("org.id")) {
                                String msg = ResManager.loadKDString("人员在该考勤组织已存在考勤档案。", "AttFileCheckService_1", "wtc-wtp-business", new Object[0]);
                                addResultMsg(resultMap, i, msg);
                            }
                            // Because the test is a negated after, a start date equal to the
                            // current file's bsed also fails. For example, if the current file
                            // takes effect on day 10, only day 11 or later passes.
                            if (alertAll && !startDate.after(effectDate)) {
                                String msg = ResManager.loadKDString("档案开始日期只能晚于{0}。", "AttFileCheckService_2", "wtc-wtp-business", new Object[]{effectDateStr});
                                addResultMsg(resultMap, i, msg);
                            }
                        }
                    }

                    // 校验3. 档案开始时必须大于等于任职开始时间
                    FileSaveDto fileSaveDto = depempToFileCoreDataMap.get(attFileDy.getLong("depemp.id"));
                    // No core data for the row's depemp id means the employment start date can't
                    // be checked.
                    if (fileSaveDto == null) {
                        String msg = ResManager.loadKDString("组织人信息不完整，请重新选择人员或岗位。", "AttFileCheckService_3", "wtc-wtp-business", new Object[0]);
                        addResultMsg(resultMap, i, msg);
                    } else {
                        Date empStartDate = fileSaveDto.getEmpStartDate();
                        String empStartDateStr = HRDateTimeUtils.format(empStartDate, "yyyy-MM-dd");
                        // 开启全新告警时，档案开始时必须大于等于任职开始时间
                        if ((alertAll && startDate.compareTo(empStartDate) < 0)) {
                            String msg = ResManager.loadKDString("档案开始日期不能早于所在行政组织的任职开始日期{0}。",
                                    "AttFileCheckService_4", "wtc-wtp-business", new Object[]{empStartDateStr});
                            addResultMsg(resultMap, i, msg);
                        }
                    }

                    // 全新校验
                    if (ifPersonHaveFiles) {
                        // 需要告警全新告警
                        addResultMsg(resultMap, i, "showNewConfirm");
                    }
                }
            }
        }
        // Any row whose person already has a current file also holds the showNewConfirm marker. An
        // entry may therefore contain only that marker and no error text.
        return resultMap;
    }

    /**
     * 添加单行校验返回错误信息
     *
     * @param resultMap 校验结果集合，key为档案行索引，Set<String>结果为校验错误提示
     * @param i         档案行索引
     * @param msg       返回校验错误提示
     */
    private void addResultMsg(Map<String, Set<String>> resultMap, int i, String msg) {
        // key为数组下标 第几行的数据错误,value为错误信息
        String keyStr = String.valueOf(i);
        // The set is created on the first message for a row. Later messages join the same set, and
        // repeats of a message are stored once.
        Set<String> setErrMsg = resultMap.get(keyStr);
        if (CollectionUtils.isEmpty(setErrMsg)) {
            setErrMsg = Sets.newHashSetWithExpectedSize(16);
            setErrMsg.add(msg);
            resultMap.put(keyStr, setErrMsg);
        } else {
            setErrMsg.add(msg);
        }
    }

    /**
     * 校验档案的用工状态为已终止，若人员存在生效档案，或已经结束用工，则不允许新增档案
     *
     * @param ifPersonHaveFiles 是否存在有效档案
     * @param checkEmp          新增的档案需要校验的员工信息
     * @param startDate         新增的档案生效日期
     * @param alertAll          是否全新告警
     */
    private static String checkLabRelStatusPrdStop(boolean ifPersonHaveFiles, Map<String, Object> checkEmp,
                                                   Date startDate, boolean alertAll) {
        // An existing current file ends the check at once, so the employment end date is not
        // looked at.
        if (ifPersonHaveFiles) {
            return ResManager.loadKDString("该人员已存在档案且用工已终止，不允许新增。", "AttFileCheckService_5", "wtc-wtp-business", new Object[0]);
        }
        // enddate is only present when employment is stopped, which is the only case that reaches
        // here. The comparison is strict, so a file starting on the end date passes.
        if (alertAll && startDate.after((Date) checkEmp.get("enddate"))) {
            return ResManager.loadKDString("档案开始日期不允许晚于该人员的用工结束日期。", "AttFileCheckService_6", "wtc-wtp-business", new Object[0]);
        }
        // null marks a pass here, while checkOrgStartDate uses an empty string.
        return null;
    }

    /*
     * 考勤组织生效日期不能晚于档案生效日期
     */
    private static String checkOrgStartDate(Long affiliateAdminOrgId, Date bsedDate,
                                            Map<Long, List<Map<String, Object>>> orgMap) {
        // Missing id or date is treated as a pass, not as an error.
        if (affiliateAdminOrgId == null || bsedDate == null) {
            return "";
        }
        // An empty map or no versions for this organization falls through to the not-exist tip.
        if (!HRMapUtils.isEmpty(orgMap)) {
            List<Map<String, Object>> orgVersionList = orgMap.get(affiliateAdminOrgId);
            if (HRCollUtil.isNotEmpty(orgVersionList)) {
                // Sorts the shared list in place by bsed ascending, so index 0 is the earliest
                // version. For example, versions starting on day 10 and day 3 give day 3.
                orgVersionList.sort(Comparator.comparing(map -> (Date) map.get("bsed")));
                Date orgDate = (Date) orgVersionList.get(0).get("bsed");
                String bsedDateStr = HRDateTimeUtils.format(bsedDate, "yyyy-MM-dd");
                String orgDateStr = HRDateTimeUtils.format(orgDate, "yyyy-MM-dd");
                // before is strict, so a file starting on the organization's first effective date
                // passes.
                if (bsedDate.before(orgDate)) {
                    return AttFileKDString.getAttFileAndOrgBsedDateTips(new Object[] {bsedDateStr, orgDateStr});
                }
                return "";
            }
        }
        return AttFileKDString.getAttFileAndOrgBsedDateNotExistTips();
    }

    /**
     * 查询员工用工信息，标记用工状态是否已终止
     *
     * @return key： 员工ID，map:用工信息字段映射。
     */
    private Map<Long, Map<String, Object>> getCheckEmpenTrelData(List<Long> employeeIdList) {
        // Reads the employment-relation attachment rows for all employees in one call.
        List<Map<String, Object>> empenTrelMapList = HRPIMServiceImpl.getInstance().listBatchEmployeeAttachs(employeeIdList, null, "hrpi_empentrel");
        Map<Long, Map<String, Object>> res = Maps.newHashMapWithExpectedSize(empenTrelMapList.size());
        for (Map<String, Object> empenTrelMap : empenTrelMapList) {
            // Each row yields a fresh map under its employee id, so a later row for the same
            // employee replaces an earlier one.
            long employeeId = (long) empenTrelMap.get("employee");
            Map<String, Object> resMap = Maps.newHashMapWithExpectedSize(2);
            // Defaults to not stopped. The end date is only stored for the stop status id,
            // matching what checkLabRelStatusPrdStop reads.
            resMap.put("labrelstatusprd_stop", Boolean.FALSE);
            if (LABRELSTATUSPRD_STOP_ID.equals(empenTrelMap.get("labrelstatusprd_id"))) {
                resMap.put("labrelstatusprd_stop", Boolean.TRUE);
                resMap.put("enddate", empenTrelMap.get("enddate"));
            }
            res.put(employeeId, resMap);
        }
        return res;
    }

    /**
     * 构造查询前后两份工作安排交接处的查询条件
     *
     * @param personIdSet       人员id 集合
     * @param checkWsMap        查询所需要校验的工作安排
     * @param checkFileMap      查询所需要校验的考勤档案
     * @return 工作安排交接处的查询参数集合
     */
    public List<Map<String, Object>> getWsOverlapQueryParam(Set<Long> personIdSet, Map<Long, DynamicObject> checkWsMap, Map<Long, DynamicObject> checkFileMap) {
        // Loads the current files of the given persons and groups them by person. It then loads
        // the WS schedules of all those files in one batch, keyed by file boid.
        List<Map<String, Object>> queryParam = Lists.newArrayListWithExpectedSize(16);
        AttFileQueryServiceImpl fileQueryInstance = AttFileQueryServiceImpl.getInstance();
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setPersonSetIds(personIdSet);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setProperties(WTCStringUtils.joinStr(AttFileQueryParam.baseProperties, ",", "person.id,person.number,person.name"));
        List<DynamicObject> fileQueryDys = fileQueryInstance.queryAttFiles(attFileQueryParam);
        Map<Long, List<DynamicObject>> fileMapByPersonId = fileQueryDys.stream().collect(Collectors.groupingBy(fileDy -> fileDy.getLong("person.id")));
        // 需要查询工作安排的档案
        Set<Long> fileBoIds = fileQueryDys.stream().map(dynamicObject -> dynamicObject.getLong("boid")).collect(Collectors.toSet());
        Map<Long, List<DynamicObject>> wsMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(fileBoIds, AttFileScheduleEnum.WS, false);
        Date maxEndDate = WTCHisServiceHelper.getMaxEndDate();
        // 匹配所有时间交集的档案数据
        for (Map.Entry<Long, List<DynamicObject>> entryFile : fileMapByPersonId.entrySet()) {
            // 集合中有脏数据
            Long personId = entryFile.getKey();
            // Null or zero person ids are skipped because they can't match a file being checked.
            if (personId == null || personId == 0L) {
                continue;
            }
            // Only persons who have a file under check in checkFileMap are compared.
            DynamicObject checkAttFile = checkFileMap.get(personId);
            if (checkAttFile == null) {
                continue;
            }
            Date checkFileStartDate = checkAttFile.getDate("startdate");
            Date checkFileEndDate = checkAttFile.getDate("enddate");
            List<DynamicObject> fileBoDys = entryFile.getValue();
            // 档案升序排序
            fileBoDys.sort(Comparator.comparing(d -> d.getDate("startdate")));
            for (DynamicObject fileDy : fileBoDys) {
                // Each existing file is widened by one day on both sides, so files that only touch
                // still count. For example, if an existing file ends on day 9 and the checked file
                // starts on day 10, the widened end is day 10, which is not before day 10, so the
                // pair is kept.
                Date fileStartDate = WTCDateUtils.addDays(fileDy.getDate("startdate"), -1);
                Date fileEndDate = WTCDateUtils.addDays(fileDy.getDate("enddate"), 1);
                // 前面扩展了一天的校验 如果本表在左 本表的开始日期小于等于当前表结束日期(有重叠) 如果本表在右 本表的结束时间大于等于当前表的开始时间(有重叠)
                if (fileStartDate.after(checkFileEndDate) || fileEndDate.before(checkFileStartDate)) {
                    continue;
                }
                long checkFileBoId = checkAttFile.getLong("boid");
                // The schedule under check is found by the checked file's boid; without it there
                // is nothing to compare.
                DynamicObject checkWsSch = checkWsMap.get(checkFileBoId);
                if (checkWsSch == null) {
                    continue;
                }
                Date checkWsStartDate = checkWsSch.getDate("bsed");
                Date checkWsEndDate = checkWsSch.getDate("bsled");
                // 前后两边各扩展了一天 有重叠就加入查询参数
                if (fileStartDate.after(checkWsEndDate) || fileEndDate.before(checkWsStartDate)) {
                    continue;
                }
                // 构建查询参数
                addParam(queryParam, wsMap, maxEndDate, fileDy, checkAttFile, checkWsSch);
            }
        }
        return queryParam;
    }

    /**
     * 判断是否需要加入校验
     */
    private void addParam(List<Map<String, Object>> queryParam, Map<Long, List<DynamicObject>> wsMap, Date maxEndDate, DynamicObject fileDy, DynamicObject checkAttFile, DynamicObject checkWsSch) {
        // Reads the checked schedule's dates. The start and end values may later be clamped to the
        // checked file's own dates.
        long checkFileBoId = checkAttFile.getLong("boid");
        long checkWsId = checkWsSch.getLong("ws.id");
        Date checkWsStartDate = checkWsSch.getDate("bsed");
        Date checkWsEndDate = checkWsSch.getDate("bsled");
        Date checkFileDyStartDate = checkAttFile.getDate("startdate");
        Date checkFileDyEndDate = checkAttFile.getDate("enddate");

        long fileBoId = fileDy.getLong("boid");
        List<DynamicObject> wsSchDyList = wsMap.get(fileBoId);
        // An existing file with no schedules adds no parameters.
        if (CollectionUtils.isEmpty(wsSchDyList)) {
            return;
        }
        // Sorting by bsed makes positions i-1 and i+1 the neighbouring schedules in time.
        wsSchDyList.sort(Comparator.comparing(d -> d.getDate("bsed")));
        for (int i = 0; i < wsSchDyList.size(); i++) {
            DynamicObject wsSchDy = wsSchDyList.get(i);
            Date wsStartDate = wsSchDy.getDate("bsed");
            Date wsEndDate = wsSchDy.getDate("bsled");
            long wsId = wsSchDy.getLong("ws.id");
            // Handles a checked start that falls strictly after an existing schedule's start and
            // on or before its end. The boundary is clamped to the checked file's start, and the
            // clamped value stays in force for the later iterations.
            if (checkWsStartDate.compareTo(wsStartDate) > 0 && checkWsStartDate.compareTo(wsEndDate) <= 0) {
                if (checkWsStartDate.before(checkFileDyStartDate)) {
                    checkWsStartDate = checkFileDyStartDate;
                }
                addQueryParam(queryParam, checkFileBoId, checkWsId, checkWsStartDate, wsId, true);
            }
            // An end equal to maxEndDate counts as open-ended and gets no end boundary. Otherwise
            // an end within the schedule's start up to, but not including, its end is clamped to
            // the checked file's end and recorded.
            if (checkWsEndDate.compareTo(maxEndDate) < 0 && checkWsEndDate.compareTo(wsStartDate) >= 0 && checkWsEndDate.compareTo(wsEndDate) < 0) {
                if (checkWsEndDate.after(checkFileDyEndDate)) {
                    checkWsEndDate = checkFileDyEndDate;
                }
                addQueryParam(queryParam, checkFileBoId, checkWsId, checkWsEndDate, wsId, false);
            }
            // For a different schedule, aligned boundaries are paired with the neighbour. A shared
            // start is paired with the previous schedule, and a shared end with the next one.
            if (wsId != checkWsId) {
                if (checkWsStartDate.compareTo(wsStartDate) == 0 && i != 0) {
                    DynamicObject lastWsSchDy = wsSchDyList.get(i - 1);
                    long lastWsId = lastWsSchDy.getLong("ws.id");
                    addQueryParam(queryParam, checkFileBoId, checkWsId, checkWsStartDate, lastWsId, true);
                }
                if (checkWsEndDate.compareTo(maxEndDate) < 0 && checkWsEndDate.compareTo(wsEndDate) == 0 && i != wsSchDyList.size() - 1) {
                    DynamicObject nextWsSchDy = wsSchDyList.get(i + 1);
                    long nextWsId = nextWsSchDy.getLong("ws.id");
                    addQueryParam(queryParam, checkFileBoId, checkWsId, checkWsEndDate, nextWsId, false);
                }
            }
        }
    }

    /**
     * Builds a two-day window around the boundary. For a start boundary on day 10, the window runs
     * from day 9 under the existing schedule to day 10 under the checked one. An end boundary on
     * day 10 runs from day 10 under the checked schedule to day 11 under the existing one.
     */
    private void addQueryParam(List<Map<String, Object>> queryParam, long checkFileBoId, long checkWsId, Date wsCheckDate, long wsId, boolean checkStartData) {
        Map<String, Object> queryMap = Maps.newHashMapWithExpectedSize(5);
        if (checkStartData) {
            queryMap.put("bizKey", getStartWsOverlapKey(checkFileBoId, checkWsId));
            queryMap.put("startDate", WTCDateUtils.addDays(wsCheckDate, -1));
            queryMap.put("endDate", wsCheckDate);
            queryMap.put("startDateWorkScheduleId", wsId);
            queryMap.put("endDateWorkScheduleId", checkWsId);
        } else {
            queryMap.put("bizKey", getEndWsOverlapKey(checkFileBoId, checkWsId));
            queryMap.put("startDate", wsCheckDate);
            queryMap.put("endDate", WTCDateUtils.addDays(wsCheckDate, 1));
            queryMap.put("startDateWorkScheduleId", checkWsId);
            queryMap.put("endDateWorkScheduleId", wsId);
        }
        queryParam.add(queryMap);
    }

    /**
     * The start key joins boid and schedule id with an underscore separator.
     */
    public String getStartWsOverlapKey(long checkFileBoId, long checkWsId) {
        return WTCStringUtils.joinStr(String.valueOf(checkFileBoId), "_", String.valueOf(checkWsId));
    }

    /**
     * The end key passes one more separator argument than the start key, so the two keys for the
     * same file and schedule stay distinct.
     */
    public String getEndWsOverlapKey(long checkFileBoId, long checkWsId) {
        return WTCStringUtils.joinStr(String.valueOf(checkFileBoId), "_", String.valueOf(checkWsId), "_");
    }
}
