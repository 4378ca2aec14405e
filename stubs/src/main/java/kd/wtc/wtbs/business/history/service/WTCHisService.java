// Stand-in for the sibling module's WTCHisService, written from this project's calls: a history-model form
// is locked while it is shown for viewing.
package kd.wtc.wtbs.business.history.service;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;

public final class WTCHisService {

    private WTCHisService() {
    }

    public static boolean isLock(IFormView view) {
        return view.getFormShowParameter().getStatus() == OperationStatus.VIEW;
    }
}
