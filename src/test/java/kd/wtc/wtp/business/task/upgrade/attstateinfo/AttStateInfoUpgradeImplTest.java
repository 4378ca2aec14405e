/*
 * Checks AttStateInfoUpgradeImpl.execute. It copies state info from t_wtte_info and t_wtte_infohis
 * into the t_wtp state info, config and config history tables, skipping files already present
 * there. When a later insert fails, it undoes the inserts made before it.
 */
package kd.wtc.wtp.business.task.upgrade.attstateinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import standin.Seed;
import standin.Sql;

class AttStateInfoUpgradeImplTest {

    @Test
    void copiesStateInfoOfFilesNotYetMoved() {
        // Info 31 for file 501 has a person, a creator and a lock date. Info 32 is for file 502,
        // which already has row 33 in t_wtp_attstateinfo.
        Seed.load("""
                {"sql": [
                  "insert into t_wtte_info(fid, fcreatorid, ffileboid, fpersonid, flockto) values (31, 10, 501, 601, '2024-03-31 00:00:00')",
                  "insert into t_wtte_info(fid, ffileboid, fpersonid) values (32, 502, 602)",
                  "insert into t_wtte_infohis(fvid, fid, ffileboid, fdatastatus) values (41, 31, 501, '1')",
                  "insert into t_wtte_infohis(fvid, fid, ffileboid, fdatastatus) values (42, 32, 502, '1')",
                  "insert into t_wtp_attstateinfo(fid, ffileboid) values (33, 502)"]}""");
        new AttStateInfoUpgradeImpl().execute(RequestContext.get(), new HashMap<>());

        List<Map<String, Object>> info = Sql.query("select fid, fpersonid, flockto from t_wtp_attstateinfo order by fid", null);
        // Row 33 plus the copy of 31, so file 502's info 32 was not copied.
        assertEquals(2, info.size());
        assertEquals(601L, info.get(0).get("fpersonid"));
        // The lock date comes back as a timestamp, hence the trailing .0.
        assertEquals("2024-03-31 00:00:00.0", info.get(0).get("flockto").toString());
        List<Map<String, Object>> conf = Sql.query("select fid, fstatus, fenable, ffileboid from t_wtp_attinfoconf", null);
        // The config row keeps the source fid and file, and is written with status C and enable 1.
        assertEquals(List.of(Map.of("fid", 31L, "fstatus", "C", "fenable", "1", "ffileboid", 501L)), conf);
        List<Map<String, Object>> his = Sql.query("select fvid, fid, fstatus, fdatastatus from t_wtp_attinfoconfhis", null);
        // The history row keeps vid 41 and datastatus 1 from t_wtte_infohis and gets status C.
        assertEquals(List.of(Map.of("fvid", 41L, "fid", 31L, "fstatus", "C", "fdatastatus", "1")), his);
    }

    @Test
    void aFailingInsertUndoesTheInsertsBeforeIt() {
        // Dropping the config history table makes the last insert fail.
        Seed.load("""
                {"sql": [
                  "insert into t_wtte_info(fid, ffileboid, fpersonid) values (31, 501, 601)",
                  "insert into t_wtte_infohis(fvid, fid, ffileboid, fdatastatus) values (41, 31, 501, '1')",
                  "drop table t_wtp_attinfoconfhis"]}""");
        assertThrows(KDBizException.class, () -> new AttStateInfoUpgradeImpl().execute(RequestContext.get(), new HashMap<>()));

        // The state info insert made before the failure is gone.
        assertEquals(List.of(), Sql.query("select fid from t_wtp_attstateinfo", null));
    }
}
