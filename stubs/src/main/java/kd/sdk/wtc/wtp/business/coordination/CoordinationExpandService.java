// Stand-in for the sibling SDK's CoordinationExpandService, written from this project's calls: the extension
// point a customer plug-in implements to give rule-engine input parameters by name.
package kd.sdk.wtc.wtp.business.coordination;

import java.util.Map;

public interface CoordinationExpandService {

    Map<String, Object> genCoordinationSceneExpand(CoordinationExpandParam param);
}
