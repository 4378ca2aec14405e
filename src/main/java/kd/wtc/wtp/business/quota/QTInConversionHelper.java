/*
 * Checks the conversion entry rows ("qtinconverentry") of a form data object and returns localized
 * error messages for the form to show. entryOverlapValidator orders the rows by seq to check the
 * first row, then re-sorts them by begintime to find rows that start after they end and rows that
 * overlap the next row. entryEmptyValidator only requires rows when the conversion method is the
 * month or period code and convertype is "B". Neither method changes the object, so callers can
 * run both in any order.
 */
package kd.wtc.wtp.business.quota;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.wtc.wtp.constants.quota.QTInConversionConstants;
import kd.wtc.wtp.enums.quota.ConverMethodEnum;

/**
 * @Description 定额转换分录校验工具类
 **/
public class QTInConversionHelper implements QTInConversionConstants {

    /**
     * The class has no instance fields, so this one shared instance serves every caller.
     */
    private static final QTInConversionHelper QTINCONVERSIONHELPER = new QTInConversionHelper();

    public static QTInConversionHelper getInstance() {
        return QTINCONVERSIONHELPER;
    }

    /**
     * @Description 校验转换分录的开始、结束日期是否有效及是否有重叠
     * @return java.util.List<java.lang.String>
     **/
    public List<String> entryOverlapValidator(DynamicObject dynamicObject) {
        // An object without the entry property yields no errors instead of failing on the lookup.
        if (!dynamicObject.containsProperty("qtinconverentry")) {
            return Collections.emptyList();
        }
        DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("qtinconverentry");
        if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
            return Collections.emptyList();
        }

        /**
         * 校验项
         * 1.校验首行begintime是否是1
         */
        List<DynamicObject> dynamicObjects = dynamicObjectCollection.stream().sorted(Comparator.comparing(dy -> dy.getInt("seq"))).collect(Collectors.toList());
        // Errors accumulate rather than stopping at the first one, so the user sees every bad row
        // at once.
        List<String> errorMsg = new ArrayList<>(dynamicObjects.size());
        //校验首行
        int firstBeginTime = dynamicObjects.get(0).getInt("begintime");
        // "First" means lowest seq, not lowest begintime: rows seq1 begin 3 and seq2 begin 1 still
        // report this error.
        if (firstBeginTime != 1) {
            errorMsg.add(ResManager.loadKDString("首行分录的开始日期需录入参数【1】。", "QTInConversionHelper_0", "wtc-wtp-business"));
        }

        // Once rows are sorted by begintime, checking each row against its neighbour is enough to
        // catch every overlap. Gaps between rows are not reported.
        List<DynamicObject> list = dynamicObjects.stream().sorted(Comparator.comparing(dy -> dy.getInt("begintime"))).collect(Collectors.toList());
        for (int index = 0; index < list.size(); index++) {
            int endTime = list.get(index).getInt("endtime");
            int beginTime = list.get(index).getInt("begintime");
            int seq = list.get(index).getInt("seq");
            if (beginTime > endTime) {
                // Messages cite seq, the row number the user sees, not the position in the sorted
                // list.
                errorMsg.add(String.format(Locale.ROOT, ResManager.loadKDString("第%s行分录中开始日期不能晚于结束日期。", "QTInConversionHelper_1", "wtc-wtp-business"), seq));
            }
            //本条分录的结束日期和下一条分录的开始日期比较
            int nextIndex = index + 1;
            if (nextIndex < list.size()) {
                int nextSeq = list.get(nextIndex).getInt("seq");
                int nextBeginTime = list.get(nextIndex).getInt("begintime");
                // Touching bounds count as overlap: end 10 with the next begin 10 is flagged, so
                // the next row must begin at 11 or later.
                if (endTime >= nextBeginTime) {
                    errorMsg.add(String.format(Locale.ROOT, ResManager.loadKDString("第%1$s行分录结束日期和第%2$s行分录的开始日期有重叠，请调整。", "QTInConversionHelper_2", "wtc-wtp-business"), seq, nextSeq));
                }
            }
        }
        // An empty list means the entries passed.
        return errorMsg;
    }

    /**
     * @Description 按月或按期间部分转换时，分录数据不能为空
     **/
    public String entryEmptyValidator(DynamicObject dynamicObject) {
        // An empty string means valid, so callers must test for emptiness rather than null.
        String msg = "";
        boolean isMonthOrPeriod = ConverMethodEnum.CONVER_MONTH.getCode().equals(dynamicObject.getString("convermethod")) ||
                ConverMethodEnum.CONVER_PERIOD.getCode().equals(dynamicObject.getString("convermethod"));
        // convertype is compared with the literal "B"; any other value skips the empty check.
        boolean isPart = "B".equals(dynamicObject.getString("convertype"));
        // There is no containsProperty guard here, unlike entryOverlapValidator.
        DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("qtinconverentry");
        if (isMonthOrPeriod && isPart && CollectionUtils.isEmpty(dynamicObjectCollection)) {
            msg = ResManager.loadKDString("分录数据不能为空。", "QTInConversionHelper_4", "wtc-wtp-business");
        }
        return msg;
    }
}
