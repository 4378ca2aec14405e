/*
 * Coordination contract for attendance files, adding create and update operations over lists of
 * records.
 */
package kd.wtc.wtp.business.coordination;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public interface IAttFileCoordination extends ICoordination {

    OperationResult newAttFile(List<DynamicObject> dyList);

    OperationResult  updateAttFile(List<DynamicObject> dyList);
}
