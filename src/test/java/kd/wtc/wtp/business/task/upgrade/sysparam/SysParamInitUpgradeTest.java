/*
 * Checks SysParamInitUpgrade.execute. It copies parameters of the wtp_param form into
 * t_wtp_sysparamrecord for orgs that have no record yet. Running it twice checks that no org gets
 * a second row.
 */
package kd.wtc.wtp.business.task.upgrade.sysparam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import standin.Seed;
import standin.Sql;

class SysParamInitUpgradeTest {

    /**
     * Ordered by org, so row 0 is org 100 and row 1 is org 200.
     */
    private static final String SELECT = "select fid, forgid, fdata from t_wtp_sysparamrecord order by forgid";

    @Test
    void copiesTheParametersOfOrgsWithoutARecordOnce() {
        // Console 1 is enabled and console 2 is not. Org 300's parameter has view 27 instead of
        // 26, and org 200 already has record 7.
        Seed.load("""
                {"sql": [
                  "insert into t_bas_sysparaconsole(fid, fformid, fenabled) values (1, 'wtp_param', '1')",
                  "insert into t_bas_sysparaconsole(fid, fformid, fenabled) values (2, 'wtp_param', '0')",
                  "insert into t_bas_sysparameter(fparamid, fviewtypeid, forgid, fdata) values (1, '26', 100, 'p100')",
                  "insert into t_bas_sysparameter(fparamid, fviewtypeid, forgid, fdata) values (1, '26', 200, 'p200')",
                  "insert into t_bas_sysparameter(fparamid, fviewtypeid, forgid, fdata) values (1, '27', 300, 'other view')",
                  "insert into t_bas_sysparameter(fparamid, fviewtypeid, forgid, fdata) values (2, '26', 400, 'disabled')",
                  "insert into t_wtp_sysparamrecord(fid, forgid, fdata) values (7, 200, 'kept')"]}""");
        new SysParamInitUpgrade().execute(RequestContext.get(), new HashMap<>());
        new SysParamInitUpgrade().execute(RequestContext.get(), new HashMap<>());

        List<Map<String, Object>> rows = Sql.query(SELECT, null);
        // Only orgs 100 and 200 remain. Org 300 (view 27) and org 400 (disabled console) are
        // skipped, and the second run added nothing.
        assertEquals(2, rows.size());
        assertEquals("p100", rows.get(0).get("fdata"));
        // Org 100's row is new, with an id above the seeded 7.
        assertTrue(((Number) rows.get(0).get("fid")).longValue() > 7L);
        // Org 200's existing record is not overwritten by its parameter p200.
        assertEquals("kept", rows.get(1).get("fdata"));
    }
}
