// Stand-in for the host platform's ListView, written from this project's calls: a shown list over the rows
// of one entity (its bill form). It is a standin.FormView whose show parameter is a list's.
package kd.bos.mvc.list;

import kd.bos.list.ListShowParameter;
import standin.FormView;

public class ListView extends FormView {

    public ListView(ListShowParameter parameter, FormView parent) {
        super(parameter, new kd.bos.dataentity.entity.DynamicObject(), parent);
    }

    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }
}
