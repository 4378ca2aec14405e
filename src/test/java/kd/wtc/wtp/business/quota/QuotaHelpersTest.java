/*
 * Covers three quota helpers: the conversion entry validators, the two-way mapping between detail
 * ids and QU- numbers, and quota type lookups against seeded rows. The validators return messages
 * instead of throwing, so each case asserts the exact list or string.
 */
package kd.wtc.wtp.business.quota;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.Seed;

class QuotaHelpersTest {

    private static DynamicObject conversion(String json) {
        return Seed.toObject(JSON.parseObject(json), new DynamicObjectType("wtp_qtinconversion"));
    }

    @Test
    void conversionValidatorsReportFirstRowBackwardsRowOverlapAndMissingRows() {
        QTInConversionHelper helper = QTInConversionHelper.getInstance();
        // Messages come in a fixed order: the first-row start rule, then overlaps, then backwards
        // rows. Row 1 ending at 10 overlaps row 3 starting at 4, and row 2 runs backwards from 10
        // to 5. Row 3, with equal start and end, is not reported as backwards.
        assertEquals(List.of("首行分录的开始日期需录入参数【1】。", "第1行分录结束日期和第3行分录的开始日期有重叠，请调整。", "第2行分录中开始日期不能晚于结束日期。"),
                helper.entryOverlapValidator(conversion("""
                        {"qtinconverentry": [{"seq": 1, "begintime": 2, "endtime": 10}, {"seq": 2, "begintime": 10, "endtime": 5},
                          {"seq": 3, "begintime": 4, "endtime": 4}]}""")));
        // Spans 1–10 and 11–20 produce no messages, so a first row starting at 1 satisfies the
        // first-row rule.
        assertEquals(List.of(), helper.entryOverlapValidator(conversion("""
                {"qtinconverentry": [{"seq": 1, "begintime": 1, "endtime": 10}, {"seq": 2, "begintime": 11, "endtime": 20}]}""")));
        // With differing convermethod and convertype and no entries, the empty-entry message is
        // returned. With both values equal, the result is the empty string.
        assertEquals("分录数据不能为空。", helper.entryEmptyValidator(conversion("{\"convermethod\": \"A\", \"convertype\": \"B\"}")));
        assertEquals("", helper.entryEmptyValidator(conversion("{\"convermethod\": \"A\", \"convertype\": \"A\"}")));
    }

    @Test
    void detailNumbersAndIdsConvertBothWays() {
        assertEquals("QU-00000000000BA", QTLineDetailNumHelper.convertNum(34L));
        assertEquals(34L, QTLineDetailNumHelper.convertId("QU-00000000000BA"));
        // A nineteen-digit id survives the conversion to a number and back unchanged.
        assertEquals(1757285565029428224L, QTLineDetailNumHelper.convertId(QTLineDetailNumHelper.convertNum(1757285565029428224L)));
    }

    @Test
    void quotaTypeLookupsGiveTheTypeAndItsUnit() {
        Seed.load("""
                {"entities": {"wtp_qttype": [{"id": 3001, "name": "annual", "unit": "D"}]}}""");
        // For an id with no row, queryUnitByPK returns null instead of failing.
        assertEquals("annual", QuotaTypeHelper.queryById(3001L).getString("name"));
        assertEquals("D", QuotaTypeHelper.queryUnitByPK(3001L));
        assertNull(QuotaTypeHelper.queryUnitByPK(3999L));
    }
}
