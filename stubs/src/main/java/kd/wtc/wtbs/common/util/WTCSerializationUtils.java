// Stand-in for the sibling module's WTCSerializationUtils, written from this project's calls: JSON that is
// empty or does not parse gives null; a JSON array gives a list of the type's beans.
package kd.wtc.wtbs.common.util;

import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class WTCSerializationUtils {

    private static final Log LOG = LogFactory.getLog(WTCSerializationUtils.class);

    private WTCSerializationUtils() {
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        if (json == null || json.isBlank()) {
            return null;
        }
        try {
            return SerializationUtils.fromJsonString(json, type);
        } catch (RuntimeException e) {
            LOG.warn("WTCSerializationUtils.fromJsonString cannot parse: {}", json);
            return null;
        }
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> type) {
        return JSON.parseArray(json, type);
    }
}
