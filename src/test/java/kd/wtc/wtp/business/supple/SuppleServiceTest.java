/*
 * Checks that SuppleService.setMustInput sets or clears the required flag on each named field
 * control of the view. Names without a control are skipped, and a call with no names changes
 * nothing.
 */
package kd.wtc.wtp.business.supple;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.FieldEdit;
import standin.FormView;

class SuppleServiceTest {

    @Test
    void mustInputGoesOnEveryFieldTheFormHas() {
        FieldEdit card = new FieldEdit("card");
        FieldEdit reason = new FieldEdit("reason");
        FormView view = new FormView("wtp_suppleplan", new DynamicObject()).with(card, reason);
        SuppleService.setMustInput(true, view, "card", "reason", "nosuchfield");
        assertEquals(List.of(true, true), List.of(card.isMustInput(), reason.isMustInput()));
        // Clearing affects only the names passed, so card stays required. The call with no names
        // leaves both fields as they were.
        SuppleService.setMustInput(false, view, "reason");
        SuppleService.setMustInput(false, view);
        assertEquals(List.of(true, false), List.of(card.isMustInput(), reason.isMustInput()));
    }
}
