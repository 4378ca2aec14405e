/*
 * Checks that OtRuleCalculCacheService guards the child-item list in a view's page cache with a
 * lock that two services built on the same view share. Once the first service has read, the second
 * cannot take the lock; after the first writes, the second can read the stored items back. A
 * cached value that fails to parse raises the service's tip as a business error and leaves the
 * lock free to take again.
 */
package kd.wtc.wtp.business.overtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.wtc.wtp.common.ot.ChildInfo;
import standin.FormView;

class OtRuleCalculCacheServiceTest {

    @Test
    void onePageAtATimeReadsAndWritesTheChildItems() {
        FormView view = new FormView("wtp_otrulecal", new DynamicObject());
        OtRuleCalculCacheService first = new OtRuleCalculCacheService(view);
        OtRuleCalculCacheService second = new OtRuleCalculCacheService(view);
        // Reading with nothing cached yields null, and afterwards the second service's getLock
        // returns false.
        assertNull(first.getChildInfoListWithLock());
        assertTrue(first.getLock());
        assertFalse(second.getLock());
        ChildInfo info = new ChildInfo();
        info.setResultPrj(4L);
        info.setOriginalConf(new BigDecimal("1.5"));
        first.setChildInfoWithLock(List.of(info));
        // After the write, the second service reads back the result item 4 and factor 1.5 that
        // were stored.
        List<ChildInfo> read = second.getChildInfoListWithLock();
        assertEquals(List.of(4L, new BigDecimal("1.5")), List.of(read.get(0).getResultPrj(), read.get(0).getOriginalConf()));

        // Replacing the cached value with text that is not a list makes the next read fail with
        // the service's tip. After that failure the lock can be taken again.
        view.getPageCache().put("CACHE_CHILD_ATTITEM", "{not a list");
        KDBizException error = assertThrows(KDBizException.class, first::getChildInfoListWithLock);
        assertEquals(first.getTip(), error.getMessage());
        assertTrue(second.getLock(), "a failed read releases the page");
        second.unLock();
    }
}
