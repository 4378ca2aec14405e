/*
 * Combines the per-entry SBApplyRes outcomes for one id into an overall code: A means all
 * succeeded, B all failed and C partly succeeded. It can also carry an error code and message for
 * the whole request. Both factories set the fields and then call correctFrozenResult, which works
 * out frozenResult from the entry list and errCode. The isX checks work it out on first use if it
 * was never set. The stored code is not refreshed when the list or errCode changes later, so code
 * that changes them must call correctFrozenResult again.
 */
package kd.wtc.wtp.business.cumulate.calculate.model.result;

import java.io.Serializable;
import java.util.List;

public class MBApplyRes implements Serializable {

    /** 全部成功 */
    public static final String ALL_SUCCESS = "A";
    /** 全部失败 */
    public static final String ALL_FAIL = "B";
    /** 部分成功 */
    public static final String PARTIAL_SUCCESS = "C";

    private long id;
    /** @see #ALL_SUCCESS */
    /** @see #ALL_FAIL */
    /** @see #PARTIAL_SUCCESS */
    private String frozenResult;

    private String errCode; // 整体错误码
    private String errMsg; // 整体错误信息

    private List<SBApplyRes> sbApplyResList;

    /**
     * Without an error code, an empty list gives ALL_SUCCESS.
     */
    public static MBApplyRes success(long id, List<SBApplyRes> sbApplyResList) {
        MBApplyRes res = new MBApplyRes();
        res.setId(id);
        res.setSbApplyResList(sbApplyResList);
        res.correctFrozenResult();
        return res;
    }

    /**
     * With a non-null errorCode and an empty list the result is ALL_FAIL. With a non-empty list
     * the entries alone decide, so the error code does not force a failure.
     */
    public static MBApplyRes error(long id, String errorCode, String errMsg, List<SBApplyRes> sbApplyResList) {
        MBApplyRes res = new MBApplyRes();
        res.setId(id);
        res.setErrCode(errorCode);
        res.setErrMsg(errMsg);
        res.setSbApplyResList(sbApplyResList);
        res.correctFrozenResult();
        return res;
    }

    public void correctFrozenResult() {
        // The list must be non-null here. With no entries only errCode decides: null gives A, and
        // any other value gives B.
        if (this.getSbApplyResList().size() == 0) {
            if (this.errCode == null) {
                this.setFrozenResult(ALL_SUCCESS);
            } else {
                this.setFrozenResult(ALL_FAIL);
            }
            return;
        }

        int successCnt = 0;
        int failCnt = 0;
        for (SBApplyRes entry : this.getSbApplyResList()) {
            if (entry.isSuccess()) {
                successCnt++;
            } else {
                failCnt++;
            }
        }
        // Example: 2 successes and 1 failure give C, 3 successes and 0 failures give A, and 0
        // successes and 2 failures give B.
        if (successCnt == 0 || failCnt == 0) {
            if (successCnt != 0) {
                this.setFrozenResult(ALL_SUCCESS);
            } else {
                this.setFrozenResult(ALL_FAIL);
            }
        } else {
            this.setFrozenResult(PARTIAL_SUCCESS);
        }
    }

    public boolean isAllSuccess() {
        // Works out the code on first use for instances built through setters instead of the
        // factories.
        if (this.getFrozenResult() == null) {
            correctFrozenResult();
        }
        return ALL_SUCCESS.equals(this.getFrozenResult());
    }

    public boolean isAllFail() {
        if (this.getFrozenResult() == null) {
            correctFrozenResult();
        }
        return ALL_FAIL.equals(this.getFrozenResult());
    }

    public boolean isPartialSuccess() {
        if (this.getFrozenResult() == null) {
            correctFrozenResult();
        }
        return PARTIAL_SUCCESS.equals(this.getFrozenResult());
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFrozenResult() {
        return frozenResult;
    }

    public void setFrozenResult(String frozenResult) {
        this.frozenResult = frozenResult;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public List<SBApplyRes> getSbApplyResList() {
        return sbApplyResList;
    }

    public void setSbApplyResList(List<SBApplyRes> sbApplyResList) {
        this.sbApplyResList = sbApplyResList;
    }

    @Override
    public String toString() {
        return "MBApplyRes{" +
                "id=" + id +
                ", frozenResult='" + frozenResult + '\'' +
                ", errCode='" + errCode + '\'' +
                ", errMsg='" + errMsg + '\'' +
                ", sbApplyResList=" + sbApplyResList +
                '}';
    }
}
