// Stand-in for the host platform's LocaleString, written from this project's calls: the language ->
// text map behind a multi-language property; the current language is zh_CN.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {

    private static final long serialVersionUID = 1L;

    private static final String CURRENT = "zh_CN";

    @Override
    public String getLocaleValue() {
        return get(CURRENT);
    }

    @Override
    public void setLocaleValue(String value) {
        put(CURRENT, value);
    }

    @Override
    public String getLocaleValue_zh_CN() {
        return get("zh_CN");
    }

    @Override
    public void setLocaleValue_zh_CN(String value) {
        put("zh_CN", value);
    }

    @Override
    public String getLocaleValue_zh_TW() {
        return get("zh_TW");
    }

    @Override
    public void setLocaleValue_zh_TW(String value) {
        put("zh_TW", value);
    }

    @Override
    public String getLocaleValue_en() {
        return get("en");
    }

    @Override
    public void setLocaleValue_en(String value) {
        put("en", value);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
