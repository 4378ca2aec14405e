/*
 * Holds the calculation settings of one overtime child item so that they survive in the page cache
 * between the rule pages. Each setting is a primitive long id that defaults to 0 when unset. Only
 * originalConf is an object, and it stays null until it is set.
 */
package kd.wtc.wtp.common.ot;

import java.math.BigDecimal;

/**
 * The settings of one overtime child item as kept in the page cache between the overtime rule
 * pages (a fastjson bean): base data fields as ids, 0 for none.
 */
public class ChildInfo {

    /**
     * 补偿方式
     */
    private long oTCompenMode;

    /**
     * 原始时长
     */
    private long originalPrj;

    /**
     * 原始时长换算
     */
    private BigDecimal originalConf;

    /**
     * 起算时长
     */
    private long originalCalPrj;

    /**
     * 扣减配置
     */
    private long overTimeSub;

    /**
     * 扣减时长
     */
    private long subPrj;

    /**
     * 舍入细则
     */
    private long bfRoundingRule;

    /**
     * 结果时长
     */
    private long resultPrj;

    /**
     * The lower-case o decides the bean property name: getoTCompenMode gives the property
     * oTCompenMode, but getOTCompenMode would give OTCompenMode, and then cached JSON would no
     * longer map onto this field.
     */
    public long getoTCompenMode() {
        return oTCompenMode;
    }

    public void setoTCompenMode(long oTCompenMode) {
        this.oTCompenMode = oTCompenMode;
    }

    public long getOriginalPrj() {
        return originalPrj;
    }

    public void setOriginalPrj(long originalPrj) {
        this.originalPrj = originalPrj;
    }

    /**
     * Unlike the long fields, this value may be null, so a caller must check before it does
     * arithmetic on it.
     */
    public BigDecimal getOriginalConf() {
        return originalConf;
    }

    public void setOriginalConf(BigDecimal originalConf) {
        this.originalConf = originalConf;
    }

    public long getOriginalCalPrj() {
        return originalCalPrj;
    }

    public void setOriginalCalPrj(long originalCalPrj) {
        this.originalCalPrj = originalCalPrj;
    }

    public long getOverTimeSub() {
        return overTimeSub;
    }

    public void setOverTimeSub(long overTimeSub) {
        this.overTimeSub = overTimeSub;
    }

    public long getSubPrj() {
        return subPrj;
    }

    public void setSubPrj(long subPrj) {
        this.subPrj = subPrj;
    }

    public long getBfRoundingRule() {
        return bfRoundingRule;
    }

    public void setBfRoundingRule(long bfRoundingRule) {
        this.bfRoundingRule = bfRoundingRule;
    }

    public long getResultPrj() {
        return resultPrj;
    }

    public void setResultPrj(long resultPrj) {
        this.resultPrj = resultPrj;
    }
}
