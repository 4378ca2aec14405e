// Stand-in for the host platform's ComboItem, written from this project's calls: one item of a pick list,
// by value.
package kd.bos.form.field;

public class ComboItem {

    private final String value;

    public ComboItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
