/*
 * Checks AttFileScheduleUpgradeImpl.execute. It fills blank attendance statuses in the ws, ad and
 * card schedule tables from the attendance tag of each row's file, falling back to 1. It also
 * undoes its earlier statements when a later one fails.
 */
package kd.wtc.wtp.business.task.upgrade.attfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import standin.Seed;
import standin.Sql;

class AttFileScheduleUpgradeImplTest {

    /**
     * Reads a table's statuses ordered by file vid, so the lists below line up with files 21, 22
     * and 99.
     */
    private static List<Object> statuses(String table) {
        return Sql.query("select fattendstatus from " + table + " order by fattfilevid", null).stream()
                .map(row -> row.get("fattendstatus")).collect(Collectors.toList());
    }

    @Test
    void fillsEmptyStatusesFromTheFileTagOrOne() {
        // File 21 links to tag 11 with status 2, file 22 links to tag 12 with no status, and file
        // 99 has no file row. The schedule rows hold a blank, an empty string, a set status or no
        // status at all.
        Seed.load("""
                {"sql": [
                  "insert into t_wtbd_attendtag(fid, fattendstatus) values (11, '2')",
                  "insert into t_wtbd_attendtag(fid, fattendstatus) values (12, null)",
                  "insert into t_wtp_attfilebase(fid, fatttagid) values (21, 11)",
                  "insert into t_wtp_attfilebase(fid, fatttagid) values (22, 12)",
                  "insert into t_wtp_wsschedule(fattfilevid, fattendstatus) values (21, ' ')",
                  "insert into t_wtp_wsschedule(fattfilevid, fattendstatus) values (22, '')",
                  "insert into t_wtp_wsschedule(fattfilevid, fattendstatus) values (99, ' ')",
                  "insert into t_wtp_adschedule(fattfilevid, fattendstatus) values (21, '3')",
                  "insert into t_wtp_cardschedule(fattfilevid) values (21)"]}""");
        new AttFileScheduleUpgradeImpl().execute(RequestContext.get(), new HashMap<>());

        // File 21 takes its tag's status 2. File 22, whose tag has no status, and 99, with no
        // file, both get 1.
        assertEquals(List.of("2", "1", "1"), statuses("t_wtp_wsschedule"));
        // An existing status 3 is kept.
        assertEquals(List.of("3"), statuses("t_wtp_adschedule"));
        // A null status counts as empty and is filled from file 21's tag.
        assertEquals(List.of("2"), statuses("t_wtp_cardschedule"));
    }

    @Test
    void aFailingStatementUndoesTheStatementsBeforeIt() {
        // Dropping t_wtp_adschedule makes a statement after the wsschedule update fail.
        Seed.load("""
                {"sql": [
                  "insert into t_wtbd_attendtag(fid, fattendstatus) values (11, '2')",
                  "insert into t_wtp_attfilebase(fid, fatttagid) values (21, 11)",
                  "insert into t_wtp_wsschedule(fattfilevid, fattendstatus) values (21, ' ')",
                  "drop table t_wtp_adschedule"]}""");
        // The SQL failure surfaces as a KDBizException.
        assertThrows(KDBizException.class, () -> new AttFileScheduleUpgradeImpl().execute(RequestContext.get(), new HashMap<>()));

        // The blank status is back, so the wsschedule update made before the failure was rolled
        // back.
        assertEquals(List.of(" "), statuses("t_wtp_wsschedule"));
    }
}
