/*
 * Anything with an id that covers a span from a start date to an end date.
 */
package kd.wtc.wtp.business.attperiod.perperiod.model;

import java.util.Date;

/**
 * 时段分区接口
 */
public interface TimeSeqPartition {
    Long getId();
    Date getStartDate();
    Date getEndDate();
}
