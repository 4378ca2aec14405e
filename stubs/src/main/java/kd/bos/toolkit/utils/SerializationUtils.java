// Stand-in for the host platform's toolkit SerializationUtils, written from this project's calls: hands on
// to kd.bos.dataentity.serialization.SerializationUtils.
package kd.bos.toolkit.utils;

public final class SerializationUtils {

    private SerializationUtils() {
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return kd.bos.dataentity.serialization.SerializationUtils.fromJsonString(json, type);
    }
}
