package kd.wtc.wtp.common.ex.rule.vo;

import java.math.BigDecimal;

/**
 * One duration range of an exception rule entry for one attendance item: the lower bound with its
 * relation and unit, then the upper bound with its relation and unit.
 */
public class ExEntryEntityAttItemVo {

    /**
     * 考勤项目id
     */
    private final Long attItemId;

    /**
     * 下限关系（">" 或 ">="）
     */
    private final String rela;

    private final BigDecimal value;

    private final String vunit;

    /**
     * 上限关系（"<" 或 "<="）
     */
    private final String relas;

    private final BigDecimal values;

    private final String vunits;

    /**
     * Each bound has its own relation and unit, so one range may be "> 30 minute" and "< 2 hour";
     * every field is final and set only here.
     */
    public ExEntryEntityAttItemVo(Long attItemId, String rela, BigDecimal value, String vunit, String relas,
        BigDecimal values, String vunits) {
        this.attItemId = attItemId;
        this.rela = rela;
        this.value = value;
        this.vunit = vunit;
        this.relas = relas;
        this.values = values;
        this.vunits = vunits;
    }

    public Long getAttItemId() {
        return attItemId;
    }

    public String getRela() {
        return rela;
    }

    public BigDecimal getValue() {
        return value;
    }

    public String getVunit() {
        return vunit;
    }

    public String getRelas() {
        return relas;
    }

    public BigDecimal getValues() {
        return values;
    }

    public String getVunits() {
        return vunits;
    }
}
