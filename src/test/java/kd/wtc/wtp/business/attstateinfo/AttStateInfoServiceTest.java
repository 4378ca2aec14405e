package kd.wtc.wtp.business.attstateinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.business.attperiod.PeriodSeed;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoInitModel;
import kd.wtc.wtp.common.model.attstateinfo.FrozenBO;
import standin.Seed;
import standin.Store;

class AttStateInfoServiceTest {

    private static final AttStateInfoService SERVICE = AttStateInfoService.getInstance();

    private static final long FILE_1 = 5000000001L;

    private static final long FILE_2 = 5000000002L;

    private static Map<Long, java.util.Date> dates(Object... fileAndDate) {
        Map<Long, java.util.Date> map = new HashMap<>();
        for (int i = 0; i < fileAndDate.length; i += 2) {
            map.put((Long) fileAndDate[i], fileAndDate[i + 1] == null ? null : Date.valueOf((String) fileAndDate[i + 1]));
        }
        return map;
    }

    private static String state(long id, String... properties) {
        DynamicObject row = Store.get().find("wtp_attstateinfo", id);
        return String.join(" ", Arrays.stream(properties).map(p -> p + "=" + (row.get(p) == null ? "-" : String.format("%tF", row.getDate(p)))).toList());
    }

    private static FrozenBO frozen(long file, String start, String end) {
        FrozenBO frozen = new FrozenBO();
        frozen.setFileBoid(file);
        frozen.setStart(start == null ? null : Date.valueOf(start));
        frozen.setEnd(end == null ? null : Date.valueOf(end));
        return frozen;
    }

    @Test
    void initialisesFreezesAndUnfreezesStateInfo() {
        Seed.load("{\"context\": {\"userId\": 10, \"orgId\": 100}}");
        AttStateInfoInitModel model = new AttStateInfoInitModel();
        model.setId(701L);
        model.setFileBoId(FILE_1);
        model.setPersonId(601L);
        model.setAllowReAccountTime(Date.valueOf("2024-01-01"));
        SERVICE.initAttStateInfo(List.of(model));
        SERVICE.initAttStateInfo(new ArrayList<>());

        DynamicObject info = Store.get().find("wtp_attstateinfo", 701L);
        assertEquals(List.of(FILE_1, 601L, 10L), List.of(info.get("fileboid"), info.get("personid"), info.get("creator")));
        DynamicObject config = PeriodSeed.rows("wtp_attinfoconf", null).get(0);
        assertEquals(List.of("C", "1", FILE_1), List.of(config.get("status"), config.get("enable"), config.get("fileboid")));
        assertEquals(config.getPkValue(), PeriodSeed.rows("wtp_attinfoconfhis", null).get(0).get("boid"));
        assertFalse(SERVICE.hasAnyOneFrozen());

        SERVICE.frozen(List.of(frozen(FILE_1, "2024-03-01", "2024-03-31")));
        assertTrue(SERVICE.hasAnyOneFrozen());
        FrozenBO range = SERVICE.queryFrozenRange(List.of(FILE_1, FILE_2)).get(FILE_1);
        assertEquals("2024-03-01..2024-03-31", String.format("%tF..%tF", range.getStart(), range.getEnd()));
        SERVICE.frozen(List.of(frozen(FILE_1, "2024-03-01", "2024-03-31"), frozen(FILE_1, "2024-04-01", "2024-04-30")));
        assertEquals("frozenstartdate=2024-04-01 frozenenddate=2024-04-30", state(701L, "frozenstartdate", "frozenenddate"));
        SERVICE.unfrozen(List.of(frozen(FILE_1, null, null)));
        assertEquals("frozenstartdate=- frozenenddate=-", state(701L, "frozenstartdate", "frozenenddate"));
        assertFalse(SERVICE.hasAnyOneFrozen());
    }

    @Test
    void lockStorageAndAccountDatesMoveTogether() {
        PeriodSeed.load();
        SERVICE.frozen(List.of(frozen(FILE_1, "2024-01-10", "2024-01-20")));
        SERVICE.lockTo(dates(FILE_1, "2024-01-31"));
        assertEquals("lockto=2024-01-31", state(701L, "lockto"));
        assertEquals("1", Store.get().find("wtp_attperiod", 801L).getDynamicObjectCollection("attperiodentry").get(0).getString("quotestatus"));

        // storing up to a later date clears the freeze and pushes the lock date up to it
        SERVICE.storageTo(dates(FILE_1, "2024-02-10", FILE_2, "2024-02-10"));
        assertEquals("storageto=2024-02-10 lockto=2024-02-10 frozenstartdate=- frozenenddate=-",
                state(701L, "storageto", "lockto", "frozenstartdate", "frozenenddate"));
        assertEquals("storageto=2024-02-10 lockto=-", state(702L, "storageto", "lockto"));
        SERVICE.unstorageTo(dates(FILE_1, "2024-01-15"));
        SERVICE.accountTo(dates(FILE_1, "2024-01-31", FILE_2, null));
        assertEquals("storageto=2024-01-15 lockto=2024-02-10 accountto=2024-01-31", state(701L, "storageto", "lockto", "accountto"));

        SERVICE.unlockTo(dates(FILE_1, null));
        assertEquals("lockto=-", state(701L, "lockto"));
        assertEquals("0", Store.get().find("wtp_attperiod", 801L).getDynamicObjectCollection("attperiodentry").get(0).getString("quotestatus"));
    }

    @Test
    void exceptionInfoIsWrittenAndReadBack() {
        PeriodSeed.load();
        Map<String, Object> exc = new HashMap<>();
        exc.put("isinfoexc", true);
        exc.put("excstartdate", Date.valueOf("2024-02-01"));
        SERVICE.updateExcInfo(Map.of(FILE_2, exc), List.of(FILE_2));

        AttStateInfoBO byId = SERVICE.queryAttStateInfoById(List.of(702L)).get(0);
        assertEquals(List.of(702L, FILE_2, 602L, true), List.of(byId.getId(), byId.getFileBoid(), byId.getPersonId(), byId.isInfoExc()));
        assertEquals("2024-02-01 null", String.format("%tF %s", byId.getExcStartDate(), byId.getExcEndDate()));
        List<AttStateInfoBO> byBoid = SERVICE.queryAttStateInfoByBoid(List.of(FILE_1, FILE_2, 1L));
        assertEquals(List.of(false, true), byBoid.stream().map(AttStateInfoBO::isInfoExc).toList());
        assertEquals(List.of(), SERVICE.queryAttStateInfoById(null));
    }
}
