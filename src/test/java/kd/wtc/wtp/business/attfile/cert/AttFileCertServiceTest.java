/*
 * Checks how AttFileCertService picks persons whose attendance card must be added or released.
 * getAddCertDealId returns person ids for new files whose person has no file in effect.
 * getUpdateCertDealId returns a map with an add list and a delete list for status changes. Both
 * consult the stored files, so a test saves rows first to change what is in effect.
 */
package kd.wtc.wtp.business.attfile.cert;

import static kd.wtc.wtp.business.attfile.AttFileSeed.FILE_1;
import static kd.wtc.wtp.business.attfile.AttFileSeed.row;
import static kd.wtc.wtp.business.attfile.AttFileSeed.newFile;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.attfile.AttFileSeed;

class AttFileCertServiceTest {

    /**
     * The tag is set on the object given and that same object is returned, so the file can be
     * built inline in a list.
     */
    private static DynamicObject tagged(DynamicObject file, long tag) {
        file.set("atttag", tag);
        return file;
    }

    @Test
    void newFilesNeedACardForPersonsWithoutAFileInEffect() {
        AttFileSeed.load();
        DynamicObject chosen = newFile(603, 0, 100, "2024-06-01");
        DynamicObject selected = new DynamicObject();
        selected.set("person", 604L);
        chosen.set("selectperson", selected);
        // Person 601 already has a file in effect and is dropped; 603 is kept. The chosen file
        // contributes 604 from its selectperson. The file tagged 50003 is left out.
        assertEquals(List.of(603L, 604L), AttFileCertService.getAddCertDealId(List.of(newFile(601, 301, 200, "2024-06-01"),
                newFile(603, 0, 100, "2024-06-01"), chosen, tagged(newFile(605, 0, 100, "2024-06-01"), 50003L))));

        // once Bob's versions are all stopped he needs one again
        HRBaseServiceHelper files = new HRBaseServiceHelper("wtp_attfilebase");
        // Tagging both of person 602's stored versions 50003 leaves him nothing in effect, so a
        // new file for him needs a card.
        files.save(new DynamicObject[]{tagged(row("wtp_attfilebase", 5000000021L), 50003L), tagged(row("wtp_attfilebase", 5000000022L), 50003L)});
        assertEquals(List.of(602L), AttFileCertService.getAddCertDealId(List.of(newFile(602, 302, 100, "2024-06-01"))));
    }

    @Test
    void aStatusChangeReleasesOrAddsACardWhenNoOtherFileIsInEffect() {
        AttFileSeed.load();
        assertEquals(Map.of("add", List.of(), "delete", List.of(601L)),
                AttFileCertService.getUpdateCertDealId(List.of(tagged(row("wtp_attfilebase", 5000000011L), 50003L))));
        // the current row is matched to its version through sourcevid
        assertEquals(Map.of("add", List.of(), "delete", List.of(601L)),
                AttFileCertService.getUpdateCertDealId(List.of(tagged(row("wtp_attfilebase", FILE_1), 50003L))));
        // Bob's earlier version is still in effect, a person without files is passed over, and a new file matches no version
        assertEquals(Map.of("add", List.of(), "delete", List.of()), AttFileCertService.getUpdateCertDealId(List.of(
                tagged(row("wtp_attfilebase", 5000000022L), 50003L), newFile(603, 0, 100, "2024-06-01"), newFile(601, 301, 200, "2024-06-01"))));

        // Once the stopped tag is stored, returning the row to 50001 puts person 601 in the add
        // list instead.
        new HRBaseServiceHelper("wtp_attfilebase").saveOne(tagged(row("wtp_attfilebase", 5000000011L), 50003L));
        assertEquals(Map.of("add", List.of(601L), "delete", List.of()),
                AttFileCertService.getUpdateCertDealId(List.of(tagged(row("wtp_attfilebase", 5000000011L), 50001L))));
    }
}
