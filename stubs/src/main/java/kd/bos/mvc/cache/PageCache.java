// Stand-in for the host platform's PageCache, written from this project's calls: the text values kept for
// one page. standin.FormView keeps its page's values in one.
package kd.bos.mvc.cache;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IPageCache;

public class PageCache implements IPageCache {

    private final Map<String, String> values = new HashMap<>();

    /** The cache of the page with this id, empty as the page opens. */
    public PageCache(String pageId) {
    }

    @Override
    public String get(String key) {
        return values.get(key);
    }

    @Override
    public void put(String key, String value) {
        values.put(key, value);
    }
}
