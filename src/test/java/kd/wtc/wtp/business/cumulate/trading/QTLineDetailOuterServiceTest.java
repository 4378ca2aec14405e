/*
 * Checks the person-home quota query, which fills a QuotaIndexQueryDto's index-to-value and
 * index-to-detail maps in place. The test seeds two attendance files, attendance items and four
 * quota details. It then calls query, which hands the request to the service and returns the same
 * object so its result maps can be asserted.
 */
package kd.wtc.wtp.business.cumulate.trading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.wtc.wtp.common.model.personhome.QuotaIndexQueryDto;
import standin.Seed;
import standin.Values;

class QTLineDetailOuterServiceTest {

    /**
     * Builds a March 2024 request in which index 1 maps to item BO 500 and index 2 maps to BOs 600
     * and 500. The service writes its results into this object, so the request itself is returned.
     */
    private static QuotaIndexQueryDto query(Long personId, String quotaName) {
        QuotaIndexQueryDto req = new QuotaIndexQueryDto();
        req.setPersonId(personId);
        req.setQuotaName(quotaName);
        req.setStartDate(Values.toDate("2024-03-01"));
        req.setEndDate(Values.toDate("2024-03-31"));
        req.setIndexIdAndAttItemIdListMap(Map.of(1L, List.of(500L), 2L, List.of(600L, 500L)));
        QTLineDetailOuterService.queryByQuotaIndexQueryDto(req);
        return req;
    }

    @Test
    void personHomeIndexesSumTheValuesOfTheirItemsOverEffectiveDetailsOfThePerson() {
        // Only detail 5001 should count. 5002 has busstatus "1", 5003 starts in April after the
        // March window, and 5004 belongs to file 200 of person 8. Items 501 and 502 share boid
        // 500, and 601 carries boid 600.
        Seed.load("""
                {"entities": {
                  "wtp_attfilebase": [{"id": 100, "attperson": 7}, {"id": 200, "attperson": 8}],
                  "wtp_qttype": [{"id": 3001, "name": "annual"}],
                  "wtbd_attitem": [{"id": 501, "boid": 500}, {"id": 502, "boid": 500}, {"id": 601, "boid": 600}],
                  "wtp_qtlinedetail": [
                    {"id": 5001, "attfilebo": 100, "qttype": 3001, "usestartdate": "2024-01-01", "useenddate": "2024-12-31", "busstatus": "0",
                     "ownvalue": 5, "ownvalueid": {"id": 11, "attitemvid": 601}, "usablevalue": 3, "usablevalueid": {"id": 12, "attitemvid": 501},
                     "usedvalue": 2, "usedvalueid": {"id": 13, "attitemvid": 502}},
                    {"id": 5002, "attfilebo": 100, "qttype": 3001, "usestartdate": "2024-01-01", "useenddate": "2024-12-31", "busstatus": "1",
                     "usablevalue": 9, "usablevalueid": {"id": 14, "attitemvid": 501}},
                    {"id": 5003, "attfilebo": 100, "qttype": 3001, "usestartdate": "2024-04-01", "useenddate": "2024-12-31", "busstatus": "0",
                     "usablevalue": 9, "usablevalueid": {"id": 15, "attitemvid": 501}},
                    {"id": 5004, "attfilebo": 200, "qttype": 3001, "usestartdate": "2024-01-01", "useenddate": "2024-12-31", "busstatus": "0",
                     "usablevalue": 9, "usablevalueid": {"id": 16, "attitemvid": 501}}]}}""");

        QuotaIndexQueryDto res = query(7L, "annual");

        // Index 1 (BO 500) sums 5001's usable 3 (item 501) and used 2 (item 502), giving 5. Index
        // 2 adds own value 5 through item 601 (BO 600), giving 10.
        assertEquals(5, res.getIndexIdAndValueMap().get(1L).intValue());
        assertEquals(10, res.getIndexIdAndValueMap().get(2L).intValue());
        assertEquals(Map.of(1L, Set.of(5001L), 2L, Set.of(5001L)), res.getIndexIdAndQuotaDetailIdListMap());
        // An unknown quota name gives no values, and a null person gives no detail ids.
        assertTrue(query(7L, "sick").getIndexIdAndValueMap().isEmpty());
        assertTrue(query(null, "annual").getIndexIdAndQuotaDetailIdListMap().isEmpty());
    }
}
