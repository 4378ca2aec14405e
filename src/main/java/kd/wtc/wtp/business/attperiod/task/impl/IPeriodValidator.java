package kd.wtc.wtp.business.attperiod.task.impl;

/**
 * 排班周期校验规则
 */
public interface IPeriodValidator {



}
