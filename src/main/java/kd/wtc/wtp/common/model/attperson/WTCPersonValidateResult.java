package kd.wtc.wtp.common.model.attperson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 人员校验结果: the errors a check found, by attendance person id; each error is a message map of a title
 * (the kind of data that blocks the operation) and a message. No error means the check passed.
 */
public class WTCPersonValidateResult {

    public static final String TITLE = "title";

    public static final String MESSAGE = "message";

    /**
     * LinkedHashMap keeps persons in the order of their first error, which convertOperationResult
     * follows.
     */
    private final Map<Long, List<Map<String, String>>> errorMsgMap = new LinkedHashMap<>();

    public static Map<String, String> genMsgMap(String title, String message) {
        // Capacity 4 holds the two entries without resizing.
        Map<String, String> msgMap = new HashMap<>(4);
        msgMap.put(TITLE, title);
        msgMap.put(MESSAGE, message);
        return msgMap;
    }

    public void addErrorMsg(Long personId, Map<String, String> msgMap) {
        // Errors of one person accumulate in a list; a null personId is a valid key.
        errorMsgMap.computeIfAbsent(personId, k -> new ArrayList<>()).add(msgMap);
    }

    /** Adds the errors of another result to this one. */
    public void merge(WTCPersonValidateResult other) {
        if (other != null) {
            // The other result's message maps are added as they are, not copied, and go after this
            // result's own.
            other.errorMsgMap.forEach((personId, msgMaps) -> msgMaps.forEach(msgMap -> addErrorMsg(personId, msgMap)));
        }
    }

    public boolean isSuccess() {
        return errorMsgMap.isEmpty();
    }

    public Map<Long, List<Map<String, String>>> getErrorMsgMap() {
        return errorMsgMap;
    }
}
