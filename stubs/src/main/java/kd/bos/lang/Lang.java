// Stand-in for the host platform's Lang, written from this project's calls: the language of the current
// user, here the JVM's default locale.
package kd.bos.lang;

import java.util.Locale;

public enum Lang {
    zh_CN,
    zh_TW,
    en_US;

    public static Lang get() {
        Locale locale = Locale.getDefault();
        if (!"zh".equals(locale.getLanguage())) {
            return en_US;
        }
        return "TW".equals(locale.getCountry()) || "HK".equals(locale.getCountry()) ? zh_TW : zh_CN;
    }
}
