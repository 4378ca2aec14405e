// Stand-in for the host platform's ListShowParameter, written from this project's calls: the show
// parameter of a list (an F7 selector or a list page), with its list filter and the entity it lists.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private static final long serialVersionUID = 1L;

    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    private String billFormId;

    private boolean lookUp;

    private long useOrgId;

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    /** The entity whose rows the list shows. */
    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    /** True for a selection (F7) list. */
    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    /** The organisation whose data the list shows. */
    public void setUseOrgId(long useOrgId) {
        this.useOrgId = useOrgId;
    }
}
