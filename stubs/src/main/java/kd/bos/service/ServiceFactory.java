// Stand-in for the host platform's ServiceFactory, written from this project's calls: the host services by
// interface; the code rule service hands on to the stand-in's per-entity sequences.
package kd.bos.service;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

public final class ServiceFactory {

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        if (type == ICodeRuleService.class) {
            // Only ICodeRuleService is served here; any other interface throws, where the host
            // would return its service.
            return type.cast((ICodeRuleService) CodeRuleServiceHelper::getNumber);
        }
        throw new IllegalArgumentException("no stand-in service " + type.getName());
    }
}
