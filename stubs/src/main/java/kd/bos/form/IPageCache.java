// Stand-in for the host platform's IPageCache, written from this project's calls: text values kept per page.
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);
}
