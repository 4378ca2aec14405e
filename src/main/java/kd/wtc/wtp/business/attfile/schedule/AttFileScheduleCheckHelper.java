/*
 * Runs the validation checks used when schedule-type records of an attendance file are saved, and
 * works out date gaps around those records. Most static checks take one schedule row plus maps
 * that the caller has already loaded, and return a localized error text, or null when the row
 * passes. The page id passed in (or the entity type name) chooses which date fields and schedule
 * kind apply, through AttFileScheduleEnum. The instance methods find uncovered date ranges:
 * checkFileScheduleInterruptDate finds unscheduled days next to each record, and attPeriodCheck
 * throws KDBizException when a file's period assignments reach days that have no generated
 * attendance period entries.
 */
package kd.wtc.wtp.business.attfile.schedule;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.kingdee.bos.qing.util.MapUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attfile.AttFileCheckService;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * 人员档案模块排班公共检查service
 */
public class AttFileScheduleCheckHelper {
    private static final Log LOG = LogFactory.getLog(AttFileScheduleCheckHelper.class);

    /**
     * Looks the instance up as a bean in the application context instead of constructing it, so
     * callers of the instance methods get the managed object.
     */
    public static AttFileScheduleCheckHelper getInstance() {
        return WTCAppContextHelper.getBean(AttFileScheduleCheckHelper.class);
    }


    /**
     * Only shift-schedule (WS) pages are checked; other pages get an empty map. The result comes
     * from the remote IScheduleService.isShiftPeriodOverlap call, keyed by the strings that
     * checkShiftOverLapEntity rebuilds with getStartWsOverlapKey and getEndWsOverlapKey.
     */
    public static Map<String, Boolean> checkShiftOverlap(String pageId,  List<DynamicObject> dataList, List<DynamicObject> attFileDyList) {
        if (pageId.startsWith(AttFileScheduleEnum.WS.getPageId())) {
            // Keyed by person id and by file id. When keys repeat, the merge function keeps the
            // first row, so only one file per person and one schedule row per file go into the
            // overlap query.
            Map<Long, DynamicObject> checkFileMap = attFileDyList.stream().collect(Collectors.toMap(dy -> dy.getLong("person.id"), Function.identity(), (a, b) -> a));
            Set<Long> personSetIds = attFileDyList.stream().map(dy -> dy.getLong("person.id")).collect(Collectors.toSet());
            Map<Long, DynamicObject> checkWsMap = dataList.stream().collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("attfileid.id"), Function.identity(), (a, b) -> a));

            List<Map<String, Object>> wsOverlapQueryParam = AttFileCheckService.getInstance().getWsOverlapQueryParam(personSetIds, checkWsMap, checkFileMap);
            // The service receives a single argument, the list of parameter maps built by
            // AttFileCheckService. The unchecked cast relies on that service returning a
            // String-to-Boolean map.
            return (Map<String, Boolean>) WTCServiceHelper.invokeWtcWtsBizService("IScheduleService", "isShiftPeriodOverlap", new Object[]{wsOverlapQueryParam});
        }
        return Collections.emptyMap();
    }


    /**
     * Only card pages are checked; other pages get an empty map. AttFileHelper.checkCard writes
     * its findings into the map it is given, which is then returned as is.
     */
    public static Map<String, String> checkCard(String pageId, List<DynamicObject> dataList, boolean addNewFlag) {
        if (pageId.startsWith(AttFileScheduleEnum.CARD.getPageId())) {
            Map<String, String> cardCheckErrMap = Maps.newHashMapWithExpectedSize(dataList.size());
            // The map is sized to the row count because it holds the error entries for those rows.
            AttFileHelper.checkCard(dataList, cardCheckErrMap, false,addNewFlag);
            return cardCheckErrMap;
        }
        return Collections.emptyMap();
    }


    /**
     * Reads the map produced by checkShiftOverlap for one schedule row. The start-side overlap is
     * tested before the end side, so at most one tip is returned; null means no overlap or no map.
     */
    public static String checkShiftOverLapEntity(Map<String, Boolean> shiftIfOverlapReturnMap, DynamicObject scheduleDy) {
        if (WTCMaps.isNotEmpty(shiftIfOverlapReturnMap)) {
            AttFileCheckService attFileCheckService = AttFileCheckService.getInstance();

            long fileBoId = scheduleDy.getLong("attfileid.id");
            long wsId = scheduleDy.getLong("ws.id");
            // A missing key and a false value are treated the same, so only an explicit true
            // triggers the tip.
            Boolean startBoolean = shiftIfOverlapReturnMap.get(attFileCheckService.getStartWsOverlapKey(fileBoId, wsId));
            if (startBoolean != null && startBoolean) {
                Date startDate = scheduleDy.getDate("bsed");
                Date fileDate = scheduleDy.getDate("attfileid.startdate");
                // The start is clamped to the file start before the tip is built. Example: bsed is
                // day 10 and the file starts on day 12, so the tip names day 11 and day 12, the
                // two days at the file boundary.
                if (startDate.before(fileDate)) {
                    startDate = fileDate;
                }
                Date beforeStartDate = HRDateTimeUtils.addDay(startDate, -1L);
                return AttFileKDString.getShiftPeriodOverlapTips(HRDateTimeUtils.format(beforeStartDate, "yyyy-MM-dd"), HRDateTimeUtils.format(startDate, "yyyy-MM-dd"));
            }

            // This is reached only when the start side did not report an overlap.
            Boolean endBoolean = shiftIfOverlapReturnMap.get(attFileCheckService.getEndWsOverlapKey(fileBoId, wsId));
            if (endBoolean != null && endBoolean) {
                Date endDate = scheduleDy.getDate("bsled");
                Date fileDate = scheduleDy.getDate("attfileid.enddate");
                // The end is clamped to the file end in the same way. Example: bsled is day 30 and
                // the file ends on day 25, so the tip names day 25 and day 26.
                if (endDate.after(fileDate)) {
                    endDate = fileDate;
                }
                Date endDateNext = HRDateTimeUtils.addDay(endDate, 1L);
                return AttFileKDString.getShiftPeriodOverlapTips(HRDateTimeUtils.format(endDate, "yyyy-MM-dd"), HRDateTimeUtils.format(endDateNext, "yyyy-MM-dd"));
            }
        }
        return null;
    }


    /**
     * Compares the row's date range with the other rows of the same file in scheduleDyGroupMap.
     * Only rows that are the current version and have busistatus "1" take part, and the first
     * range that overlaps is reported.
     */
    public static String checkDateScope(Map<Long, List<DynamicObject>> scheduleDyGroupMap, DynamicObject scheduleDy, String pageId) {
        long attFileId = scheduleDy.getLong("attfileid.id");
        List<DynamicObject> scheduleDyList = scheduleDyGroupMap.get(attFileId);
        if (CollectionUtils.isEmpty(scheduleDyList)) {
            return null;
        }
        Date beginDate = scheduleDy.getDate(AttFileScheduleEnum.getDateStrByPageId(true, pageId));
        Date endDate = scheduleDy.getDate(AttFileScheduleEnum.getDateStrByPageId(false, pageId));
        boolean isOverlap = false;
        Date overlapStart = null;
        Date overlapEnd = null;
        for (DynamicObject row : scheduleDyList) {
            boolean isCurrVersion = row.getBoolean("iscurrentversion");
            String business = row.getString("busistatus");
            long boId = row.getLong("boid");
            // A row with the same boid is the record being edited, so it is skipped and not
            // compared with itself.
            if (boId == (scheduleDy.getLong("boid"))) {
                continue;
            }
            if (isCurrVersion && "1".equals(business)) {
                Date beginDateRow = row.getDate(AttFileScheduleEnum.getDateStrByPageId(true, pageId));
                Date endDateRow = row.getDate(AttFileScheduleEnum.getDateStrByPageId(false, pageId));
                // The range test is inclusive at both ends. Example: the new range is day 5 to day
                // 10 and the existing range is day 10 to day 20. Since 5 <= 20 and 10 >= 10,
                // sharing a single day already counts as an overlap.
                if (beginDate.compareTo(endDateRow) <= 0 && endDate.compareTo(beginDateRow) >= 0) {
                    isOverlap = true;
                    overlapStart = beginDateRow;
                    overlapEnd = endDateRow;
                    break;
                }
            }
        }
        if (isOverlap) {
            return String.format(ResManager.loadKDString("与已有数据的日期范围“%1$s至%2$s”发生重叠，数据之间不允许重叠，请修正。",
                    "AttFileScheduleValidate_14", "wtc-wtp-opplugin"),
                    HRDateTimeUtils.format(overlapStart, "yyyy-MM-dd"),
                    HRDateTimeUtils.format(overlapEnd, "yyyy-MM-dd"));
        }
        return null;
    }


    /**
     * The begin and end field names depend on the page. An empty end date is treated as open-ended
     * and always passes.
     */
    public static String checkBeginDateAndEndDate(DynamicObject scheduleDy, String pageId) {
        String beginDateStr = AttFileScheduleEnum.getDateStrByPageId(true, pageId);
        String endDateStr = AttFileScheduleEnum.getDateStrByPageId(false, pageId);

        Date endDate = scheduleDy.getDate(endDateStr);
        Date beginDate = scheduleDy.getDate(beginDateStr);
        // Equal dates pass; only an end strictly before the start is rejected.
        if (endDate != null && endDate.before(beginDate)) {
            return ResManager.loadKDString("开始日期不能晚于结束日期。", "AttFileScheduleValidate_1", "wtc-wtp-opplugin");
        }
        return null;
    }


    /**
     * Applies only to the attendance-period page. Here scheduleDyMap is looked up by the period's
     * base-data id, and each value is a period carrying its attperiodentry rows.
     */
    public static String checkPeriod(Map<Long, DynamicObject> scheduleDyMap, DynamicObject scheduleDy, String pageId) {
        AttFileScheduleEnum attFileScheduleEnum = AttFileScheduleEnum.getAttFileScheduleEnumByPageId(pageId);
        if (!AttFileScheduleEnum.PERIOD.equals(attFileScheduleEnum)) {
            return null;
        }

        Date date = scheduleDy.getDate(AttFileScheduleEnum.getDateStrByPageId(true, pageId));
        Long periodId = WTCDynamicObjectUtils.getBaseDataId(scheduleDy, "period");
        // A period id that has no loaded period, including the id returned when no period is set,
        // is reported as a missing period.
        DynamicObject period = scheduleDyMap.get(periodId);
        if (period == null) {
            return ResManager.loadKDString("所选考勤周期不存在，请先去维护考勤周期，或换个考勤周期试试", "AttFileScheduleValidate_6", "wtc-wtp-opplugin");
        }

        DynamicObjectCollection periodEntry = period.getDynamicObjectCollection("attperiodentry");
        if (CollectionUtils.isEmpty(periodEntry)) {
            return ResManager.loadKDString("所选考勤周期没有期间，请先去维护考勤周期，或换个考勤周期试试", "AttFileScheduleValidate_7",
                    "wtc-wtp-opplugin");
        }
        // The entries are sorted by begin date, so the first entry gives the earliest begin and
        // the last entry gives the end date of the latest-starting entry.
        List<DynamicObject> list = periodEntry.stream().sorted(Comparator.comparing(en -> en.getDate("begindate"))).collect(Collectors.toList());

        DynamicObject perioDy = list.get(0);
        Date begindate = perioDy.getDate("begindate");

        DynamicObject lastPerioDy = list.get(list.size() - 1);
        Date lastEnddate = lastPerioDy.getDate("enddate");
        // The start must not fall before the earliest entry. Example: the entries begin on day 10
        // and the start is day 3, so the message reports day 10 and the uncovered span day 3 to
        // day 9.
        if (date.before(begindate)) {
            Date preDate = HRDateTimeUtils.addDay(begindate, -1);
            return String.format(ResManager.loadKDString("所选考勤周期最早的考勤期间开始日期为%1$s，本次输入的开始日期早于%2$s，会导致%3$s至%4$s期间无法出考勤结果，请先去维护考勤周期。",
                    "AttFileScheduleValidate_13", "wtc-wtp-opplugin"),
                    HRDateTimeUtils.format(begindate, "yyyy-MM-dd"),
                    HRDateTimeUtils.format(begindate, "yyyy-MM-dd"),
                    HRDateTimeUtils.format(date, "yyyy-MM-dd"),
                    HRDateTimeUtils.format(preDate, "yyyy-MM-dd"));
        }
        // A start after the last entry's end is rejected as well, so only starts inside the span
        // covered by the entries pass.
        if (date.after(lastEnddate)) {

            return String.format(ResManager.loadKDString("所选考勤周期最晚的考勤期间结束日期为%1$s，本次输入的开始日期晚于该日期，会导致%2$s起无法出考勤结果，请先去维护考勤周期。",
                    "AttFileScheduleValidate_24", "wtc-wtp-opplugin"),
                    HRDateTimeUtils.format(lastEnddate, "yyyy-MM-dd"),
                    HRDateTimeUtils.format(date, "yyyy-MM-dd"));
        }
        return null;
    }


    /**
     * frozeAllInfoMap is keyed by the file boid. A file with no state info, or with either frozen
     * bound empty, passes.
     */
    public static String checkFrozeDate(Map<Long, AttStateInfoBO> frozeAllInfoMap, DynamicObject scheduleDy, String pageId) {
        Date startDate = scheduleDy.getDate(AttFileScheduleEnum.getDateStrByPageId(true, pageId));
        Date endDate = scheduleDy.getDate(AttFileScheduleEnum.getDateStrByPageId(false, pageId));
        Long attFileBoId = scheduleDy.getLong("attfileid.id");
        AttStateInfoBO attStateInfoBO = frozeAllInfoMap.get(attFileBoId);
        if (attStateInfoBO == null) {
            return null;
        }
        Date frozenStartDate = attStateInfoBO.getFrozenStartDate();
        Date frozenEndDate = attStateInfoBO.getFronzenEnDate();

        if (frozenStartDate == null || frozenEndDate == null) {
            return null;
        }
        // The frozen range and the row's range are compared inclusively, so touching the frozen
        // range on one day is enough to reject the edit.
        if (frozenStartDate.compareTo(endDate) <= 0 && frozenEndDate.compareTo(startDate) >= 0) {
            return String.format(ResManager.loadKDString("已冻结的日期范围内不允许编辑档案信息，已冻结范围：%1$s至%2$S。",
                    "AttFileScheduleValidate_12", "wtc-wtp-opplugin"),
                    HRDateTimeUtils.format(frozenStartDate, "yyyy-MM-dd"),
                    HRDateTimeUtils.format(frozenEndDate, "yyyy-MM-dd"));
        }

        return null;
    }


    /**
     * Passes when no locked-to date is stored for the file or the row has no start date. Otherwise
     * the start must be strictly after the locked-to date, so a start equal to it is rejected.
     */
    public static String checkStorageToDateNoTime(Map<Long, Date> storageMap, DynamicObject scheduleDy, String pageId) {
        Long attFileBoId = scheduleDy.getLong("attfileid.id");
        Date date = scheduleDy.getDate(AttFileScheduleEnum.getDateStrByPageId(true, pageId));
        Date sealToDate = storageMap.get(attFileBoId);
        if (sealToDate != null && date != null) {
            if (date.after(sealToDate)) {
                return null;
            }
            return ResManager.loadKDString("开始日期只能晚于该人员的已锁定至{0}。", "AttFileScheduleValidate_4", "wtc-wtp-opplugin",
                    HRDateTimeUtils.format(sealToDate, "yyyy-MM-dd"));
        }
        return null;
    }


    /**
     * Handles edits of an existing record against the file's locked-to date; scheduleDyMap holds
     * the stored rows keyed by id. The stored dates decide which of three rules applies, and the
     * new values are then checked against that rule.
     */
    public static String checkStorageToDate(Map<Long, DynamicObject> scheduleDyMap, Map<Long, Date> storageMap, DynamicObject scheduleDy, String pageId) {
        Long attFileBoId = scheduleDy.getLong("attfileid.id");
        Date sealToDate = storageMap.get(attFileBoId);
        if (sealToDate == null) {
            return null;
        }
        String oldStartDateStr = AttFileScheduleEnum.getDateStrByPageId(true, pageId);
        String oldEndDateStr = AttFileScheduleEnum.getDateStrByPageId(false, pageId);
        // requireNonNull makes an unknown page id fail here, before any schedule key is read.
        String key = Objects.requireNonNull(AttFileScheduleEnum.getAttFileScheduleEnumByPageId(pageId)).getKey();
        DynamicObject oldDy = scheduleDyMap.get(scheduleDy.getLong("id"));
        Date oldStartDate = null;
        Date oldEndDate = null;
        Object oldScheduleKey = null;
        // Without a stored row, the record is treated as new: the old dates stay null, so the
        // first rule below applies.
        if (oldDy != null) {
            oldStartDate = oldDy.getDate(oldStartDateStr);
            oldEndDate = oldDy.getDate(oldEndDateStr);
            oldScheduleKey = oldDy.getLong(key + ".id");
        }

        // Rule for a new record, or a stored record that starts after the locked-to date: the new
        // start must be later than that date. Example: locked to day 10, so a start on day 10 is
        // rejected and a start on day 11 passes.
        if (oldStartDate == null || oldEndDate == null || oldStartDate.compareTo(sealToDate) > 0) {
            Date startDate = scheduleDy.getDate(AttFileScheduleEnum.getDateStrByPageId(true, pageId));
            if (startDate.compareTo(sealToDate) <= 0) {
                return ResManager.loadKDString("开始日期只能晚于所选人员的已锁定至{0}。", "AttFileScheduleValidate_23",
                        "wtc-wtp-opplugin", HRDateTimeUtils.format(sealToDate, "yyyy-MM-dd"));
            }
            return null;
        }

        // The stored record ends before the locked-to date, so it lies wholly in the locked part
        // and cannot be edited at all.
        if (oldEndDate.compareTo(sealToDate) < 0) {
            return ResManager.loadKDString("人员已锁定至{0}，不允许编辑档案信息。", "AttFileScheduleValidate_21", "wtc-wtp-opplugin", HRDateTimeUtils.format(sealToDate, "yyyy-MM-dd"));
        }


        // The stored record spans the locked-to date. Its start and schedule reference must stay
        // unchanged, and an end, if given, must not move before the locked-to date; an empty end
        // is allowed.
        if (oldStartDate.compareTo(sealToDate) <= 0 && oldEndDate.compareTo(sealToDate) >= 0) {
            Date endDate = scheduleDy.getDate(oldEndDateStr);
            Date startDate = scheduleDy.getDate(oldStartDateStr);
            Object scheduleKey = scheduleDy.get(key);
            // The new value may be a loaded object or a bare id. It is reduced to its primary key
            // so that it can be compared with the stored id read from key + ".id".
            scheduleKey = scheduleKey instanceof DynamicObject ? ((DynamicObject) scheduleKey).getPkValue() : scheduleKey;
            if (oldStartDate.compareTo(startDate) != 0 || !HRObjectUtils.equals(oldScheduleKey, scheduleKey) || (endDate != null && endDate.compareTo(sealToDate) < 0)) {
                return ResManager.loadKDString("人员已锁定至{0}，仅允许编辑结束日期、描述，且结束日期不允许早于已锁定至。", "AttFileScheduleValidate_22",
                        "wtc-wtp-opplugin", HRDateTimeUtils.format(sealToDate, "yyyy-MM-dd"));
            }
        }


        return null;
    }


    /**
     * The page id comes from the data entity's type name. An empty start date passes; otherwise
     * the start must not be before the file's firstbsed.
     */
    public static String checkStartDate(Map<Long, DynamicObject> attFileDyMap, ExtendedDataEntity dataEntity, OperateOption operateOption) {
        DynamicObject scheduleDy = dataEntity.getDataEntity();
        String pageId = scheduleDy.getDataEntityType().getName();
        Date date = scheduleDy.getDate(AttFileScheduleEnum.getDateStrByPageId(true, pageId));
        Date firstBsed = getFirstBsed(attFileDyMap, WTCDynamicObjectUtils.getBaseDataId(scheduleDy, "attfileid"));
        if (date != null && date.before(firstBsed)) {
            return ResManager.loadKDString("开始日期不能早于该档案的档案开始日期{0}。", "AttFileScheduleValidate_3", "wtc-wtp-opplugin",
                    HRDateTimeUtils.format(firstBsed, "yyyy-MM-dd"));
        }
        return null;
    }


    /**
     * Throws KDBizException, instead of returning a message, when the file id is 0 or the file is
     * not in attFileDyMap, because the check cannot go on without the file.
     */
    private static Date getFirstBsed(Map<Long, DynamicObject> attFileDyMap, long attFileId) {
        String tips = ResManager.loadKDString("未获取到档案最早生效日期",
                "AttFileScheduleValidate_10", "wtc-wtp-opplugin");
        if (attFileId == 0) {
            throw new KDBizException(tips);
        }
        DynamicObject attFileDy = attFileDyMap.get(attFileId);
        if (attFileDy == null) {
            throw new KDBizException(tips);
        }
        return attFileDy.getDate("firstbsed");
    }


    /**
     * checkSelfMap is shared across the rows of one batch. The first row for a file that has no
     * stored records passes and is recorded, and any later row for the same file in the batch gets
     * the "already exists" message.
     */
    public static String checkHaveBeenSet(Map<Long, List<DynamicObject>> scheduleDyGroupMap, DynamicObject scheduleDy, String pageId, Map<Long, Long> checkSelfMap) {
        long attFileBoId = scheduleDy.getLong("attfileid.id");
        List<DynamicObject> list = scheduleDyGroupMap.get(attFileBoId);
        // A file that already has stored records fails on its first row too, because either
        // condition alone leads to the message.
        if (checkSelfMap.get(attFileBoId) == null && CollectionUtils.isEmpty(list)) {
            checkSelfMap.put(attFileBoId, attFileBoId);
            return null;
        }
        String scheduleName = AttFileScheduleEnum.getScheduleNameByPageId(pageId);
        return ResManager.loadKDString("该人员已存在%s。", "AttFileScheduleValidate_2", "wtc-wtp-opplugin", scheduleName);
    }


    /**
     * Returns false only for a card page whose file has no list at all in scheduleDyGroupMap.
     * Pages of other kinds always return true.
     */
    public static boolean checkCardExists(Map<Long, List<DynamicObject>> scheduleDyGroupMap, DynamicObject scheduleDy) {
        if (scheduleDy.getDynamicObjectType().getName().startsWith(AttFileScheduleEnum.CARD.getPageId())) {
            long attFileId = scheduleDy.getLong("attfileid.id");
            return scheduleDyGroupMap.get(attFileId) != null;
        }
        return true;
    }


    /**
     * Returns, for each given schedule id, the date ranges inside its file's span that no schedule
     * of the same file covers next to it. With discard set, each record instead maps to its own
     * start and end.
     */
    public Map<Long, List<Tuple<Date, Date>>> checkFileScheduleInterruptDate(List<DynamicObject> fileScheduleList, boolean discard) {
        if (CollectionUtils.isEmpty(fileScheduleList)) {
            return Collections.emptyMap();
        }

        Map<Long, List<Tuple<Date, Date>>> returnData = Maps.newHashMapWithExpectedSize(fileScheduleList.size());
        // In discard mode no lookup is done: each id maps to a one-element list holding its own
        // startdate and enddate.
        if (discard) {
            for (DynamicObject dynamicObject : fileScheduleList) {
                List<Tuple<Date, Date>> value = Lists.newArrayListWithExpectedSize(1);
                value.add(new Tuple(dynamicObject.getDate("startdate"), dynamicObject.getDate("enddate")));
                returnData.put(dynamicObject.getLong("id"), value);
            }
            return returnData;
        }
        // The first row stands for the whole list. Its type picks the schedule kind, and a missing
        // file start date on it decides whether file dates are read from the rows or loaded by id.
        Set<Long> fileBoIdSet = fileScheduleList.stream().map(d -> WTCDynamicObjectUtils.getBaseDataId(d, "attfileid")).collect(Collectors.toSet());
        DynamicObject dynamicObject = fileScheduleList.get(0);
        if (dynamicObject == null) {
            return returnData;
        }
        boolean getFileDate = true;
        Map<Long, DynamicObject> fileBoMap = Maps.newHashMapWithExpectedSize(16);
        // When the rows do not carry the file dates, they are loaded once for every file in the
        // list, and fileBoMap then supplies them for the gap edges.
        if (dynamicObject.getDate("attfileid.startdate") == null) {
            fileBoMap = AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id,startdate,enddate", new ArrayList<>(fileBoIdSet)).stream().collect(Collectors.toMap(d -> d.getLong("id"), Function.identity()));
            getFileDate = false;
        }

        AttFileScheduleEnum scheduleEnum = AttFileScheduleEnum.getAttFileScheduleEnumByPageId(dynamicObject.getDataEntityType().getExtendName());
        Set<Long> scheduleIdSet = fileScheduleList.stream().map(d -> d.getLong("id")).collect(Collectors.toSet());
        AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
        attFileScheduleQueryParam.setFileBoIdSet(fileBoIdSet);
        attFileScheduleQueryParam.setProperties("id,startdate,enddate,attfileid");
        // Stored records of the same files are loaded without the incoming ids, so an edited
        // record takes part only with its new values.
        attFileScheduleQueryParam.setqFilter(new QFilter("id", "not in", scheduleIdSet));
        // 查出同档案下的其他排班记录
        List<DynamicObject> existScheduleAllList = kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl.getInstance().queryAttFileScheduleByList(scheduleEnum, attFileScheduleQueryParam);
        List<DynamicObject> allSchList = Lists.newArrayListWithExpectedSize(16);
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(scheduleEnum.getPageId());
        // Stored and incoming rows are both reduced to blank copies holding id, dates and file id,
        // so that both lists are grouped and sorted on the same fields.
        existScheduleAllList.forEach(d -> addOneSchDy(allSchList, hrBaseServiceHelper, d));
        fileScheduleList.forEach(d -> addOneSchDy(allSchList, hrBaseServiceHelper, d));

        Map<Long, List<DynamicObject>> existScheduleMap = allSchList.stream().collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid")));
        for (DynamicObject currentSchedule : fileScheduleList) {
            setScheduleInterruptDate(returnData, getFileDate, fileBoMap, existScheduleMap, currentSchedule);
        }
        return returnData;
    }

    /**
     * Locates the current schedule by id in its file's list, sorted by start date, and collects up
     * to two gaps beside it. Nothing is stored when it has no gaps.
     */
    private void setScheduleInterruptDate(Map<Long, List<Tuple<Date, Date>>> returnData, boolean getFileDate, Map<Long, DynamicObject> fileBoMap, Map<Long, List<DynamicObject>> existScheduleMap, DynamicObject currentSchedule) {
        long fileBoId = WTCDynamicObjectUtils.getBaseDataId(currentSchedule, "attfileid");
        List<DynamicObject> existScheduleList = existScheduleMap.get(fileBoId);
        if (CollectionUtils.isEmpty(existScheduleList)) {
            return;
        }
        // Sorting by start date makes the list neighbours the previous and next schedules used
        // below.
        existScheduleList.sort(Comparator.comparing(d -> d.getDate("startdate")));
        for (int i = 0; i < existScheduleList.size(); i++) {
            DynamicObject existSchedule = existScheduleList.get(i);
            if (currentSchedule.getLong("id") == existSchedule.getLong("id")) {
                List<Tuple<Date, Date>> dateList = Lists.newArrayListWithExpectedSize(2);
                // The first record also measures from the file start, and the last one also
                // measures to the file end. A lone record gets both file-edge gaps and no
                // neighbour gap.
                if (i == 0) {
                    // 前面的无排班区间
                    addFileStartTupleDate(getFileDate, fileBoMap, currentSchedule, fileBoId, dateList);
                    if (i == existScheduleList.size() - 1) {
                        // 后面无排班区间
                        addFileEndTupleDate(getFileDate, fileBoMap, currentSchedule, fileBoId, dateList);
                    }
                    if (i <= existScheduleList.size() - 2) {
                        // 中间无排班区间
                        addNextSchTupleDate(currentSchedule, existScheduleList, i, dateList);
                    }
                } else if (i == existScheduleList.size() - 1) {
                    // 中间无排班区间
                    addLastSchTupleDate(currentSchedule, existScheduleList, i, dateList);
                    // 尾部无排班区间
                    addFileEndTupleDate(getFileDate, fileBoMap, currentSchedule, fileBoId, dateList);
                } else {
                    // 中间无排班区间
                    addLastSchTupleDate(currentSchedule, existScheduleList, i, dateList);
                    // 中间无排班区间
                    addNextSchTupleDate(currentSchedule, existScheduleList, i, dateList);
                }
                if (!CollectionUtils.isEmpty(dateList)) {
                    returnData.put(currentSchedule.getLong("id"), dateList);
                }
            }
        }
    }

    /**
     * Adds the gap between the current end and the next record's start. Example: the current
     * record ends on day 10 and the next starts on day 15, giving day 11 to day 14.
     */
    private void addNextSchTupleDate(DynamicObject currentSchedule, List<DynamicObject> existScheduleList, int i, List<Tuple<Date, Date>> dateList) {
        Date endDate = currentSchedule.getDate("enddate");
        DynamicObject nextDy = existScheduleList.get(i + 1);
        Date nextStartDate = nextDy.getDate("startdate");
        Date checkDate = WTCDateUtils.addDays(endDate, 1);
        // When the next record starts on the day after the current end or earlier, there is no gap
        // and nothing is added.
        if (nextStartDate.after(checkDate)) {
            dateList.add(new Tuple(checkDate, WTCDateUtils.addDays(nextStartDate, -1)));
        }
    }

    /**
     * Adds the gap between the previous record's end and the current start. Example: the previous
     * record ends on day 4 and the current starts on day 8, giving day 5 to day 7.
     */
    private void addLastSchTupleDate(DynamicObject currentSchedule, List<DynamicObject> existScheduleList, int i, List<Tuple<Date, Date>> dateList) {
        Date startDate = currentSchedule.getDate("startdate");
        DynamicObject lastDy = existScheduleList.get(i - 1);
        Date lastEndDate = lastDy.getDate("enddate");
        Date checkDate = WTCDateUtils.addDays(lastEndDate, 1);
        if (startDate.after(checkDate)) {
            dateList.add(new Tuple(checkDate, WTCDateUtils.addDays(startDate, -1)));
        }
    }

    /**
     * The copy is made from the page's own entity type, so it has the same fields as the rows it
     * stands for.
     */
    private void addOneSchDy(List<DynamicObject> allSchList, HRBaseServiceHelper hrBaseServiceHelper, DynamicObject d) {
        DynamicObject emptyCopyDyObj = hrBaseServiceHelper.generateEmptyDynamicObject();
        emptyCopyDyObj.set("id", d.getLong("id"));
        emptyCopyDyObj.set("startdate", d.getDate("startdate"));
        emptyCopyDyObj.set("enddate", d.getDate("enddate"));
        emptyCopyDyObj.set("attfileid", WTCDynamicObjectUtils.getBaseDataId(d, "attfileid"));
        allSchList.add(emptyCopyDyObj);
    }

    /**
     * Adds the span from the file start to the day before the current start, and only when the
     * current record starts after the file start.
     */
    private void addFileStartTupleDate(boolean getFileDate, Map<Long, DynamicObject> fileBoMap, DynamicObject currentSchedule, long fileBoId, List<Tuple<Date, Date>> dateList) {
        Date startDate = currentSchedule.getDate("startdate");
        Date fileStartDate;
        if (getFileDate) {
            fileStartDate = currentSchedule.getDate("attfileid.startdate");
        } else {
            fileStartDate = fileBoMap.get(fileBoId).getDate("startdate");
        }
        if (startDate.after(fileStartDate)) {
            dateList.add(new Tuple(fileStartDate, WTCDateUtils.addDays(startDate, -1)));
        }
    }

    /**
     * Adds the span from the day after the current end to the file end, and only when the file
     * ends after the current record.
     */
    private void addFileEndTupleDate(boolean getFileDate, Map<Long, DynamicObject> fileBoMap, DynamicObject currentSchedule, long fileBoId, List<Tuple<Date, Date>> dateList) {
        Date endDate = currentSchedule.getDate("enddate");
        Date fileEndDate;
        if (getFileDate) {
            fileEndDate = currentSchedule.getDate("attfileid.enddate");
        } else {
            fileEndDate = fileBoMap.get(fileBoId).getDate("enddate");
        }
        if (fileEndDate.after(endDate)) {
            dateList.add(new Tuple(WTCDateUtils.addDays(endDate, 1), fileEndDate));
        }
    }

    /**
     * 检查档案周期分配的日期范围是否都已生成考勤期间
     *
     * @param fileBoIds 档案boId集合
     */
    public void attPeriodCheck(Set<Long> fileBoIds) {
        // 根据传参fileBoIds 查询所有档案上周期分配的生效记录
        if (WTCCollections.isEmpty(fileBoIds)) {
            // 防御处理
            return;
        }
        // The flow is: load the period assignments per file, collect their period ids, load the
        // covered span of each period's entries, compare each assignment with its span, and
        // finally throw one exception that lists every gap found.
        Map<Long, List<DynamicObject>> wtpPeriodScheduleMap = kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl.getInstance()
                .queryAttFileSchedule(fileBoIds, AttFileScheduleEnum.PERIOD, false);
        if (WTCCollections.isEmpty(wtpPeriodScheduleMap)) {
            // 防御处理
            return;
        }
        // 将wtpPeriodScheduleMap 处理为Map<Long, Set<Long>> ->Map<fileboId,Set<periodId>>
        Map<Long, Set<Long>> obtPeriodIdMap = obtPeriodIdMap(wtpPeriodScheduleMap);
        // 从obtPeriodIdMap中拿出所有周期ID periodIdSet
        Set<Long> periodIdSet = Sets.newHashSetWithExpectedSize(16);
        obtPeriodIdMap.values().forEach(periodIdSet::addAll);

        // 根据periodIdSet 批量查询考勤期间，得到map(masterId-> tuple(min开始日期，max结束日期))
        Map<Long, String> periodIdCodeNameMap = Maps.newLinkedHashMapWithExpectedSize(16);
        // <周期id,<最早开始日期,最晚结束日期>>
        Map<Long, kd.wtc.wtbs.common.util.Tuple<Date, Date>> timeIntervalMap = loadTimeIntervalDate(periodIdSet, periodIdCodeNameMap);

        List<String> errMsgList = Lists.newArrayList();
        // When no period entries exist for any of the collected periods, the check stops at once
        // with an exception rather than reporting each file.
        if (WTCCollections.isEmpty(timeIntervalMap)) {
            LOG.warn("根据fileBoIds未查询到考勤期间");
            errMsgList.add("attendance cycle data does not exist ");
            if (WTCCollections.isNotEmpty(errMsgList)) {
                // 没有考勤期间抛出异常
                throw new KDBizException(String.join("\n", errMsgList));
            }
        }

        // 根据以上数据依次遍历每个人员的生效时间，依次扣除各期间日期范围
        Map<Long, Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>>> errMap = new HashMap<>();
        // 校验逻辑
        doCheck(wtpPeriodScheduleMap, timeIntervalMap, obtPeriodIdMap, errMap);
        // With no gaps recorded the method returns normally; otherwise handleErrMap always ends in
        // an exception.
        if (WTCCollections.isEmpty(errMap)) {
            return;
        }
        // 汇总错误信息并抛出异常
        handleErrMap(errMap, periodIdCodeNameMap, errMsgList);
    }

    /**
     * 根据入参获得checkParam数据
     *
     * @param attFileSchDys 档案或周期分配数据
     * @return 需校验的档案boId集合
     */
    public Set<Long> getCheckParam(DynamicObject[] attFileSchDys) {
        // Returns an empty set for a null array. For file-base entities it collects the boid of
        // each file that has a period set; otherwise it collects the file id of each row from the
        // period page.
        Set<Long> boIdSets = Sets.newHashSetWithExpectedSize(16);
        if (attFileSchDys != null) {
            // The type of the first element decides the branch for the whole array.
            String name = attFileSchDys[0].getDataEntityType().getName();
            if ("wtp_attfilebase".equals(name) || "wtp_vafilebase".equals(name)) {
                for (DynamicObject dataEntity : attFileSchDys) {
                    long baseDataId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, "period");
                    if (baseDataId != 0) {
                        boIdSets.add(dataEntity.getLong("boid"));
                    }
                }
                return boIdSets;
            } else {
                for (DynamicObject dataEntity : attFileSchDys) {
                    if (dataEntity.getDataEntityType().getName().startsWith(AttFileScheduleEnum.PERIOD.getPageId())) {
                        boIdSets.add(WTCDynamicObjectUtils.getBaseDataId(dataEntity, "attfileid"));
                    }
                }
                return boIdSets;
            }
        }
        return boIdSets;
    }

    /**
     * Looks up the numbers of the failing files and builds one message per file and period from
     * the first gap recorded for it. All messages are then thrown together, one per line.
     */
    private void handleErrMap(Map<Long, Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>>> errMap,
                              Map<Long, String> periodIdCodeNameMap, List<String> errMsgList) {
        // 1,根据档案boId集合查询档案编码 & 姓名
        Set<Long> errBoIdSets = new HashSet<>(errMap.keySet());
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setSetBoIds(errBoIdSets);
        String selectFiles = WTCStringUtils.joinStr(new String[]{"boid", ",", "number", ",", "name"});
        attFileQueryParam.setProperties(selectFiles);
        List<DynamicObject> attFileBases = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // If file numbers repeat for a boid, the last one wins. A file that is not found gives a
        // null number in its message.
        Map<Long, String> boIdNumberMap = attFileBases.stream().collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy.getString("number"), (a,b)->b));
        // 2，遍历
        for (Map.Entry<Long, Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>>> entry : errMap.entrySet()) {
            Long errBoId = entry.getKey();
            Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>> errPeriodMap = entry.getValue();
            for (Map.Entry<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>> e : errPeriodMap.entrySet()) {
                Long errPeriodId = e.getKey();
                List<kd.wtc.wtbs.common.util.Tuple<Date, Date>> errTupleList = e.getValue();
                if (CollectionUtils.isEmpty(errTupleList)) {
                    continue;
                }
                // Only the first gap of each period is reported, even when fillErrMap recorded
                // two.
                Date startDate = errTupleList.get(0).getKey();
                Date endDate = errTupleList.get(0).getValue();
                String errBoNumber = boIdNumberMap.get(errBoId);
                // {0}：{1}至{2}日期范围内，{3}未生成人员考勤期间，将导致核算报错，请修改。
                String errMgs = getCheckErrMgs(errBoNumber, periodIdCodeNameMap.get(errPeriodId), startDate, endDate);
                errMsgList.add(errMgs);
            }
        }
        // 拼装各错误信息 errMsg
        if (WTCCollections.isNotEmpty(errMsgList)) {
            throw new KDBizException(String.join("\n", errMsgList));
        }
    }

    /**
     * The values fill the placeholders in this order: file number, start, end, then the period
     * name passed as errPeriodId.
     */
    private String getCheckErrMgs(String errBoNumber, String errPeriodId, Date startDate, Date endDate) {

        // {0}：{1}至{2}日期范围内，{3}未生成人员考勤期间，将导致核算报错，请修改。
        String errMsgFmt = ResManager.loadKDString("{0}：{1}至{2}日期范围内，{3}未生成人员考勤期间，将导致核算报错，请修改。",
                "AttFileWorkScheduleService_02", "wtc-wtbd-business");
        String errMsg = MessageFormat.format(errMsgFmt, errBoNumber,
                WTCDateUtils.date2Str(startDate, "yyyy-MM-dd"),
                WTCDateUtils.date2Str(endDate, "yyyy-MM-dd"), errPeriodId);
        return errMsg;
    }

    /**
     * Builds a map from file boid to the set of period ids assigned to it; a null or empty input
     * gives an empty map.
     */
    private Map<Long, Set<Long>> obtPeriodIdMap(Map<Long, List<DynamicObject>> wtpPeriodScheduleMap) {
        Map<Long, Set<Long>> periodIdMap = new HashMap<>();
        if (wtpPeriodScheduleMap == null || wtpPeriodScheduleMap.isEmpty()) {
            return periodIdMap;
        }
        for (Map.Entry<Long, List<DynamicObject>> entry : wtpPeriodScheduleMap.entrySet()) {
            Set<Long> periodIdSet = Sets.newHashSetWithExpectedSize(16);
            for (DynamicObject dy : entry.getValue()) {
                long baseDataId = WTCDynamicObjectUtils.getBaseDataId(dy, "period.id");
                periodIdSet.add(baseDataId);
                periodIdMap.put(entry.getKey(), periodIdSet);
            }
        }
        return periodIdMap;
    }


    /**
     * Loads every attendance period entry of the given periods and returns, per period id, a pair
     * of the first entry's begin date and the last entry's end date. As a side effect it fills
     * periodIdCodeNameMap with each period's name.
     */
    private Map<Long, kd.wtc.wtbs.common.util.Tuple<Date, Date>> loadTimeIntervalDate(Set<Long> periodIdSet, Map<Long, String> periodIdCodeNameMap) {
        // 根据周期集合批量查询考勤期间
        Map<Long, kd.wtc.wtbs.common.util.Tuple<Date, Date>> mapRes = new HashMap<>();
        HRBaseServiceHelper scheduleHelper = new HRBaseServiceHelper("wtp_attperiodentry");
        DynamicObject[] masterList = scheduleHelper.queryOriginalArray("masterid.id , begindate , enddate , masterid.number , masterid.name "
                , new QFilter[]{new QFilter("masterid", QCP.in, periodIdSet)});

        if (masterList == null || masterList.length == 0) {
            return mapRes;
        }
        // 按照masterId 分组
        Map<Long, List<DynamicObject>> periodDyMap = Arrays.stream(masterList).collect(Collectors.groupingBy(d -> WTCDynamicObjectUtils.getBaseDataId(d, "masterid.id")));
        for (Map.Entry<Long, List<DynamicObject>> entries : periodDyMap.entrySet()) {
            // 获得value ,按开始日期 从小到大排序
            List<DynamicObject> value = entries.getValue();
            if (kd.bos.util.CollectionUtils.isNotEmpty(value)) {
                // Sorting by begin date makes index 0 the earliest entry; the end date is taken
                // from the entry with the latest begin date.
                value.sort(Comparator.comparing(d -> d.getDate("begindate")));
                // sort 后 list 中 get(0) 为 min(beginDate) ,get(value.size-1) max(endDate)
                DynamicObject dy0 = value.get(0);
                DynamicObject dyH = value.get(value.size() - 1);
                if (dy0 == null || dyH == null) {
                    continue;
                }
                String name = dy0.getString("masterid.name");
                periodIdCodeNameMap.put(entries.getKey(), name);

                mapRes.put(entries.getKey(), new kd.wtc.wtbs.common.util.Tuple(dy0.getDate("begindate"), dyH.getDate("enddate")));
            }
        }

        return mapRes;
    }


    /**
     * Compares each file's period assignments, sorted by bsed, with the covered span of their
     * period and records uncovered ranges in errMap. Assignments whose period has no loaded
     * entries are skipped.
     */
    private boolean doCheck(Map<Long, List<DynamicObject>> wtpPeriodScheduleMap,
                            Map<Long, kd.wtc.wtbs.common.util.Tuple<Date, Date>> timeIntervalMap,
                            Map<Long, Set<Long>> obtPeriodIdMap,
                            Map<Long, Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>>> errMap) {
        boolean isTrue = true;
        // 遍历wtpPeriodScheduleMap
        for (Map.Entry<Long, List<DynamicObject>> entry : wtpPeriodScheduleMap.entrySet()) {
            Long attFileBaseId = entry.getKey();
            List<DynamicObject> periodList = entry.getValue();
            if (kd.bos.util.CollectionUtils.isEmpty(periodList)) {
                // 仅检查当前档案存在考勤周期的情况
                continue;
            }
            Set<Long> periodSets = timeIntervalMap.keySet();
            // 1,人员的考勤周期集合按开始日期升序
            periodList.sort(Comparator.comparing(d -> d.getDate("bsed")));
            // 区分最后一个期间段和其他期间
            int h = periodList.size() - 1;
            // The last assignment is handled apart from the others: it only has to start inside
            // the span, while each earlier one must lie fully inside it.
            DynamicObject lastDy = periodList.get(h);
            // Copies assignments 0 to h-1, so a file with a single assignment has an empty list
            // here and only the last-assignment check runs.
            List<DynamicObject> newPeriodList = IntStream.range(0, h)
                    .mapToObj(periodList::get).collect(Collectors.toCollection(() -> Lists.newArrayListWithExpectedSize(16)));
            // 当前档案生效区间内所有非最后一个的周期段
            // 验证排除最后一项的非最后一个周期区间
            if (kd.bos.util.CollectionUtils.isNotEmpty(newPeriodList)) {
                for (DynamicObject periodObj : newPeriodList) {
                    Long periodId = WTCDynamicObjectUtils.getBaseDataId(periodObj, "period.id");
                    if (!periodSets.contains(periodId)) {
                        continue;
                    }
                    // The returned flag only lowers isTrue. The error ranges themselves are
                    // written into errMap by checks.
                    if (!checks(attFileBaseId, periodId, periodObj, timeIntervalMap.get(periodId), errMap)) {
                        // 期间字段有问题 false
                        isTrue = false;
                    }
                }
            }
            // 验证最后一个周期的最后一个区间
            Long periodId = WTCDynamicObjectUtils.getBaseDataId(lastDy, "period.id");
            if (!periodSets.contains(periodId)) {
                continue;
            }
            // Same period-id filter as above; a failure records the whole bsed to bsled range of
            // the last assignment.
            if (!checkLastInterval(attFileBaseId, periodId, lastDy, timeIntervalMap.get(periodId), errMap)) {
                isTrue = false;

            }

        }
        return isTrue;
    }

    /**
     * Passes when bsed falls inside the period's span, both ends included; the assignment's end is
     * not compared. Example: span day 1 to day 30 with bsed on day 30 passes, and bsed on day 31
     * records bsed to bsled.
     */
    private boolean checkLastInterval(Long attFileBaseId, Long periodId,
                                      DynamicObject lastDy, kd.wtc.wtbs.common.util.Tuple<Date, Date> dateDateTuple, Map<Long,
            Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>>> errMap) {
        Date periodStart = lastDy.getDate("bsed");
        Date periodEdn = lastDy.getDate("bsled");

        Date intervalStart = dateDateTuple.getKey();
        Date intervalEnd = dateDateTuple.getValue();
        if (periodStart.getTime() >= intervalStart.getTime() && periodStart.getTime() <= intervalEnd.getTime()) {
            return true;
        } else {
            kd.wtc.wtbs.common.util.Tuple<Date, Date> dateTuple = new kd.wtc.wtbs.common.util.Tuple<>(periodStart, periodEdn);
            fillErrMap(attFileBaseId, periodId, dateTuple, errMap);
            return false;
        }
    }

    /**
     * Records the parts of the assignment range bsed to bsled that the span does not cover. It
     * returns true only while errMap holds no entry for any file.
     */
    private boolean checks(Long attFileBaseId, Long periodId,
                           DynamicObject periodObj, kd.wtc.wtbs.common.util.Tuple<Date, Date> dateDateTuple, Map<Long,
            Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>>> errMap) {
        Date periodStart = periodObj.getDate("bsed");
        Date periodEdn = periodObj.getDate("bsled");

        Date intervalStart = dateDateTuple.getKey();
        Date intervalEnd = dateDateTuple.getValue();
        // 情况0，没有交集
        if (intervalEnd.getTime() < periodStart.getTime() || intervalStart.getTime() > periodEdn.getTime()) {
            kd.wtc.wtbs.common.util.Tuple<Date, Date> dateTuple = new kd.wtc.wtbs.common.util.Tuple<>(periodStart, periodEdn);
            fillErrMap(attFileBaseId, periodId, dateTuple, errMap);
            // With no overlap at all, the whole assignment range is recorded as one gap.
            return MapUtils.isEmpty(errMap);
        }
        // 情况1，区间开始不早于分配开始，则分配开始至区间开始前一日未覆盖
        if (intervalStart.getTime() >= periodStart.getTime()) {
            // Example: assignment day 1 to day 20 and span day 5 to day 15, so day 1 to day 4 is
            // recorded. If the span also starts on day 1, the pair is day 1 to day 0 and
            // fillErrMap drops it.
            kd.wtc.wtbs.common.util.Tuple<Date, Date> dateTuple = new kd.wtc.wtbs.common.util.Tuple(periodStart, WTCDateUtils.add(intervalStart, Calendar.DATE, -1));
            fillErrMap(attFileBaseId, periodId, dateTuple, errMap);
        }
        // 情况2，区间结束不晚于分配结束，则区间结束后一日至分配结束未覆盖
        if (intervalEnd.getTime() <= periodEdn.getTime()) {
            // With the same example, day 16 to day 20 is recorded. When the span ends exactly on
            // the assignment end, the reversed pair is dropped in the same way.
            kd.wtc.wtbs.common.util.Tuple<Date, Date> dateTuple = new kd.wtc.wtbs.common.util.Tuple(WTCDateUtils.add(intervalEnd, Calendar.DATE, 1), periodEdn);
            fillErrMap(attFileBaseId, periodId, dateTuple, errMap);
        }
        return MapUtils.isEmpty(errMap);
    }

    /**
     * Adds a range under file id and then period id, creating the inner map and list on first use,
     * so one file and period can collect several ranges.
     */
    private void fillErrMap(Long attFileBaseId, Long periodId, kd.wtc.wtbs.common.util.Tuple<Date, Date> dateTuple,
                            Map<Long, Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>>> errMap) {
        if (Objects.isNull(dateTuple)) {
            return;
        }
        // A range whose start is after its end means nothing is uncovered, so it is not recorded.
        if (Objects.nonNull(dateTuple.getKey()) && Objects.nonNull(dateTuple.getValue())) {
            if (dateTuple.getKey().getTime() > dateTuple.getValue().getTime()) {
                // 区间没有交集
                return;
            }
        }
        if (errMap.containsKey(attFileBaseId)) {
            Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>> periodTupleListMap = errMap.get(attFileBaseId);
            if (periodTupleListMap.containsKey(periodId)) {
                List<kd.wtc.wtbs.common.util.Tuple<Date, Date>> tuples = periodTupleListMap.get(periodId);
                tuples.add(dateTuple);
                periodTupleListMap.put(periodId, tuples);
            } else {
                List<kd.wtc.wtbs.common.util.Tuple<Date, Date>> tuples = Lists.newArrayListWithCapacity(16);
                tuples.add(dateTuple);
                periodTupleListMap.put(periodId, tuples);
            }
        } else {
            Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>> periodTupleListMap = Maps.newHashMapWithExpectedSize(16);
            List<kd.wtc.wtbs.common.util.Tuple<Date, Date>> tuples = Lists.newArrayListWithCapacity(16);
            tuples.add(dateTuple);
            periodTupleListMap.put(periodId, tuples);
            errMap.put(attFileBaseId, periodTupleListMap);
        }
    }

}
