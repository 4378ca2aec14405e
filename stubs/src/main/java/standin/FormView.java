// Stand-in host part: the in-memory form view. A view holds its show parameter, a FormModel, a page-cache
// map and the controls its form has; showForm opens a child view under a new page id (or the one given),
// its custom parameters round-tripped through JSON as the host's would be, and getView finds any open page
// by id. Notifications and invoked operations are recorded, visibility and enabling are kept per key.
// A view is also a list view: refresh counts the times its rows were read again; close ends its page. A
// list shown from a view opens as a ListView over the entity it lists.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.list.ListView;

public class FormView implements IListView {

    private static final Map<String, FormView> PAGES = new ConcurrentHashMap<>();

    private final FormShowParameter parameter;

    private final FormModel model;

    private final FormView parent;

    private final PageCache cache;

    private final Map<String, Control> controls = new LinkedHashMap<>();

    private final Map<String, Boolean> visible = new HashMap<>();

    private final Map<String, Boolean> enabled = new HashMap<>();

    private final List<String> notifications = new ArrayList<>();

    private final List<String> operations = new ArrayList<>();

    private final List<FormView> children = new ArrayList<>();

    private int refreshes;

    private boolean closed;

    /** A top page showing the form over this data. */
    public FormView(String formId, DynamicObject data) {
        this(parameter(formId), data, null);
    }

    protected FormView(FormShowParameter parameter, DynamicObject data, FormView parent) {
        this.parameter = parameter;
        this.model = new FormModel(data);
        this.parent = parent;
        if (parameter.getPageId() == null) {
            parameter.setPageId(UUID.randomUUID().toString().replace("-", ""));
        }
        this.cache = new PageCache(parameter.getPageId());
        PAGES.put(parameter.getPageId(), this);
    }

    private static FormShowParameter parameter(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }

    /** Stand-in internals: the controls the form has, as its design would give them. */
    public FormView with(Control... controls) {
        for (Control control : controls) {
            this.controls.put(control.getKey(), control);
        }
        return this;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return cache;
    }

    @Override
    public String getEntityId() {
        return parameter.getFormId();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return pageId == null ? null : PAGES.get(pageId);
    }

    @Override
    public void showForm(FormShowParameter shown) {
        if (shown.getPageId() == null) {
            shown.setPageId(UUID.randomUUID().toString().replace("-", ""));
        }
        FormShowParameter copy = (FormShowParameter) SerializationUtils.deSerializeFromBase64(SerializationUtils.serializeToBase64(shown));
        copy.setParentPageId(shown.getParentPageId() == null ? getPageId() : shown.getParentPageId());
        copy.setCustomParams(JSON.parseObject(JSON.toJSONString(Seed.plain(shown.getCustomParams()))));
        children.add(copy instanceof ListShowParameter ? new ListView((ListShowParameter) copy, this)
                : new FormView(copy, (DynamicObject) new DynamicObjectType(shown.getFormId()).createInstance(), this));
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add("tip: " + message);
    }

    /**
     * This stub drops the duration and records only the message, while the host keeps the tip on
     * screen for the given duration.
     */
    @Override
    public void showTipNotification(String message, int duration) {
        showTipNotification(message);
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add("error: " + message);
    }

    @Override
    public void close() {
        closed = true;
        PAGES.remove(getPageId());
    }

    @Override
    public void refresh() {
        refreshes++;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void updateView(String key) {
        // The stand-in draws nothing, so there is nothing to redraw.
    }

    @Override
    public void invokeOperation(String operationKey) {
        operations.add(operationKey);
    }

    @Override
    public void sendFormAction(IFormView view) {
        // The stand-in has no client to send the child's actions to.
    }

    /** Stand-in internals: the notifications shown, as "tip: ..." or "error: ...". */
    public List<String> notifications() {
        return notifications;
    }

    /** Stand-in internals: the operations invoked on this view. */
    public List<String> operations() {
        return operations;
    }

    /** Stand-in internals: the child views this view showed, in order. */
    public List<FormView> children() {
        return children;
    }

    /** Stand-in internals: how often the list was refreshed. */
    public int refreshes() {
        return refreshes;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, Boolean.TRUE);
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, Boolean.TRUE);
    }
}
