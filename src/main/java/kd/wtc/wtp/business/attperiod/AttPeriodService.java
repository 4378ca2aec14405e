/*
 * Supplies the rules behind the attendance-period form and the lock and unlock flows that mark
 * period entries as quoted. The static helpers check header fields and entry rows, build entry
 * names from prefix, main part, postfix and a zero-padded serial, and step calendars forward by a
 * month or a half month. lockAttPeriod and unLockAttPeriod both fill in missing dates from
 * attendance state info. They then narrow each file's period schedules to the locked or unlocked
 * range and pass them to getSavePeriodDy, which sets quotestatus on the overlapping entries of the
 * loaded periods. Unlocking also calls removeLockedData, which uses getPeriodEntryFileIdMap to
 * restore entries that other files still lock. Both flows write the changed entry history first,
 * then save the periods and snapshot the header history, all inside one transaction.
 */
package kd.wtc.wtp.business.attperiod;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCSnapService;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.constants.attperiod.AttPeriodConstants;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * <p>功能说明：<p/>
 * <p>考勤期间实现类<p/>
 */
public class AttPeriodService implements AttPeriodConstants {

    private static final Log logger = LogFactory.getLog(AttPeriodService.class);

    private static final String LOOPTYPE_MONTH = "A";           // 循环类型: 月
    private static final String LOOPTYPE_HALF_MONTH = "B";      // 循环类型: 半月
    private static final String LOOPTYPE_DAYS = "C";            // 循环类型: 自定义

    /**
     * Helper over the period header entity; getSavePeriodDy loads periods through it, and the lock
     * and unlock flows save the changed headers with it.
     */
    private static final HRBaseServiceHelper ATTPERIODHELPER = new HRBaseServiceHelper("wtp_attperiod");
    /**
     * Helper over the header history entity, passed to WTCSnapService.snapHisSave after each lock
     * or unlock save.
     */
    private static final HRBaseServiceHelper ATTPERIODHISHELPER = new HRBaseServiceHelper("wtp_attperiodhis");
    /**
     *     期间明细保存历史时需要比较是否变更的字段集合
     */
    private static final Set<String> ENTRY_UPDATE_NAMES = Sets.newHashSet("periodname",
            "quotestatus","begindate","enddate","mhsa","ascriptionyear","ascriptionmonth");

    /**
     * Entity name of the entry history that snapEntryHisSaveHis writes changed entry rows to.
     */
    private static final  String WTP_ATTPERIODENTRYHIS="wtp_attperiodentryhis";
    /**
     * Used by validateCodeOrName: 0 to 50 characters, each a letter, a digit or one of the listed
     * symbols; because the bars sit inside the character class, a literal '|' is accepted as well.
     */
    private static final String NUMBER_REGULAR_EXPRESSION ="^[a-z0-9A-Z|@|#|\\$|%|\\^|\\*|\\&|\\[|\\]|\\-|_|\\.]{0,50}$";

    /**
     * 引用状态字段值 "是" 的实际值
     */
    private static final String QUOTE_STATUS_TRUE = "1";
    /**
     * 引用状态字段值 "否" 的实际值
     */
    private static final String QUOTE_STATUS_FALSE = "0";

    /**
     * Schedule fields read later: bsed and bsled bound the schedule range, the attfileid dates
     * bound the file, period.id links to the period header, and attfileid.id groups rows by file.
     */
    private static final String ATT_FILE_ID_QUERY = "id,attfileid,attfileid.id,attfileid.startdate,attfileid.enddate,bsed,bsled,period.id,attfilevid";


    /**
     * 保存/提交前校验期间天数
     *
     * @param args             BeforeDoOperationEventArgs
     * @param operateKey       operateKey
     * @param view             view
     */
    public static void checkPeriodDays(BeforeDoOperationEventArgs args, String operateKey, IFormView view) {
        // Runs only for the save, submit and submit-effect operations; any other operation key
        // returns without checks.
        if ("save".equals(operateKey) || "submiteffect".equals(operateKey) || "submit".equals(operateKey)) {
            DynamicObject dataEntity = view.getModel().getDataEntity();
            long periodDays = dataEntity.getLong("perioddays");
            String loopType = dataEntity.getString("looptype");

            // Only the custom-days loop type C has the 1 to 999 range; other loop types skip this
            // check. Example: type C with 0 or 1000 days shows the error and cancels the
            // operation.
            boolean flag = "C".equals(loopType) && (periodDays < 1 || periodDays > 999);
            if (flag) {
                view.showErrorNotification(ResManager.loadKDString("期间天数请输入1-999的正整数。", "AttPeriodService_0", "wtc-wtp-business", new Object[0]));
                args.setCancel(true);
                return;
            }
            // For type C this is reached only when the days are in range, so a zero here comes
            // from a loop type other than C; it is stored on the model as 1 before the operation
            // proceeds.
            if (periodDays == 0) {
                periodDays = 1;
                view.getModel().setValue("perioddays",periodDays);
            }

        }
    }

    /**
     * 更新期间名称/编码
     *
     * @param dataModel dataModel
     */
    public static void generatePeriodNameOrCode(IDataModel dataModel) {
        // Builds a preview name from the header's naming fields and stores it in namedemo; it is
        // always the first name of a series, because seq 0 is passed.
        DynamicObject data = dataModel.getDataEntity();
        String namePrefix = data.getString("nameprefix");
        String nameMain = data.getString("namemain");
        String namePostfix = data.getString("namepostfix");
        int serialNumber = data.getInt("serialnumber");
        // 优先取实体的创建时间，没有时取当前时间
        AtomicReference<Date> date = new AtomicReference<>(new Date());
        Date dateTemp = data.getDate("createtime");
        if (dateTemp != null) {
            date.set(dateTemp);
        }
        // 处理流水号
        String name = generatePeriodCode(namePrefix, nameMain, namePostfix, serialNumber, 0, nameMainStr -> {
            String nameStr = "";
            // When the name-main value equals the month code "A", the name body is the year and
            // month of the chosen date; any other value gives year, month and day.
            if (LOOPTYPE_MONTH.equals(nameMainStr)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM");
                nameStr = simpleDateFormat.format(date.get());
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                nameStr = simpleDateFormat.format(date.get());
            }
            return nameStr;
        });
        // Example: prefix "P", main "A", an empty postfix and 2 serial digits give "P" plus the
        // yyyyMM text plus "-01".
        dataModel.setValue("namedemo", name);
    }

    /**
     * 生成考勤期间名称/编码
     *
     * @param namePrefix       名称前缀
     * @param nameMain         名称主体
     * @param namePostfix         名称后缀
     * @param serialNumber         名称流水号位数
     * @param seq         序号
     * @param attPeriodNameMain AttPeriodNameMain
     * @return java.lang.String
     */
    public static String generatePeriodCode(String namePrefix, String nameMain, String namePostfix, int serialNumber, int seq, IAttPeriodNameMain attPeriodNameMain) {
        // The callback turns the stored name-main value into the text placed between prefix and
        // postfix, so the caller decides the date format.
        nameMain = attPeriodNameMain.generateNameMain(nameMain);
        // 处理流水
        int number = seq + 1;
        StringBuilder name = new StringBuilder();
        name.append(namePrefix).append(nameMain).append(namePostfix);
        // A serial width of 0 means no serial: the name is prefix, body and postfix with no dash.
        if (serialNumber == 0) {
            // 流水号没有维护值
            return name.toString();
        }
        // The serial is seq + 1. Example: width 2 and seq 4 give number 5, which
        // checkOutSerialNumber keeps as 5; it is then padded to "05", so the name ends in "-05".
        number = checkOutSerialNumber(number, serialNumber);
        name.append('-');
        name.append(generateSerialNumber(serialNumber, number));
        return name.toString();
    }

    /**
     * Caps the serial at 99 for width 2 and at 9 for every other width, and throws a business
     * exception past the cap; for example, width 1 allows at most nine names (seq 0 to 8).
     */
    private static int checkOutSerialNumber(int number, int serialNumber) {
        int maxNum = 9;
        if (serialNumber == 2) {
            maxNum = 99;
        }
        if (number > maxNum) {
            throw new KDBizException(ResManager.loadKDString("超过流水号限制，请重新设置流水号位数", "AttPeriodService_1", "wtc-wtp-business", new Object[0]));
        }
        // For a number from 1 to maxNum this leaves it unchanged: 9 with maxNum 9 gives 9 % 9 = 0
        // and falls back to 9, while 5 stays 5.
        if (number % maxNum == 0) {
            number = maxNum;
        } else {
            number %= maxNum;
        }
        return number;
    }

    /**
     * 生成流水号
     *
     * @param length         流水号长度
     * @param number         流水号实体值
     * @return java.lang.String
     */
    public static String generateSerialNumber(int length, int number) {
        // Width 0 yields an empty serial; generatePeriodCode never gets here with 0, because it
        // returns earlier.
        if (length == 0) {
            return "";
        }
        StringBuilder serialNumber = new StringBuilder();

        // The second loop condition never changes inside the loop, so either length - 1 zeros are
        // written or none. Example: width 2 gives "05" for 5 (5 / 10 = 0 < 1) and "12" for 12 (12
        // / 10 = 1, not < 1).
        for (int i = 0; i < length - 1 && number / 10 < length - 1; ++i) {
            serialNumber.append('0');
        }
        serialNumber.append(number);
        return serialNumber.toString();
    }

    /**
     * 设置期间明细字段非空校验
     *
     * @param view      view
     * @param dataModel dataModel
     */
    public static void setLoopTypeMustInput(IFormView view, IDataModel dataModel) {
        FieldEdit periodDate = (FieldEdit) view.getControl("perioddate");
        FieldEdit firstPeriodDate = (FieldEdit) view.getControl("firstperioddate");
        FieldEdit secondPeriodDate = (FieldEdit) view.getControl("secondperioddate");
        FieldEdit loopBeginDate = (FieldEdit) view.getControl("loopbegindate");
        FieldEdit periodNumber = (FieldEdit) view.getControl("perioddays");

        // The loop type must not be null, since a switch on a null String throws
        // NullPointerException; an unknown code leaves every field's required flag as it was.
        String loopType = dataModel.getDataEntity().getString("looptype");
        switch (loopType) {
            // Each case marks as required exactly the fields that loopTypeRelationCheck checks for
            // that loop type.
            case LOOPTYPE_MONTH:
                periodDate.setMustInput(true);
                firstPeriodDate.setMustInput(false);
                secondPeriodDate.setMustInput(false);
                loopBeginDate.setMustInput(false);
                periodNumber.setMustInput(false);
                break;
            case LOOPTYPE_HALF_MONTH:
                periodDate.setMustInput(false);
                firstPeriodDate.setMustInput(true);
                secondPeriodDate.setMustInput(true);
                loopBeginDate.setMustInput(false);
                periodNumber.setMustInput(false);
                break;
            case LOOPTYPE_DAYS:
                periodDate.setMustInput(false);
                firstPeriodDate.setMustInput(false);
                secondPeriodDate.setMustInput(false);
                loopBeginDate.setMustInput(true);
                periodNumber.setMustInput(true);
                break;
            default:
                break;
        }
    }

    /**
     * 计算总天数
     *
     * @param beginDate       beginDate
     * @param endDate         endDate
     * @return int
     */
    public static int calculateTotalDays(Date beginDate, Date endDate) {
        // The day count comes straight from WTCDateUtils.daysBetween with no adjustment here.
        return WTCDateUtils.daysBetween(beginDate, endDate);
    }

    /**
     * 计算日期是否有冲突
     *
     * @param dynamicObjectCollection collection
     * @return java.lang.String
     */
    public static String calculateDateConflict(DynamicObjectCollection dynamicObjectCollection) {
        // 按开始日期排序后比较相邻期间
        DynamicObjectCollection cloneObjectCollection = (DynamicObjectCollection) dynamicObjectCollection.clone();
        // The sort runs on the clone rather than on the passed collection; every row needs a begin
        // date for the comparator.
        cloneObjectCollection.sort(Comparator.comparing(co -> co.getDate("begindate")));
        List<String> discontionList = new ArrayList<>(10);
        List<String> overlapList = new ArrayList<>(10);
        Calendar calendar = Calendar.getInstance();
        // Compares each row with the one before it in begin-date order, so a collection with fewer
        // than two rows returns null.
        for (int i = 1; i < cloneObjectCollection.size(); i++) {
            Date thisBeginDate = cloneObjectCollection.get(i).getDate("begindate");
            //本行开始日期减1天晚于上一行结束日期为不连续，早于为重叠
            Date lastEndDate = cloneObjectCollection.get(i - 1).getDate("enddate");
            // One day before this row's begin date is the end date the previous row must have for
            // the two rows to touch with no gap and no overlap.
            calendar.setTime(thisBeginDate);
            calendar.add(Calendar.DATE, -1);
            String periodName =cloneObjectCollection.get(i).getString("periodname");
            String lastPeriodName =cloneObjectCollection.get(i - 1).getString("periodname");
            String str = String.format(ResManager.loadKDString("%1$s与%2$s", "AttPeriodService_16", "wtc-wtp-business", new Object[0]), lastPeriodName, periodName);

            // Example: previous end day 10 and this begin day 12 give day 11, which is after day
            // 10, so the pair is discontinuous. Begin day 10 gives day 9, before day 10, so the
            // pair overlaps; begin day 11 matches and adds nothing.
            if (HRDateTimeUtils.dayAfter(calendar.getTime(), lastEndDate)) {
                discontionList.add(str);
            }
            if (HRDateTimeUtils.dayBefore(calendar.getTime(), lastEndDate)) {
                overlapList.add(str);
            }
        }
        //不连续
        if (!CollectionUtils.isEmpty(discontionList)) {
            // Gaps are reported first; when any gap exists, overlaps found in the same pass are
            // not reported in this call.
            String str = String.join(",", discontionList);
            return ResManager.loadKDString("%s的日期不连续，请重新填写。", "AttPeriodService_3", "wtc-wtp-business", new Object[]{str});
        }
        //重叠
        if (!CollectionUtils.isEmpty(overlapList)) {
            String str = String.join(",", overlapList);
            return ResManager.loadKDString("%s的日期重叠，请重新填写。", "AttPeriodService_4", "wtc-wtp-business", new Object[]{str});
        }
        // Null means the rows form one unbroken chain.
        return null;

    }

    /**
     * 校验日期是否存在结束日期早于开始日期
     *
     * @param dynamicObjectCollection collection
     * @return true=不冲突，false=冲突
     */
    public static Boolean validateDate(DynamicObjectCollection dynamicObjectCollection) {
        // Scans every row even after a failure and returns false if any row ends before it begins;
        // equal begin and end dates pass. Each row must have both dates set.
        Boolean result = true;
        for (DynamicObject data : dynamicObjectCollection) {
            Date beginDate = data.getDate("begindate");
            Date endDate = data.getDate("enddate");

            if (endDate.getTime() < beginDate.getTime()) {
                result = false;
            }
        }
        return result;
    }


    /**
     * 校验期间名称/编码是否有重复
     *
     * @param dynamic         期间明细
     * @param perpertyName    期间名称/编码属性名
     * @param map             期间名称/编码分组
     * @return boolean
     */
    public static Boolean validateDuplicateNameOrCode (DynamicObject dynamic, String perpertyName, Map<String, Long> map) {
        // The map is shared across calls for one collection: the first row with a value records
        // its seq, and later rows with the same value return true without replacing it.
        String value = dynamic.getString(perpertyName);
        Long seq = dynamic.getLong("seq");

        if (map.containsKey(value)) {
            return Boolean.TRUE;
        }
        map.put(value, seq);
        return Boolean.FALSE;
    }

    /**
     * 新增分录行之前,需保证基本信息用于生成分录内容的字段不能为空
     *
     * @param view      view
     * @param dataModel dataModel
     * @return boolean
     */
    public static Boolean validateBeforeBatchAdd(IFormView view, IDataModel dataModel) {
        // Checks run in this order: header fields, then serial width, then entry rows; the first
        // stage that fails shows a tip and returns false.
        DynamicObject dynamicObject = dataModel.getDataEntity();
        String loopType = dynamicObject.getString("looptype");
        Boolean tag = Boolean.TRUE;
        List<String> emptyFiles = new ArrayList<>(10);
        if (loopType == null) {
            String fileStr = ResManager.loadKDString("“循环类型”", "AttPeriodService_5", "wtc-wtp-business", new Object[0]);
            emptyFiles.add(fileStr);
            tag = Boolean.FALSE;
        } else {
            String defaultmhsa = dynamicObject.getString("defaultmhsa");
            // Fills emptyFiles with labels of missing loop-type fields; its result is still forced
            // to false afterwards if the default date-ownership rule is missing.
            tag = loopTypeRelationCheck(loopType, emptyFiles, dynamicObject, view);
            if (defaultmhsa == null) {
                String fileStr = ResManager.loadKDString("“默认日期归属规则”", "AttPeriodService_6", "wtc-wtp-business", new Object[0]);
                emptyFiles.add(fileStr);
                tag = Boolean.FALSE;
            }
        }
        if (!tag) {
            // The list can be empty when only the equal-start-days check failed; that check
            // already showed its own tip, so nothing more is shown.
            if (!CollectionUtils.isEmpty(emptyFiles)) {
                view.showTipNotification(ResManager.loadKDString("请先维护基本信息中的%s的值。", "AttPeriodService_7", "wtc-wtp-business", new Object[]{String.join(",", emptyFiles)}));

            }
            return tag;
        }
        // 循环类型不为月，考勤期间的流水号不能为空
        int serialNumber = dynamicObject.getInt("serialnumber");
        // Month loops may leave the serial width at 0; every other loop type must set it.
        if (serialNumber == 0 && !LOOPTYPE_MONTH.equals(loopType)) {
            view.showTipNotification(ResManager.loadKDString("非月循环的考勤周期需要填写流水号位数。", "AttPeriodService_8", "wtc-wtp-business", new Object[0]));
            return Boolean.FALSE;
        }

        DynamicObjectCollection dynamicObjectCollection = dataModel.getEntryEntity("attperiodentry");
        if (!CollectionUtils.isEmpty(dynamicObjectCollection)) {
            List<Integer> emptyEntity = new ArrayList<>(dynamicObjectCollection.size());
            for (DynamicObject entity : dynamicObjectCollection) {
                // Blank rows are only collected here and removed after the loop, so deleting does
                // not shift positions still being gathered; a non-blank row without both dates
                // stops the check before anything is deleted.
                if (isEmptyEntry(entity)) {
                    emptyEntity.add(dynamicObjectCollection.indexOf(entity));
                    continue;
                }
                // 判断期间明细的开始结束时间必填
                if (entity.get("begindate") == null || entity.get("enddate") == null) {
                    view.showTipNotification(ResManager.loadKDString("请先维护已添加期间的开始日期和结束日期", "AttPeriodService_9", "wtc-wtp-business", new Object[0]));
                    return Boolean.FALSE;
                }
            }
            if (!CollectionUtils.isEmpty(emptyEntity)) {
                Integer[] index = new Integer[emptyEntity.size()];
                emptyEntity.toArray(index);
                // deleteEntryRows takes the positions gathered above, turned into a primitive int
                // array.
                dataModel.deleteEntryRows("attperiodentry", ArrayUtils.toPrimitive(index));
                view.sendFormAction(view);
            }
        }
        return Boolean.TRUE;
    }

    /**
     * Adds a label to emptyFiles for each missing field of the given loop type and returns false
     * if any is missing; emptyFiles is the caller's list and is appended to, not replaced.
     */
    private static Boolean loopTypeRelationCheck(String loopType, List<String> emptyFiles, DynamicObject dynamicObject, IFormView view) {
        Boolean tag = Boolean.TRUE;
        // 为空判断
        switch (loopType) {
            case LOOPTYPE_MONTH:
                String periodDate = dynamicObject.getString("perioddate");
                if (periodDate == null) {
                    String fileStr = ResManager.loadKDString("“期间起始日”", "AttPeriodService_10", "wtc-wtp-business", new Object[0]);
                    emptyFiles.add(fileStr);
                    tag = Boolean.FALSE;
                }
                break;
            case LOOPTYPE_HALF_MONTH:
                String firstPeriodDate = dynamicObject.getString("firstperioddate");
                String secondPeriodDate = dynamicObject.getString("secondperioddate");
                if (StringUtils.isEmpty(firstPeriodDate)) {
                    String fileStr = ResManager.loadKDString("“首期间起始日”", "AttPeriodService_11", "wtc-wtp-business", new Object[0]);
                    emptyFiles.add(fileStr);
                    tag = Boolean.FALSE;
                }
                if (StringUtils.isEmpty(secondPeriodDate)) {
                    String fileStr = ResManager.loadKDString("“次期间起始日”", "AttPeriodService_12", "wtc-wtp-business", new Object[0]);
                    emptyFiles.add(fileStr);
                    tag = Boolean.FALSE;
                }
                // Equal start days show their own tip at once and add no label, so the caller's
                // combined message leaves them out.
                if (StringUtils.isNotEmpty(firstPeriodDate) && firstPeriodDate.equals(secondPeriodDate)) {
                    view.showTipNotification(ResManager.loadKDString("“首期间起始日”、“次期间起始日”的值不能为同一天。", "AttPeriodService_13", "wtc-wtp-business", new Object[0]));
                    tag = Boolean.FALSE;
                }
                break;
            case LOOPTYPE_DAYS:
                Date loopBeginDate = dynamicObject.getDate("loopbegindate");
                int periodNumber = dynamicObject.getInt("perioddays");
                if (loopBeginDate == null) {
                    String fileStr = ResManager.loadKDString("“循环基准起始日期”", "AttPeriodService_14", "wtc-wtp-business", new Object[0]);
                    emptyFiles.add(fileStr);
                    tag = Boolean.FALSE;
                }
                // A day count of zero counts as missing for custom-day loops; the 1 to 999 range
                // itself is enforced only on save, in checkPeriodDays.
                if (periodNumber == 0) {
                    String fileStr = ResManager.loadKDString("“期间天数”", "AttPeriodService_15", "wtc-wtp-business", new Object[0]);
                    emptyFiles.add(fileStr);
                    tag = Boolean.FALSE;
                }
                break;
            default:
                break;
        }
        return tag;
    }

    /**
     * 判断分录是否为一条空数据
     *
     * @param entity entity
     * @return boolean
     */
    public static boolean isEmptyEntry(DynamicObject entity) {
        // A row is empty when none of the listed properties that exist on its entity type holds a
        // non-empty value; a listed name absent from the type is never checked.
        DataEntityPropertyCollection propertyCollection = entity.getDataEntityType().getProperties();
        AtomicBoolean tag = new AtomicBoolean(true);
        List<String> checkProperty = Arrays.asList("periodcode", "periodname", "begindate", "enddate",
                "ascriptionyearview", "ascriptionmonth");
        //判断考勤期间名称、编码、开始日期、结束日期、归属年度、归属月份是否为空
        propertyCollection.forEach(property -> {
            // The return only ends this lambda call, so the scan goes on, but once the flag is
            // false it stays false.
            if (checkProperty.contains(property.getName()) && !HRObjectUtils.isEmpty(entity.get(property.getName()))) {
                tag.getAndSet(false);
                return;
            }
        });
        return tag.get();
    }

    /**
     * 生成分录数据前，数据准备
     *
     * @param dynamicObject dynamicObject
     * @param dynamicObjectCollection collection
     * @return java.util.Map
     */
    public static Map<String, Object> setDataBeforeBatchAdd(DynamicObject dynamicObject, DynamicObjectCollection dynamicObjectCollection) {
        // Collects the header values that entry generation needs into one map; keys for fields of
        // other loop types are left out.
        Map<String, Object> data = new HashMap<>(16);
        long defaultRule = dynamicObject.getLong("defaultmhsa.id");
        data.put("defaultmhsa", defaultRule);
        String loopType = dynamicObject.getString("looptype");
        Long orgId = dynamicObject.getLong("createorg.id");
        data.put("looptype", loopType);
        data.put("createorg", orgId);
        // The loop type must not be null here, since a switch on null throws;
        // validateBeforeBatchAdd checks that first.
        switch (loopType) {
            case LOOPTYPE_MONTH:
                String periodDate = dynamicObject.getString("perioddate");
                data.put("perioddate", periodDate);
                break;
            case LOOPTYPE_HALF_MONTH:
                String firstPeriodDate = dynamicObject.getString("firstperioddate");
                String secondPeriodDate = dynamicObject.getString("secondperioddate");
                data.put("firstperioddate", firstPeriodDate);
                data.put("secondperioddate", secondPeriodDate);
                break;
            case LOOPTYPE_DAYS:
                Date loopBeginDate = dynamicObject.getDate("loopbegindate");
                data.put("loopbegindate", loopBeginDate);
                break;
            default:
                break;
        }
        int periodNumber = dynamicObject.getInt("perioddays");
        data.put("perioddays", periodNumber);
        data.put("attperiodentry", dynamicObjectCollection);
        data.put("nameprefix", dynamicObject.getString("nameprefix"));
        data.put("namemain", dynamicObject.getString("namemain"));
        data.put("namepostfix", dynamicObject.getString("namepostfix"));
        data.put("serialnumber", dynamicObject.getInt("serialnumber"));
        if (!CollectionUtils.isEmpty(dynamicObjectCollection)) {
            // Unlike calculateDateConflict, this sorts the passed collection itself by begin date,
            // and that same collection is stored under attperiodentry. With no rows, begindate and
            // enddate are not put at all.
            dynamicObjectCollection.sort(Comparator.comparing(ao -> ao.getDate("begindate")));
            Date beginDate = dynamicObjectCollection.get(0).getDate("begindate");
            // begindate is the earliest begin; enddate is taken from the row that begins last, not
            // from a maximum over all end dates.
            Date endDate = dynamicObjectCollection.get(dynamicObjectCollection.size() - 1).getDate("enddate");
            data.put("begindate", beginDate);
            data.put("enddate", endDate);
        }
        return data;
    }

    /**
     * 获取当前日期的"日"
     *
     * @param date 传入日期
     * @return java.lang.String
     */
    public static String getDateDay(Date date) {
        // Pattern "d" gives the day without a leading zero, for example "5", which is the form
        // validateDayIsEqual compares against.
        SimpleDateFormat sdf = new SimpleDateFormat("d");
        return sdf.format(date);
    }

    /**
     * 获取当月最后一天
     *
     * @param date 传入日期
     * @return java.util.Date
     */
    public static Date getDateLastDay(Date date) {
        Calendar calendar  = Calendar.getInstance();
        calendar.setTime(date);
        // Moving a month ahead, then to day 1 and back one day, avoids month-length clamping: from
        // day 31 of a 31-day month followed by a 30-day month, the result is still day 31 of the
        // original month. Time of day is kept.
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTime();
    }

    /**
     * 验证日期是否相等
     *
     * @param date 传入日期
     * @param day  日期
     * @return boolean
     */
    public static boolean validateDayIsEqual(Date date, String day) {
        // day为31时代表每月最后一天
        if ("31".equals(day)) {
            // "31" matches the last day of any month, so day 30 of a 30-day month matches it,
            // while "30" never matches in a 28-day month.
            if (isMonthLastDay(date)) {
                return true;
            }
        } else {
            if (getDateDay(date).equals(day)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否月度最后一天
     *
     * @param date 传入日期
     * @return boolean
     */
    public static boolean isMonthLastDay(Date date) {
        // A date is the last day of its month when the next day is day 1.
        Calendar calendar = getDayOfMonth(date, 1);
        return calendar.get(Calendar.DATE) == 1;
    }

    /**
     * 获取昨天的日期
     *
     * @param date 传入日期
     * @return java.util.Date
     */
    public static Date getYesterday(Date date) {
        Calendar calendar = getDayOfMonth(date, -1);
        return calendar.getTime();
    }

    /**
     * 获取明天的日期
     *
     * @param date 传入日期
     * @return java.util.Date
     */
    public static Date getTomorrow(Date date) {
        Calendar calendar = getDayOfMonth(date, 1);
        return calendar.getTime();
    }

    /**
     * Shifts the date by amount days, rolling over month and year ends, and returns the Calendar
     * instead of a Date.
     */
    private static Calendar getDayOfMonth(Date date, int amount) {
        // 获取Calendar实例
        Calendar calendar = Calendar.getInstance();
        // 将Calendar的时间设置为给定日期
        calendar.setTime(date);
        // 日期增加指定天数
        calendar.add(Calendar.DATE, amount);
        return calendar;
    }



    /**
     * 员工考勤锁操作 - 考勤期间信息
     *
     * @param lockTo Key 考勤档案boid
     *               Value 锁定时间（为空时，需从考勤状态信息取值）
     */
    public void lockAttPeriod(Map<Long, Date> lockTo){
        // Boids passed with a null date get their date from attendance state info; putAll writes
        // those results back into the caller's map, which then serves as the full work list.
        List<Long> collect = lockTo.entrySet().stream().filter(unlockTo -> unlockTo.getValue() == null).map(Map.Entry::getKey).collect(Collectors.toList());
        if (!collect.isEmpty()){
            List<AttStateInfoBO> stateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(collect);
            // The accumulator is a plain put, so a later state record for the same boid replaces
            // an earlier one, and a null lockTo stays null.
            lockTo.putAll(stateInfoBOS.stream().collect(HashMap::new, (map, item) -> {Date date = map.put(item.getFileBoid(), item.getLockTo());}, HashMap::putAll));
        }
        Set<Long> fileBoidSet = lockTo.keySet();
        // 查询档案排班信息
        Map<Long, List<DynamicObject>> periodScheduleMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(fileBoidSet, AttFileScheduleEnum.PERIOD, false);

        DynamicObjectCollection currentCollection = new DynamicObjectCollection();
        List<DynamicObject> periodEntryList = Lists.newArrayListWithExpectedSize(16);
        for (Map.Entry<Long, Date> mapEntry : lockTo.entrySet()) {
            Long boId = mapEntry.getKey();
            Date lockDate = mapEntry.getValue();
            List<DynamicObject> schedulePeriodList = periodScheduleMap.get(boId);
            // Files that still have no lock date after the lookup, or that have no period
            // schedules, change nothing.
            if (null == lockDate || CollectionUtils.isEmpty(schedulePeriodList)) {
                continue;
            }
            schedulePeriodList.forEach(dynamicObject -> {
                // Example with lock day 10: a schedule ending on day 8 is taken whole, one running
                // from day 5 to 20 is cut to end on day 10, and one starting on day 12 is skipped.
                // A schedule ending exactly on day 10 meets both tests and is added twice, but the
                // second pass in getSavePeriodDy finds its entries already quoted and changes
                // nothing.
                if (dynamicObject.getDate("bsled").compareTo(lockDate) <= 0) {
                    // 排班结束日期不晚于锁定日期
                    periodEntryList.add(dynamicObject);
                }
                // The cut is made on the schedule object in memory and only narrows the range
                // given to getSavePeriodDy; the schedule rows are not saved here.
                if (dynamicObject.getDate("bsled").compareTo(lockDate) >= 0 && dynamicObject.getDate("bsed").compareTo(lockDate) <= 0) {
                    // 排班区间包含锁定日期，截止到锁定日期
                    dynamicObject.set("bsled", lockDate);
                    periodEntryList.add(dynamicObject);
                }
            });
        }

        // 根据关联期间，改为引用,周期
        getSavePeriodDy(currentCollection, periodEntryList, QUOTE_STATUS_TRUE, null);
        // 保存更新
        try (TXHandle handle = TX.required()){
            // The entry history is taken before the save because snapEntryHisSaveHis compares the
            // pending entries with the stored ones; after saving, no difference would be left to
            // record.
            try {
                // 修改记录到考勤周期明细历史表中 (before the save, which it compares the entries with)
                snapEntryHisSaveHis(currentCollection.stream().toArray(DynamicObject[]::new));
                ATTPERIODHELPER.save(currentCollection);
                // 历史值快照
                MainEntityType hisEntityType = MetadataServiceHelper.getDataEntityType("wtp_attperiodhis");
                // After the save, the changed headers are also snapshotted into the header history
                // entity.
                WTCSnapService.snapHisSave(hisEntityType, ATTPERIODHISHELPER, currentCollection);
            } catch (Throwable throwable) {
                // Any failure, including one from the history writes, marks the transaction for
                // rollback and is rethrown as a business exception carrying the original message.
                handle.markRollback();
                throw new KDBizException(throwable, new ErrorCode("", throwable.getMessage()));
            }
        }
    }


    /**
     * 员工考勤解锁操作 - 考勤期间信息
     *
     * @param unLockTo Key 考勤档案boid
     *               Value 解锁时间（为空时，需从考勤状态信息取值）
     */
    public void unLockAttPeriod(Map<Long, Date> unLockTo){
        // Same fill-in as in lockAttPeriod: boids with a null date take it from attendance state
        // info, written back into the passed map.
        List<Long> collect = unLockTo.entrySet().stream().filter(unlockTo -> unlockTo.getValue() == null).map(Map.Entry::getKey).collect(Collectors.toList());
        if (!collect.isEmpty()){
            List<AttStateInfoBO> stateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(collect);
            unLockTo.putAll(stateInfoBOS.stream().collect(HashMap::new, (map, item) -> {Date date = map.put(item.getFileBoid(), item.getLockTo());}, HashMap::putAll));
        }
        Set<Long> fileBoidSet = unLockTo.keySet();
        // The query names ATT_FILE_ID_QUERY, so each schedule row carries the file dates and ids
        // that getSavePeriodDy reads and records in updateData.
        AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
        attFileScheduleQueryParam.setFileBoIdSet(fileBoidSet);
        attFileScheduleQueryParam.setProperties(ATT_FILE_ID_QUERY);
        // 查询档案排班信息
        Map<Long, List<DynamicObject>> periodScheduleMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.PERIOD, attFileScheduleQueryParam);

        DynamicObjectCollection currentCollection = new DynamicObjectCollection();
        Map<Long,Set<Long>> updateDate = Maps.newHashMapWithExpectedSize(16);
        List<DynamicObject> periodEntryList = Lists.newArrayListWithExpectedSize(16);
        for (Map.Entry<Long, Date> mapEntry : unLockTo.entrySet()) {
            Long fileBoid = mapEntry.getKey();
            Date lockDate = mapEntry.getValue();
            List<DynamicObject> schedulePeriodList = periodScheduleMap.get(fileBoid);
            if (CollectionUtils.isEmpty(schedulePeriodList)) {
                continue;
            }
            // A file whose date is still null is unlocked completely: all of its period schedules
            // are used unchanged.
            if (null == lockDate){
                periodEntryList.addAll(schedulePeriodList);
                continue;
            }
            // The unlocked range starts the day after the lock date. Example with lock day 10: the
            // start is day 11; a schedule from day 12 to 30 is taken whole, one from day 1 to 20
            // is moved to start on day 11, and one ending on day 8 is skipped. A schedule starting
            // exactly on day 11 meets both tests and is added twice, but the second pass finds
            // nothing left to change.
            Date finalLockDate = WTCDateUtils.addDays(lockDate, 1);
            schedulePeriodList.forEach(dynamicObject -> {
                if (dynamicObject.getDate("bsed").compareTo( finalLockDate) >= 0) {
                    // 排班开始日期不早于解锁起始日
                    periodEntryList.add(dynamicObject);
                }
                // As with locking, the moved start exists only in memory and narrows the range
                // given to getSavePeriodDy.
                if (dynamicObject.getDate("bsed").compareTo(finalLockDate) <= 0 && dynamicObject.getDate("bsled").compareTo(finalLockDate) >= 0) {
                    // 排班区间包含解锁起始日，从解锁起始日开始
                    dynamicObject.set("bsed", finalLockDate);
                    periodEntryList.add(dynamicObject);
                }
            });
        }
        // 根据关联期间，包含解锁日 改为未引用
        getSavePeriodDy(currentCollection, periodEntryList, QUOTE_STATUS_FALSE, updateDate);
        // 仍被其他档案锁定的期间明细恢复为已引用
        removeLockedData(currentCollection,updateDate);
        // 保存时 更新
        try (TXHandle handle = TX.required()){
            // removeLockedData has already run, so restored entries are saved as quoted and, being
            // unchanged from storage, are left out of the entry history.
            try {
                // 修改记录到考勤周期明细历史表中 (before the save, which it compares the entries with)
                snapEntryHisSaveHis(currentCollection.stream().toArray(DynamicObject[]::new));
                ATTPERIODHELPER.save(currentCollection);
                // 历史值快照
                MainEntityType hisEntityType = MetadataServiceHelper.getDataEntityType("wtp_attperiodhis");
                WTCSnapService.snapHisSave(hisEntityType, ATTPERIODHISHELPER, currentCollection);
            } catch (Throwable throwable) {
                handle.markRollback();
                throw new KDBizException(throwable, new ErrorCode("", throwable.getMessage()));
            }
        }

    }
    /**
     * Takes the periods about to be saved as unquoted and sets quotestatus back to "1" on any
     * changed entry that another file still locks; updateDate maps each changed entry id to the
     * file boids being unlocked for it.
     */
    private void removeLockedData(DynamicObjectCollection currentCollection,Map<Long,Set<Long>> updateDate){
        //本次改为未引用的期间明细，若仍被其他档案锁定，则恢复为已引用
        if (currentCollection == null || currentCollection.isEmpty()){
            return;
        }
        //需要恢复为已引用的期间分录
        Set<Long> removePeriodEntryIdSet = Sets.newHashSetWithExpectedSize(16);
        //期间明细获取出对应的档案boid集合
        HRBaseServiceHelper attPeriodEntryHelper = new HRBaseServiceHelper("wtp_attperiodentry");
        // Entries are reloaded from storage by the ids collected in updateDate, so their begin
        // dates come from the stored rows, not the pending ones.
        DynamicObject[] attPeriodEntryArr =attPeriodEntryHelper.queryOriginalArray("id,masterid,begindate,enddate"
                ,new QFilter[]{new QFilter("id", "in",updateDate.keySet())});
        // For each of those entries, this gives the ids of every file whose schedule and file
        // dates overlap it, whether or not that file is being unlocked now.
        Map<Long, Set<Long>> periodEntryFileIdMap = getPeriodEntryFileIdMap(attPeriodEntryArr);
        //期间明细map
        Map<Long, DynamicObject> attPeriodEntryMap = Arrays.stream(attPeriodEntryArr).collect(Collectors.toMap(d -> d.getLong("id"), Function.identity()));

        // One state lookup covers all related files; the list is not made distinct, so a boid
        // found in several sets is passed more than once.
        List<AttStateInfoBO> attStateInfoBOS=AttStateInfoService.getInstance().queryAttStateInfoByBoid(periodEntryFileIdMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList()));
        //<档案boid,锁定日期>
        Map<Long,Date> lockToMap=attStateInfoBOS.stream().collect(HashMap::new, (map, item) -> {Date date = map.put(item.getFileBoid(), item.getLockTo());}, HashMap::putAll);
        for (Map.Entry<Long, Set<Long>> entries : periodEntryFileIdMap.entrySet()) {
            Set<Long> fileBoIdSet = entries.getValue();
            Long entryId = entries.getKey();
            //去掉本次解锁的档案boid,获取没有被本次解锁的档案
            Set<Long> updateDateFileBoId = updateDate.get(entryId);
            // updateDate holds a set for every entry id seen here, since the entries were queried
            // by its keys; removeAll changes the set held in periodEntryFileIdMap, which is not
            // used again.
            fileBoIdSet.removeAll(updateDateFileBoId);
            if (CollectionUtils.isEmpty(fileBoIdSet)){
                continue;
            }
            DynamicObject periodEntry = attPeriodEntryMap.get(entryId);
            for (Long fileBoId : fileBoIdSet) {
                Date lockDate = lockToMap.get(fileBoId);
                if (lockDate==null){
                    continue;
                }
                //期间开始日期小于等于锁定日期，需要保持引用
                if (periodEntry.getDate("begindate").compareTo(lockDate)<=0){
                    // Example: the entry begins on day 1 and another file is locked to day 5; day
                    // 1 is not after day 5, so the entry stays quoted. Had that file been locked
                    // only to the last day of the previous month, the entry would stay unquoted.
                    removePeriodEntryIdSet.add(periodEntry.getLong("id"));
                }
            }
        }
        // Restoring works on the entry objects inside the pending headers, so the saved rows carry
        // quotestatus "1" again.
        if (!CollectionUtils.isEmpty(removePeriodEntryIdSet)){
            for (DynamicObject dynamicObject : currentCollection) {
                DynamicObjectCollection attPeriodEntry = dynamicObject.getDynamicObjectCollection("attperiodentry");
                for (DynamicObject periodEntry : attPeriodEntry) {
                    if (removePeriodEntryIdSet.contains(periodEntry.getLong("id"))){
                        periodEntry.set("quotestatus","1");
                    }
                }
            }
        }
    }

    public static Map<Long, Set<Long>> getPeriodEntryFileIdMapByPeriodEntryId(Set<Long> periodEntryIdSet) {
        // An empty id set returns an empty immutable map without querying.
        if (CollectionUtils.isEmpty(periodEntryIdSet)){
            return Collections.emptyMap();
        }
        //期间明细获取出对应的档案boid集合
        HRBaseServiceHelper attPeriodEntryHelper = new HRBaseServiceHelper("wtp_attperiodentry");
        DynamicObject[] attPeriodEntryArr =attPeriodEntryHelper.queryOriginalArray("id,masterid,begindate,enddate"
                ,new QFilter[]{new QFilter("id", "in",periodEntryIdSet)});
        return getPeriodEntryFileIdMap(attPeriodEntryArr);
    }

    /**
     * 根据档案排班信息获取期间明细与档案的关系
     * @param attPeriodEntryArr wtp_attperiodentry
     * @return 期间明细与档案关系
     */
    private static Map<Long, Set<Long>> getPeriodEntryFileIdMap(DynamicObject[] attPeriodEntryArr){
        // Builds a map from entry id to file ids using the period schedules of the entries'
        // periods; entries are grouped by masterid, which is matched against each schedule's
        // period.id. Start and end times are logged to time the lookup.
        long start=System.currentTimeMillis();
        logger.info("AttPeriodService.getPeriodEntryFileIdMap start {}",start);
        {
            //<期间明细id,档案id集合>
            Map<Long, Set<Long>> periodEntryAndFileIdMap = Maps.newHashMapWithExpectedSize(16);
            //期间id map
            Map<Long, List<DynamicObject>> attPeriodEntryMap = Arrays.stream(attPeriodEntryArr).collect(Collectors.groupingBy(d -> d.getLong("masterid")));
            //期间id set
            Set<Long> periodIdSet = Arrays.stream(attPeriodEntryArr).map(dynamicObject -> dynamicObject.getLong("masterid")).collect(Collectors.toSet());
            //获取档案关联排班信息
            AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
            attFileScheduleQueryParam.setProperties(ATT_FILE_ID_QUERY);
            attFileScheduleQueryParam.setLoad(Boolean.FALSE);
            // The filter limits the query to schedules of the periods these entries belong to.
            attFileScheduleQueryParam.setqFilter(new QFilter("period", "in", periodIdSet));
            List<DynamicObject> filePeriodScheme = AttFileScheduleServiceImpl.getInstance().queryAttFileScheduleByList(AttFileScheduleEnum.PERIOD, attFileScheduleQueryParam);
            // Grouped by attfileid.id, so the ids placed in the result are that field's values.
            Map<Long, List<DynamicObject>> filePeriodSchemeMap = filePeriodScheme.stream().collect(Collectors.groupingBy(d -> d.getLong("attfileid.id")));

            for (Map.Entry<Long, List<DynamicObject>> entries : filePeriodSchemeMap.entrySet()) {
                Long fileBoId = entries.getKey();
                for (DynamicObject periodScheme : entries.getValue()) {
                    Date bsedDate = periodScheme.getDate("bsed");
                    Date blsedDate = periodScheme.getDate("bsled");
                    Date startDate = periodScheme.getDate("attfileid.startdate");
                    Date endDate = periodScheme.getDate("attfileid.enddate");
                    // Schedules whose file has no start or no end date are skipped and link to no
                    // entry.
                    if (startDate == null||endDate == null) {
                        continue;
                    }
                    long periodId = periodScheme.getLong("period.id");
                    List<DynamicObject> periodEntryArr = attPeriodEntryMap.get(periodId);
                    if (CollectionUtils.isEmpty(periodEntryArr)) {
                        continue;
                    }
                    for (DynamicObject periodEntry : periodEntryArr) {
                        Date periodEntryBegin = periodEntry.getDate("begindate");
                        Date periodEntryEnd = periodEntry.getDate("enddate");
                        // All four tests are closed-interval overlaps: the schedule range and the
                        // file's date range must each share at least one day with the entry.
                        // Example: an entry from day 1 to 15 and a schedule from day 15 onward
                        // overlap, since day 15 is not after day 15.
                        if (bsedDate.compareTo(periodEntryEnd) <= 0
                                && blsedDate.compareTo(periodEntryBegin) >= 0
                                && startDate.compareTo(periodEntryEnd) <= 0
                                && endDate.compareTo(periodEntryBegin) >= 0) {
                            //计算期间明细与档案的关系
                            Set<Long> fileIdSet = periodEntryAndFileIdMap.get(periodEntry.getLong("id"));
                            // Sets are created on first use as mutable Guava HashSets, which
                            // removeLockedData relies on when it removes boids from them.
                            if (CollectionUtils.isEmpty(fileIdSet)){
                                fileIdSet = Sets.newHashSetWithExpectedSize(16);
                                fileIdSet.add(fileBoId);
                                periodEntryAndFileIdMap.put(periodEntry.getLong("id"),fileIdSet);
                                continue;
                            }
                            fileIdSet.add(fileBoId);
                        }
                    }
                }
            }
            long end=System.currentTimeMillis();
            logger.info("AttPeriodService.getPeriodEntryFileIdMap end {},consuming {}",end,end-start);
            return periodEntryAndFileIdMap;
        }
    }

    /**
     * 更改考勤期间数据
     *
     * @param currentCollection      需要提交数据
     * @param periodEntryList        排班信息
     * @param quoteStatus            是否引用
     * @param updateData Map<考勤期间明细,档案boid>
     */
    private void getSavePeriodDy(DynamicObjectCollection currentCollection, List<DynamicObject> periodEntryList, String quoteStatus, Map<Long,Set<Long>> updateData) {
        // Loads the period headers of all schedules in one call, dropping period id 0; every later
        // change is made on these loaded objects, so changes from several schedules of the same
        // period collect on one header.
        Map<Long, DynamicObject> periodMap = Arrays.stream(ATTPERIODHELPER.loadDynamicObjectArray(periodEntryList.stream().map(dy -> dy.getLong("period.id")).filter(dy -> dy != 0).toArray(Long[]::new))).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
        // With no loaded periods there is nothing to change, and currentCollection stays as given.
        if (periodMap.isEmpty()) {
            return;
        }
        for (DynamicObject periodEntry : periodEntryList) {
            Date startDate = periodEntry.getDate("bsed");
            Date endDate = periodEntry.getDate("bsled");
            Date fileStartDate = periodEntry.getDate("attfileid.startdate");
            // 档案开始日期与bsed相同时，与排班区间有交集的期间明细均需更新
            boolean firstEntry = (fileStartDate != null && fileStartDate.compareTo(startDate) == 0);
            // A schedule whose period was not loaded is skipped.
            DynamicObject period = periodMap.get(periodEntry.getLong("period.id"));
            if (period == null) {
                continue;
            }
            DynamicObjectCollection attPeriodEntry = period.getDynamicObjectCollection("attperiodentry");
            boolean updateQuoteStatus = false;

            if (QUOTE_STATUS_TRUE.equals(quoteStatus)) {
                for (DynamicObject dy : attPeriodEntry) {
                    // Locking marks each not-yet-quoted entry that shares at least one day with
                    // the schedule range; entries already at "1" are left as they are and do not
                    // count as a change.
                    if (!QUOTE_STATUS_TRUE.equals(dy.getString("quotestatus")) && dy.getDate("begindate").compareTo(endDate) <= 0 && dy.getDate("enddate").compareTo(startDate) >= 0) {
                        dy.set("quotestatus", quoteStatus);
                        updateQuoteStatus = true;
                        logger.info("quoteStatus Changed quoteStatus = {},periodEntryId = {}",quoteStatus,dy.getLong("id"));
                    }
                }
            } else {
                for (DynamicObject dy : attPeriodEntry) {
                    // Unlocking looks at entries not already at "0" that overlap the range. Of
                    // these, it clears only those beginning on or after the range start, unless
                    // the range starts on the file's start date, in which case it clears all
                    // overlapping entries.
                    boolean update = !QUOTE_STATUS_FALSE.equals(dy.getString("quotestatus")) && dy.getDate("begindate").compareTo(endDate) <= 0&&dy.getDate("enddate").compareTo(startDate) >= 0;
                    // Example: for a range from day 11 onward, an entry from day 1 to 15 overlaps
                    // but begins before day 11, so it stays quoted, while an entry from day 16 to
                    // 31 is cleared. If day 11 were also the file's start date, both entries would
                    // be cleared.
                    if (update && (firstEntry || dy.getDate("begindate").compareTo(startDate) >= 0)) {
                        dy.set("quotestatus", quoteStatus);
                        //记录本次更新的期间明细及对应档案boid
                        Set<Long> updateDataFileBoIdSet = updateData.get(dy.getLong("id"));
                        // updateData must be non-null on the unquote path; each cleared entry id
                        // collects every file boid that cleared it.
                        if (CollectionUtils.isEmpty(updateDataFileBoIdSet)){
                            updateDataFileBoIdSet=Sets.newHashSetWithExpectedSize(16);
                            updateDataFileBoIdSet.add(periodEntry.getLong("attfileid.id"));
                            updateData.put(dy.getLong("id"),updateDataFileBoIdSet);
                        }else {
                            updateDataFileBoIdSet.add(periodEntry.getLong("attfileid.id"));
                        }
                        updateQuoteStatus = true;
                        logger.info("quoteStatus Changed quoteStatus = {},periodEntryId = {}",quoteStatus,dy.getLong("id"));

                    }
                }
            }
            // The header is added once per schedule row that changed at least one of its entries.
            if (updateQuoteStatus) {
                currentCollection.add(period);
            }
        }
    }

    /**
     * 快照更新后最新数据到历史表中
     *
     * @param dataEntities           实体数据结构
     */
    public static void snapEntryHisSaveHis(DynamicObject[] dataEntities) {
        // Must run before the headers are saved: it reads the stored headers and records only what
        // differs from them.
        if (dataEntities == null) {
            return;
        }
        Arrays.stream(dataEntities).forEach(dynamic -> {
            // The header key is cast to Long; a null key is handled like a header that is not
            // stored yet.
            Long id = (Long) dynamic.getPkValue();
            // 分录考勤期间
            DynamicObjectCollection dynamicObjectCollection = dynamic.getDynamicObjectCollection("attperiodentry");
            if (dynamicObjectCollection != null) {
                DynamicObjectCollection currentCollection;
                // 比较当前保存分录数据与库里的分录数据有没有变化，拿出有变化的数据去保存历史
                HRBaseServiceHelper filePeriodEntry = new HRBaseServiceHelper("wtp_attperiod");
                // For a stored header, the rows kept are those with a non-null, non-zero key whose
                // tracked fields differ from the stored row, or that have no stored row; rows
                // keyed 0 or null are left out here.
                if (id != null && filePeriodEntry.isExists(id)) {
                    DynamicObject dynamicObject = filePeriodEntry.loadSingle(id);
                    DynamicObjectCollection dynamicObjectDbCollection = dynamicObject.getDynamicObjectCollection("attperiodentry");
                    Map<Long, DynamicObject> map = new HashMap<>(dynamicObjectDbCollection.size());
                    map.putAll(dynamicObjectDbCollection.stream().collect(Collectors.toMap(key -> (Long) key.getPkValue(), value -> value)));

                    currentCollection = dynamicObjectCollection.stream()
                            .filter(ob -> ob.getPkValue() != null && !((Long) ob.getPkValue()).equals(0L))
                            .filter(ob -> !attperiodEntryEqualValues(ob, map.get((Long) ob.getPkValue())))
                            .collect(Collectors.toCollection(DynamicObjectCollection::new));
                } else {
                    // 新增数据全部保存历史
                    currentCollection = (DynamicObjectCollection) dynamicObjectCollection.clone();
                }

                // Nothing is written when no row changed.
                if (!CollectionUtils.isEmpty(currentCollection)) {
                    MainEntityType hisEntityType = MetadataServiceHelper.getDataEntityType(WTP_ATTPERIODENTRYHIS);
                    HRBaseServiceHelper hisHelper = new HRBaseServiceHelper(WTP_ATTPERIODENTRYHIS);
                    WTCSnapService.snapHisSave(hisEntityType, hisHelper, currentCollection);
                }
            }
        });
    }

    /**
     * 判断分录信息值是否变更
     *
     * @param oneObject 传入数据
     * @param twoObject 数据库数据
     * @return boolean
     */
    private static Boolean attperiodEntryEqualValues (DynamicObject oneObject, DynamicObject twoObject) {
        AtomicReference<Boolean> flag = new AtomicReference<>(Boolean.TRUE);
        // A row with no stored counterpart counts as changed.
        if (Objects.isNull(twoObject)) {
            flag.set(Boolean.FALSE);
            return flag.get();
        }
        DataEntityPropertyCollection dataEntityPropertyCollection = oneObject.getDataEntityType().getProperties();
        dataEntityPropertyCollection.stream().forEach(property -> {
            String propertyName = property.getName();
            // Only properties named in ENTRY_UPDATE_NAMES that exist on the row's type are
            // compared, using Objects.equals; a single difference makes the result false, and the
            // lambda's return only ends that property's turn.
            if (ENTRY_UPDATE_NAMES.contains(propertyName) && !Objects.equals(oneObject.get(propertyName), twoObject.get(propertyName))) {
                flag.set(Boolean.FALSE);
               return;
            }
        });
        return flag.get();
    }

    /**
     * 校验开始结束时间重叠
     *
     * @param beginTemp 开始期间
     * @param endTemp   结束期间
     * @param beginDate 开始日期
     * @param endDate   结束日期
     * @return boolean
     */
    public static boolean validateBeginEndDateSection(Date beginTemp, Date endTemp, Date beginDate, Date endDate) {
        // Missing bounds on the existing range mean there is nothing to clash with; the new dates
        // must be non-null.
        if (beginTemp == null || endTemp == null) {
            return true;
        }

        // Returns true, meaning no conflict, only when the new range lies wholly before or wholly
        // after the existing one.
        if (beginDate.getTime() < beginTemp.getTime() || beginDate.getTime() > endTemp.getTime()) {
            // Example with an existing range from day 10 to 20: new day 1 to 5 gives true; new day
            // 1 to 12 gives false because day 12 is not before day 10; new day 21 to 25 gives
            // true; new day 12 to 25 starts inside the range and falls through to false.
            return endDate.getTime() < beginTemp.getTime() || beginDate.getTime() > endTemp.getTime();
        }
        return false;
    }

    /**
     * 校验编码/名称是否合法
     *
     * @param value 值
     * @return boolean
     */
    public static boolean validateCodeOrName(String value) {
        // A value HRStringUtils treats as empty passes. Otherwise outer spaces are trimmed first,
        // so only the remaining characters are checked against the pattern. Example: "P-01"
        // matches, while "A B" fails on the inner space.
        if (HRStringUtils.isNotEmpty(value)) {
            value = value.trim();
            return Pattern.matches(NUMBER_REGULAR_EXPRESSION, value);
        } else {
            return true;
        }
    }

    /**
     * 循环类型:月
     *
     * @param beginCalendar beginCalendar
     * @param endCalendar endCalendar
     * @param isLastDay 循环类型:月,且循环形式为31号，及当月最后一天
     * @return java.util.Date
     */
    public static Date cycleMonth(Calendar beginCalendar, Calendar endCalendar, boolean isLastDay) {
        // Steps one month period: it returns the current begin, then leaves beginCalendar on the
        // next period's begin and endCalendar on the current period's end, so repeated calls walk
        // the periods in order. Both calendars are changed.
        Date beginDate = beginCalendar.getTime();
        // Calendar.add clamps to the month's length: from day 31 into a 30-day month it lands on
        // day 30.
        beginCalendar.add(Calendar.MONTH, 1);
        // In last-day mode the next begin is forced to the month's last day, so a begin on day 30
        // of a 30-day month moves to day 31 of a following 31-day month, and the end becomes day
        // 30.
        if (isLastDay) {
            // 设置为当月最后一天
            int actualMaximum = beginCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            beginCalendar.set(Calendar.DATE, actualMaximum);
        }
        // Without last-day mode, a begin on day 15 gives a next begin on day 15 of the next month
        // and an end on day 14.
        endCalendar.setTime(beginCalendar.getTime());
        endCalendar.add(Calendar.DATE, -1);
        return beginDate;
    }

    /**
     * 循环类型:半月
     *
     * @param data data
     * @param beginCalendar beginCalendar
     * @return java.util.Date
     */
    public static Date cycleHalfMonth(Map<String, Object> data, Calendar beginCalendar) {
        // Returns the current begin and moves beginCalendar to the next half-month begin; no end
        // date is set here. Both start days must be numeric strings, or parseInt throws.
        Date beginDate = beginCalendar.getTime();
        String firstPeriodDate = (String) data.get("firstperioddate");
        String secondPeriodDate = (String) data.get("secondperioddate");
        boolean monthTemp = true;
        // monthTemp is true when the first start day is the lower one, so both periods begin in
        // the same month; otherwise the second period begins in the following month.
        if (Integer.parseInt(firstPeriodDate) > Integer.parseInt(secondPeriodDate)) {
            monthTemp = false;
        }
        // Example with days "1" and "16": a begin on day 1 moves to day 16 of the same month, and
        // a begin on day 16 moves to day 1 of the next month. With "16" and "1", day 16 moves to
        // day 1 of the next month and day 1 moves to day 16 of the same month.
        if (validateDayIsEqual(beginDate, firstPeriodDate)) {
            if (monthTemp) {
                // A second start day of "31" means the month's last day; on this branch the second
                // day is the higher one, so only it can be "31".
                if ("31".equals(secondPeriodDate)) {
                    beginCalendar.setTime(getDateLastDay(beginDate));
                } else {
                    beginCalendar.set(Calendar.DATE, Integer.parseInt(secondPeriodDate));
                }
            } else {
                // Calendar.add clamps the day first, and set then places the second start day in
                // the next month.
                beginCalendar.add(Calendar.MONTH, 1);
                beginCalendar.set(Calendar.DATE, Integer.parseInt(secondPeriodDate));
            }
        } else {
            if (monthTemp) {
                beginCalendar.add(Calendar.MONTH, 1);
                beginCalendar.set(Calendar.DATE, Integer.parseInt(firstPeriodDate));
            } else {
                // Here the first day is the higher one, so only it can be "31", which is read as
                // the last day of the current month.
                if ("31".equals(firstPeriodDate)) {
                    beginCalendar.setTime(getDateLastDay(beginDate));
                } else {
                    beginCalendar.set(Calendar.DATE, Integer.parseInt(firstPeriodDate));
                }
            }
        }
        return beginDate;
    }
}
