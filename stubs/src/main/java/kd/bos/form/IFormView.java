// Stand-in for the host platform's IFormView, written from this project's calls: a shown form with its
// data model, page cache, controls and child pages. standin.FormView is the in-memory implementation.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    /** The entity the form shows. */
    String getEntityId();

    /** The control with this key, or null when the form has none. */
    <T extends Control> T getControl(String key);

    IFormView getParentView();

    /** An open page of this session by its page id, or null. */
    IFormView getView(String pageId);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    /** A tip shown for this many milliseconds. */
    void showTipNotification(String message, int duration);

    void showErrorNotification(String message);

    void close();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateView(String key);

    void invokeOperation(String operationKey);

    void sendFormAction(IFormView view);
}
