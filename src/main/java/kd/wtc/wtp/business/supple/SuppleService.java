/*
 * Sets or clears the required flag on form field controls of an IFormView; the varargs overload
 * applies the single-key overload to each key, and keys with no control are skipped.
 */
package kd.wtc.wtp.business.supple;

import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;

public class SuppleService {

    public static void setMustInput(boolean mustInput, IFormView view, String... apKeys) {
        for (String apKey : apKeys) {
            setMustInput(apKey, mustInput, view);
        }
    }

    public static void setMustInput(String apKey, boolean mustInput, IFormView view) {
        FieldEdit control = view.getControl(apKey);
        if (control != null) {
            control.setMustInput(mustInput);
        }
    }

}
