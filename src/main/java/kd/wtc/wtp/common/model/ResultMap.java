package kd.wtc.wtp.common.model;

/**
 * 结果封装: a result value with the message that explains it.
 *
 * @param <T> the type of the result value
 */
public class ResultMap<T> {

    /**
     * 结果提示
     */
    private String message;

    /**
     * 结果数据
     */
    private T data;

    /**
     * Both fields are null until set, and either may be set without the other.
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
