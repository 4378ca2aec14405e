// Stand-in for the sibling module's WTCResManager, written from this project's calls: fills a
// multi-language value from a resource text, one language at a time, multi-language arguments taking
// their value in that language.
package kd.wtc.wtbs.common.util;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;

public final class WTCResManager {

    private WTCResManager() {
    }

    /** Sets target, in the current language and in every language of the arguments, to text filled from args. */
    public static void setLocaleString(ILocaleString target, String text, String resourceId, String project, Object... args) {
        Set<String> languages = new LinkedHashSet<>();
        languages.add("zh_CN");
        for (Object arg : args) {
            if (arg instanceof LocaleString) {
                languages.addAll(((LocaleString) arg).keySet());
            }
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (String language : languages) {
            Object[] filled = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                filled[i] = args[i] instanceof LocaleString ? ((LocaleString) args[i]).getOrDefault(language,
                        ((LocaleString) args[i]).getLocaleValue()) : args[i];
            }
            values.put(language, ResManager.loadKDString(text, resourceId, project, filled));
        }
        ((LocaleString) target).putAll(values);
    }
}
