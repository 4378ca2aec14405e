// Stand-in for the host platform's OrmLocaleValue, written from this project's calls: the value of a
// multi-language text field, here the text of the current language only.
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class OrmLocaleValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String localeValue;

    public OrmLocaleValue(String localeValue) {
        this.localeValue = localeValue;
    }

    public String getLocaleValue() {
        return localeValue;
    }

    @Override
    public String toString() {
        return localeValue;
    }
}
