// Stand-in for the sibling module's AttFileF7QueryParam, written from this project's calls: a file query
// for a selection list, checked against the permission of a field on a form of an app.
package kd.wtc.wtbs.common.model.attfile;

public class AttFileF7QueryParam extends AttFileQueryParam {

    private String permField;

    private String formId;

    private String appId;

    public void setPermField(String permField) {
        this.permField = permField;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
