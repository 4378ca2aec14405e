/*
 * Keeps a form's separate bill checkbox fields in step with one comma-joined "selectedbill" text
 * value, and reuses page ids when showing attendance-item bills. setDataToSelectBill packs the
 * checked fields into the text value and setSelectBillToData unpacks it, so the two must agree on
 * case and separator. cacheAttItemPageId keeps one page id per attendance item in the view's page
 * cache. The single instance is created lazily through a nested holder class.
 */
package kd.wtc.wtp.business.mobile;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtp.constants.mobile.MobileConfConstants;

public class MobileSchemaHelper {
    private MobileSchemaHelper() {
    }

    /**
     * The holder class is loaded on the first call here, which is when the one instance gets
     * created.
     */
    public static MobileSchemaHelper getInstance() {
        return Instance.INSTANCE;
    }

    private static class Instance {
        private static MobileSchemaHelper INSTANCE = new MobileSchemaHelper();
    }

    public void setDataToSelectBill(IFormView view) {
        // Each checked field adds its upper-cased key and a comma, and a leading comma is added
        // below, so checked fields a and b give ",A,B,".
        StringBuilder result = new StringBuilder(10);
        for (String field : MobileConfConstants.SELECT_BILLS) {
            // The cast unboxes the value, so each listed field must hold a non-null Boolean.
            boolean value = (boolean) view.getModel().getValue(field);
            if (value) {
                result.append(field.toUpperCase()).append(',');
            }
        }
        if (result.length() > 0) {
            String data = "," + result;
            view.getModel().setValue("selectedbill", data);
            view.setVisible(Boolean.FALSE, "selectedbill");
        } else {
            view.getModel().setValue("selectedbill", null);
            view.setVisible(Boolean.TRUE, "selectedbill");
        }
    }

    public void setSelectBillToData(IFormView view) {
        String selectBills = (String) view.getModel().getValue("selectedbill");
        if (HRStringUtils.isEmpty(selectBills)) {
            return;
        }
        // The leading and trailing commas yield empty pieces, which are skipped. Only true is ever
        // set here, so fields missing from the value keep their current state.
        String[] bills = selectBills.split(",");
        for (String bill : bills) {
            if (HRStringUtils.isNotEmpty(bill)) {
                view.getModel().setValue(bill.toLowerCase(), true);
            }
        }
    }

    public void cacheAttItemPageId(long attItemId, BillShowParameter showParameter, IFormView view) {
        WTCPageCache wtcPageCache = new WTCPageCache(view);
        // The cache key is the attendance item id as text. A cached id makes the form open under
        // the same page id, and the page id is stored only after the first showForm for that item.
        String pageId = (String) wtcPageCache.get(String.valueOf(attItemId), String.class);
        if (HRStringUtils.isNotEmpty(pageId)) {
            showParameter.setPageId(pageId);
        }
        view.showForm(showParameter);
        if (HRStringUtils.isEmpty(pageId)) {
            wtcPageCache.put(String.valueOf(attItemId), showParameter.getPageId());
        }
    }
}
