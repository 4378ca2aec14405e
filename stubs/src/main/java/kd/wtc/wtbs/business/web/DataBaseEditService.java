// Stand-in for the sibling module's DataBaseEditService, written from this project's calls: the show
// parameter of a base-data form, and the system fields of a new record (creator and modifier the current
// user, created and modified at the given time).
package kd.wtc.wtbs.business.web;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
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

    public static void setSysField(DynamicObject record, Date time) {
        long user = RequestContext.get().getCurrUserId();
        record.set("creator", user);
        record.set("createtime", time);
        record.set("modifier", user);
        record.set("modifytime", time);
    }
}
