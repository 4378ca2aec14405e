// Stand-in for the HR layer's HRPluginProxy, written from this project's calls: the extension plug-ins of
// one interface that the host loads. No extension is installed in the stand-in host, so a call reaches none
// and gives an empty list of results.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    /** The result of each installed plug-in, in order: none. */
    public <R> List<R> callReplace(Function<T, R> call) {
        return new ArrayList<>();
    }
}
