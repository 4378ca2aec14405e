// Stand-in for the sibling module's CertService, written from this project's calls: the licence-seat
// service. A plain stand-in: no licence is available here, so every control call refuses.
package kd.wtc.wtbs.business.license;

import java.util.List;

import kd.bos.exception.KDBizException;

public final class CertService {

    private CertService() {
    }

    public static void certControl(String appId, String entityNumber, List<Long> dataIds, CertControlType type) {
        throw new KDBizException("No licence is available: " + type + " of " + entityNumber + " refused.");
    }
}
