/*
 * Carries one person's quota context (person ids, quota type, cycle and period, issue and use
 * windows, item ids and display fields) together with a validation outcome held in errMsg. isFail
 * reads that message, and markFail or setErrMsg write it. equals and hashCode use only
 * attFileBoId, qtTypeId and genStartDate. As a result, in a HashSet or as map keys, two components
 * for the same person, type and issue start collapse into one even when their cycle, period or
 * errors differ.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * 主要流转信息
 *
 */
public class QTLineDetailComponent implements Serializable {

    private static final long serialVersionUID = 3985219399107339608L;

    private static final String DEFAULT_ERR_MSG = "";

    /**
     * 数据校验结果
     */
    private String errMsg;
    /**
     * 档案id
     */
    private long attPersonId;
    /**
     * 人员标识
     */
    private long attFileBoId;
    /**
     * 额度类型
     */
    private long qtTypeId;
    /**
     * 额度周期
     */
    private long pCycleId;
    /**
     * 所属周期{周期内第N期}
     */
    private int periodNum;
    /**
     * 用于考勤扣减指定时间的时间索引
     */
    private String assignDate;
    /**
     * 发放开始时间
     */
    private Date genStartDate;
    /**
     * 发放结束时间
     */
    private Date genEndDate;
    /**
     * 使用开始时间
     */
    private Date useStartDate;
    /**
     * 使用结束时间
     */
    private Date useEndDate;
    /**
     * 当前周期的借出值项id
     */
    private long ownValueItemId;

    private long usableValueItemId;

    private String attFilebaseName;
    /**
     * 人员档案编码
     */
    private String attFilebaseNumber;
    /**
     * 额度类型名字
     */
    private String qtTypeName;
    /**
     * 额度所处服务周期的最小起始时间
     */
    private Date minCycStartDate;
    /**
     * 额度所处服务周期的最大结束时间
     */
    private Date maxCycEndDate;
    /**
     * 错误的错误码
     */
    private String errorCode;


    public boolean isFail() {
        // Only null counts as success: setErrMsg(null) clears a failure, while an empty message
        // still counts as a failure.
        return null != errMsg;
    }

    public void markFail(String cause) {
        // Overwrites any earlier cause, so only the last reported failure is kept; it has the same
        // effect as setErrMsg.
        this.errMsg = cause;
    }


    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    /**
     * The setters for the two item ids sit apart from their getters; both ids read 0 until set.
     */
    public void setOwnValueItemId(long ownValueItemId) {
        this.ownValueItemId = ownValueItemId;
    }

    public void setUsableValueItemId(long usableValueItemId) {
        this.usableValueItemId = usableValueItemId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getQtTypeId() {
        return qtTypeId;
    }

    public void setQtTypeId(long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    public long getpCycleId() {
        return pCycleId;
    }

    public void setpCycleId(long pCycleId) {
        this.pCycleId = pCycleId;
    }

    public int getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(int periodNum) {
        this.periodNum = periodNum;
    }

    public String getAssignDate() {
        return assignDate;
    }

    public void setAssignDate(String assignDate) {
        this.assignDate = assignDate;
    }

    public Date getGenStartDate() {
        return genStartDate;
    }

    public void setGenStartDate(Date genStartDate) {
        this.genStartDate = genStartDate;
    }

    public Date getGenEndDate() {
        return genEndDate;
    }

    public void setGenEndDate(Date genEndDate) {
        this.genEndDate = genEndDate;
    }

    public Date getUseStartDate() {
        return useStartDate;
    }

    public void setUseStartDate(Date useStartDate) {
        this.useStartDate = useStartDate;
    }

    public Date getUseEndDate() {
        return useEndDate;
    }

    public void setUseEndDate(Date useEndDate) {
        this.useEndDate = useEndDate;
    }

    public long getOwnValueItemId() {
        return ownValueItemId;
    }

    public long getUsableValueItemId() {
        return usableValueItemId;
    }

    public String getAttFilebaseName() {
        return attFilebaseName;
    }

    public void setAttFilebaseName(String attFilebaseName) {
        this.attFilebaseName = attFilebaseName;
    }

    public String getAttFilebaseNumber() {
        return attFilebaseNumber;
    }

    public void setAttFilebaseNumber(String attFilebaseNumber) {
        this.attFilebaseNumber = attFilebaseNumber;
    }

    public String getQtTypeName() {
        return qtTypeName;
    }

    public void setQtTypeName(String qtTypeName) {
        this.qtTypeName = qtTypeName;
    }

    public Date getMinCycStartDate() {
        return minCycStartDate;
    }

    public void setMinCycStartDate(Date minCycStartDate) {
        this.minCycStartDate = minCycStartDate;
    }

    public Date getMaxCycEndDate() {
        return maxCycEndDate;
    }

    public void setMaxCycEndDate(Date maxCycEndDate) {
        this.maxCycEndDate = maxCycEndDate;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public boolean equals(Object o) {
        // Checks identity first, then requires the exact same class, so an instance of a subclass
        // never equals a QTLineDetailComponent.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        QTLineDetailComponent that = (QTLineDetailComponent) o;
        // genStartDate is compared with Objects.equals, so two nulls match. Example: two
        // components with attFileBoId 7, qtTypeId 3 and null genStartDate are equal even if their
        // periodNum is 1 and 2.
        return attFileBoId == that.attFileBoId &&
                qtTypeId == that.qtTypeId &&
                Objects.equals(genStartDate, that.genStartDate);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, so equal components share a hash. Changing any
        // of these fields after the component is put into a hash set makes the entry impossible to
        // find.
        return Objects.hash(attFileBoId, qtTypeId, genStartDate);
    }

    @Override
    public String toString() {
        // Leaves out the name, number, type name, cycle bounds and errorCode, so log output shows
        // ids and dates but not display fields or the error code.
        final StringBuilder sb = new StringBuilder("QTLineDetailComponent{");
        sb.append("errMsg='").append(errMsg).append('\'');
        sb.append(", attPersonId=").append(attPersonId);
        sb.append(", attFileBoId=").append(attFileBoId);
        sb.append(", qtTypeId=").append(qtTypeId);
        sb.append(", pCycleId=").append(pCycleId);
        sb.append(", periodNum=").append(periodNum);
        sb.append(", assignDate='").append(assignDate).append('\'');
        sb.append(", genStartDate=").append(genStartDate);
        sb.append(", genEndDate=").append(genEndDate);
        sb.append(", useStartDate=").append(useStartDate);
        sb.append(", useEndDate=").append(useEndDate);
        sb.append(", ownValueItemId=").append(ownValueItemId);
        sb.append(", usableValueItemId=").append(usableValueItemId);
        sb.append('}');
        return sb.toString();
    }
}
