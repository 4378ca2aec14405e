// Stand-in for the host platform's OperationServiceHelper, written from this project's calls: the operation
// pipeline. An operation runs the project's own service that the registry src/main/resources/
// operations.properties names for it (see standin.Operations); what the service throws becomes the result's
// error, and the operation has then failed. It opens no transaction of its own: the service's writes are in
// the caller's, which decides on a failed result whether to roll them back.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import standin.Operations;

public final class OperationServiceHelper {

    private static final Log LOG = LogFactory.getLog(OperationServiceHelper.class);

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        try {
            Operations.run(operationKey, entityNumber, dataEntities, option);
        } catch (Throwable e) {
            LOG.warn("operation {} of {} failed: {}", operationKey, entityNumber, e.getMessage());
            String message = e.getMessage() == null ? e.toString() : e.getMessage();
            result.addErrorInfo(() -> message);
            result.setMessage(message);
        }
        return result;
    }
}
