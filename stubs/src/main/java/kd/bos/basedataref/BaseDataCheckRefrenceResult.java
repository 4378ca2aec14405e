// Stand-in for the host platform's BaseDataCheckRefrenceResult, written from this project's calls: whether
// other data still refer to one base data row.
package kd.bos.basedataref;

public class BaseDataCheckRefrenceResult {

    private final boolean refence;

    public BaseDataCheckRefrenceResult(boolean refence) {
        this.refence = refence;
    }

    public boolean isRefence() {
        return refence;
    }
}
