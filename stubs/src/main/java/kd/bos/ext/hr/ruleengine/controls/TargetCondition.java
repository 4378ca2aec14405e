// Stand-in for the host platform's rule-engine TargetCondition control, written from this project's calls: the
// condition editor of a form, shown in a page state of its own.
package kd.bos.ext.hr.ruleengine.controls;

import kd.bos.form.control.Control;

public class TargetCondition extends Control {

    private String pageState;

    public TargetCondition(String key) {
        super(key);
    }

    public String getPageState() {
        return pageState;
    }

    public void setPageState(String pageState) {
        this.pageState = pageState;
    }
}
