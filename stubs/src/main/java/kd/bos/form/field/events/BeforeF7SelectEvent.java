// Stand-in for the host platform's BeforeF7SelectEvent, written from this project's calls: a base data
// selector about to open for a field; listeners may cancel it or add filters to its list.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent {

    private final String fieldKey;

    private final FormShowParameter formShowParameter;

    private final List<QFilter> customQFilters = new ArrayList<>();

    private boolean cancel;

    public BeforeF7SelectEvent(String fieldKey, FormShowParameter formShowParameter) {
        this.fieldKey = fieldKey;
        this.formShowParameter = formShowParameter;
    }

    public IDataEntityProperty getProperty() {
        return () -> fieldKey;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }
}
