package kd.wtc.wtp.business.attperiod.perperiod.model;

/**
 * 档案版本跑周期所用的实体类
 */
public class AttFileVersionEntity extends TimeSeqPartitionEntity {
}
