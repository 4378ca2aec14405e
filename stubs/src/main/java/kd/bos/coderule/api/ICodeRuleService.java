// Stand-in for the host platform's ICodeRuleService, written from this project's calls: numbers by the
// code rule of an entity.
package kd.bos.coderule.api;

import kd.bos.dataentity.entity.DynamicObject;

public interface ICodeRuleService {

    String getNumber(String entityNumber, DynamicObject dataObject, String orgId);
}
