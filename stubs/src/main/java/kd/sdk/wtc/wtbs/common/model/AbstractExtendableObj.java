// Stand-in for the sibling module's AbstractExtendableObj, written from this project's calls: an object
// that carries extra attributes by name.
package kd.sdk.wtc.wtbs.common.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractExtendableObj implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> extAttributes = new HashMap<>();

    public Object getExtAttribute(String key) {
        return extAttributes.get(key);
    }

    public void setExtAttribute(String key, Object value) {
        extAttributes.put(key, value);
    }
}
