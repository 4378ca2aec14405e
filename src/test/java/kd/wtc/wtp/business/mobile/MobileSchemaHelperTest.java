/*
 * Checks two MobileSchemaHelper behaviours on the mobile schema form. The first packs the three
 * bill-type checkboxes into the single selectedbill text field and unpacks them again. The second
 * reuses one page id per attendance item when that item's page is reopened. The view helper seeds
 * the checkboxes from a JSON object, so each case starts from a known model.
 */
package kd.wtc.wtp.business.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.FormView;
import standin.Seed;

class MobileSchemaHelperTest {

    private final MobileSchemaHelper helper = MobileSchemaHelper.getInstance();

    /**
     * Sets the three boolean fields from the arguments; the order leave, overtime, trip is the
     * order the assertions read them back in.
     */
    private static FormView view(boolean leave, boolean overtime, boolean trip) {
        return new FormView("wtp_mobileschema", Seed.toObject(JSON.parseObject(String.format(
                "{\"wtabm_vaapply\": %s, \"wtom_overtimeapplybill\": %s, \"wtam_busitripbill\": %s}", leave, overtime, trip)),
                new DynamicObjectType("wtp_mobileschema")));
    }

    @Test
    void checkedBillsArePackedIntoOneFieldAndBack() {
        FormView view = view(true, false, true);
        helper.setDataToSelectBill(view);
        // Checked fields appear upper-cased in field order, each followed by a comma, with one
        // leading comma. Once a bill is packed, the raw field is hidden.
        assertEquals(",WTABM_VAAPPLY,WTAM_BUSITRIPBILL,", view.getModel().getValue("selectedbill"));
        assertFalse(view.isVisible("selectedbill"));

        FormView other = view(false, false, false);
        other.getModel().setValue("selectedbill", view.getModel().getValue("selectedbill"));
        helper.setSelectBillToData(other);
        assertEquals(List.of(true, false, true), List.of(other.getModel().getValue("wtabm_vaapply"),
                other.getModel().getValue("wtom_overtimeapplybill"), other.getModel().getValue("wtam_busitripbill")));

        // An empty packed string leaves every checkbox unset. Packing them again therefore yields
        // null, and the field stays visible.
        FormView none = new FormView("wtp_mobileschema", (DynamicObject) new DynamicObjectType("wtp_mobileschema").createInstance());
        none.getModel().setValue("selectedbill", "");
        helper.setSelectBillToData(none);
        helper.setDataToSelectBill(none);
        assertNull(none.getModel().getValue("selectedbill"));
        assertTrue(none.isVisible("selectedbill"));
    }

    @Test
    void anItemReopensOnItsPage() {
        FormView view = new FormView("wtp_mobileschema", new DynamicObject());
        BillShowParameter first = new BillShowParameter();
        first.setFormId("wtbd_attitem");
        // Asking twice for item 11 gives the second parameter the first call's page id, while item
        // 12 gets a different one. The view still ends with three children after the three calls.
        helper.cacheAttItemPageId(11L, first, view);
        BillShowParameter again = new BillShowParameter();
        again.setFormId("wtbd_attitem");
        helper.cacheAttItemPageId(11L, again, view);
        BillShowParameter another = new BillShowParameter();
        helper.cacheAttItemPageId(12L, another, view);
        assertEquals(first.getPageId(), again.getPageId());
        assertFalse(first.getPageId().equals(another.getPageId()));
        assertEquals(3, view.children().size());
    }
}
