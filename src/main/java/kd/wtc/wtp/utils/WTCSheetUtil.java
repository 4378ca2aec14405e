package kd.wtc.wtp.utils;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * Helpers for opening the forms of the rule pages.
 */
public class WTCSheetUtil {

    private WTCSheetUtil() {
    }

    /**
     * The show parameter of a form: how it opens (a modal dialog, or inside the container named by
     * targetKey), who is called back when it closes, its custom parameters and its status.
     */
    public static FormShowParameter showFormParameter(ShowType showType, String targetKey, String formId,
        CloseCallBack closeCallBack, Map<String, Object> customParams, OperationStatus status) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        // targetKey is set even for a modal dialog, and null is passed through unchanged.
        parameter.getOpenStyle().setTargetKey(targetKey);
        parameter.setCloseCallBack(closeCallBack);
        // When customParams is null, the parameter keeps the custom params it already has.
        if (customParams != null) {
            parameter.setCustomParams(customParams);
        }
        parameter.setStatus(status);
        return parameter;
    }
}
