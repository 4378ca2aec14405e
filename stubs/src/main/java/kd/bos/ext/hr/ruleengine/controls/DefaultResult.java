// Stand-in for the host platform's rule-engine DefaultResult control, written from this project's calls: the
// editor of a policy's default result, holding its result JSON.
package kd.bos.ext.hr.ruleengine.controls;

import kd.bos.form.control.Control;

public class DefaultResult extends Control {

    private String value;

    public DefaultResult(String key) {
        super(key);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
