// Stand-in for the host platform's OrmLocaleValue, written from this project's calls: the value of a
// multi-language text field as the data layer holds it.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {

    private static final long serialVersionUID = 1L;

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String localeValue) {
        setLocaleValue(localeValue);
    }
}
