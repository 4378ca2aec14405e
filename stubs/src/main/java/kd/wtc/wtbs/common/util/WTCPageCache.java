// Stand-in for the sibling module's WTCPageCache, written from this project's calls: values of any type kept
// in a view's page cache as JSON; null removes the value.
package kd.wtc.wtbs.common.util;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class WTCPageCache {

    private final IPageCache pageCache;

    public WTCPageCache(IFormView view) {
        this.pageCache = view.getPageCache();
    }

    public <T> T get(String key, Class<T> type) {
        String json = pageCache.get(key);
        return json == null ? null : JSON.parseObject(json, type);
    }

    public void put(String key, Object value) {
        pageCache.put(key, value == null ? null : JSON.toJSONString(value));
    }
}
