// Stand-in for the host platform's ILocaleString, written from this project's calls: a multi-language
// text, one value per language; the plain value is the one of the current language (zh_CN here).
package kd.bos.dataentity.entity;

public interface ILocaleString {

    String getLocaleValue();

    void setLocaleValue(String value);

    String getLocaleValue_zh_CN();

    void setLocaleValue_zh_CN(String value);

    String getLocaleValue_zh_TW();

    void setLocaleValue_zh_TW(String value);

    String getLocaleValue_en();

    void setLocaleValue_en(String value);
}
