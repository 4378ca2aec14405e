// Stand-in for the HR layer's HisResponse, written from this project's calls: the result code ("200" on
// success) and data of a history-model call.
package kd.hr.hbp.business.domain.model.newhismodel;

public class HisResponse<T> {

    private final String code;

    private final T data;

    public HisResponse(String code, T data) {
        this.code = code;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
