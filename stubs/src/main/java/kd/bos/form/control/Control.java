// Stand-in for the host platform's Control, written from this project's calls: a control of a form, by key.
package kd.bos.form.control;

public class Control {

    private String key;

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
