// Stand-in for the host platform's OperationResult, written from this project's calls: whether an operation
// succeeded, its message and its errors.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private boolean success = true;

    private String message;

    private final List<IOperateInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** Adds an error; the operation has then failed. */
    public void addErrorInfo(IOperateInfo error) {
        errors.add(error);
        success = false;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    @Override
    public String toString() {
        List<String> texts = new ArrayList<>();
        errors.forEach(error -> texts.add(error.getMessage()));
        return "OperationResult{success=" + success + ", message=" + message + ", errors=" + texts + "}";
    }
}
