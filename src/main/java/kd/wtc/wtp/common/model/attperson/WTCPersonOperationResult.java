package kd.wtc.wtp.common.model.attperson;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperationResult;

/**
 * 人员操作结果: whether an operation on attendance persons succeeded, with the messages of a failure and the
 * check errors that refused it.
 */
public class WTCPersonOperationResult {

    /**
     * A new result succeeds; only fail and merge can clear the flag.
     */
    private boolean success = true;

    private final List<String> messages = new ArrayList<>();

    private final WTCPersonValidateResult validateResult = new WTCPersonValidateResult();

    public static WTCPersonOperationResult success() {
        return new WTCPersonOperationResult();
    }

    public static WTCPersonOperationResult fail(String message) {
        WTCPersonOperationResult result = new WTCPersonOperationResult();
        result.success = false;
        result.messages.add(message);
        return result;
    }

    /**
     * Adds no message, so the converted operation result has an empty message and only the check
     * errors.
     */
    public static WTCPersonOperationResult fail(WTCPersonValidateResult validateResult) {
        WTCPersonOperationResult result = new WTCPersonOperationResult();
        result.success = false;
        result.validateResult.merge(validateResult);
        return result;
    }

    /** Takes in another result: this one fails when either does, and keeps the messages and errors of both. */
    public void merge(WTCPersonOperationResult other) {
        if (other != null) {
            // Once false, the flag stays false through later merges.
            success = success && other.success;
            messages.addAll(other.messages);
            validateResult.merge(other.validateResult);
        }
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The live list; additions by the caller show in later conversions.
     */
    public List<String> getMessages() {
        return messages;
    }

    public WTCPersonValidateResult getValidateResult() {
        return validateResult;
    }

    /**
     * 转换为操作结果: the same success, the messages joined as its message, and each message and each check
     * error's message as one of its errors.
     */
    public OperationResult convertOperationResult() {
        OperationResult operationResult = new OperationResult();
        operationResult.setSuccess(success);
        operationResult.setMessage(String.join(";", messages));
        // Each message appears twice: joined in the main message and again as its own error.
        messages.forEach(message -> operationResult.addErrorInfo(() -> message));
        // Check errors follow in the order persons first failed; only their messages are added,
        // not their titles.
        validateResult.getErrorMsgMap().values().forEach(msgMaps -> msgMaps.forEach(
                msgMap -> operationResult.addErrorInfo(() -> msgMap.get(WTCPersonValidateResult.MESSAGE))));
        return operationResult;
    }
}
