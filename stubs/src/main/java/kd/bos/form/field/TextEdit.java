// Stand-in for the host platform's TextEdit, written from this project's calls: the edit control of a text field.
package kd.bos.form.field;

public class TextEdit extends FieldEdit {

    public TextEdit(String key) {
        super(key);
    }
}
