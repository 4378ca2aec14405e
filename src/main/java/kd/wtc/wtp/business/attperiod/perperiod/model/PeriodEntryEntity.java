/*
 * A period time point: a dated partition with a unique sign and a display name, which
 * PerPeriodGenPreEntity indexes by id.
 */
package kd.wtc.wtp.business.attperiod.perperiod.model;

/**
 * 周期时间点
 */
public class PeriodEntryEntity extends TimeSeqPartitionEntity {
    private String uniqueSign;

    private String name;

    public String getUniqueSign() {
        return uniqueSign;
    }

    public void setUniqueSign(String uniqueSign) {
        this.uniqueSign = uniqueSign;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
