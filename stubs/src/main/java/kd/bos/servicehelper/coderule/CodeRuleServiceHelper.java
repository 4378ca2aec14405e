// Stand-in for the host platform's CodeRuleServiceHelper, written from this project's calls: numbers
// from a per-entity sequence of the stand-in host.
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public final class CodeRuleServiceHelper {

    private CodeRuleServiceHelper() {
    }

    public static String getNumber(String entityName, DynamicObject object, String orgId) {
        return Store.get().nextNumber(entityName);
    }

    public static String[] getBatchNumber(String entityName, DynamicObject object, String orgId, int count) {
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = Store.get().nextNumber(entityName);
        }
        return numbers;
    }
}
