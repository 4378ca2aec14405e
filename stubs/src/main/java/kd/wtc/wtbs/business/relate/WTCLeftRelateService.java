// Stand-in for the sibling module's WTCLeftRelateService, written from this project's calls: whether a list
// shows the common search at its top, as its "is_show_top_common_search" parameter says.
package kd.wtc.wtbs.business.relate;

import kd.bos.form.IFormView;

public final class WTCLeftRelateService {

    private WTCLeftRelateService() {
    }

    public static boolean isShowTopCommonSearch(IFormView view) {
        return Boolean.TRUE.equals(view.getFormShowParameter().getCustomParam("is_show_top_common_search"));
    }
}
