// Stand-in for the sibling module's DataBaseEditService, written from this project's calls: the show
// parameter of a base-data form.
package kd.wtc.wtbs.business.web;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public final class DataBaseEditService {

    private DataBaseEditService() {
    }

    public static FormShowParameter getFormShowParameter(String formId, ShowType showType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        return parameter;
    }
}
