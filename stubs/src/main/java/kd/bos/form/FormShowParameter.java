// Stand-in for the host platform's FormShowParameter, written from this project's calls: which form to
// show, how, in which status, with which custom parameters; the page id is given when it is shown.
package kd.bos.form;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;

    private String formId;

    private String caption;

    private String pageId;

    private String parentPageId;

    private boolean showTitle = true;

    private OperationStatus status = OperationStatus.ADDNEW;

    private CloseCallBack closeCallBack;

    private final OpenStyle openStyle = new OpenStyle();

    /** Not serialised: a shown form takes its custom parameters through JSON. */
    private transient Map<String, Object> customParams = new LinkedHashMap<>();

    private boolean hasRight;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** The form's name as it shows: its caption, or its form id when it has none. */
    public String getFormName() {
        return caption == null ? formId : caption;
    }

    /** True opens the form without a permission check. */
    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = new LinkedHashMap<>(customParams);
    }
}
