// Stand-in for the host platform's IListView, written from this project's calls: a shown list, a form
// view whose rows can be read again. standin.FormView is the in-memory implementation.
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    /** Reads the list's rows again. */
    void refresh();
}
