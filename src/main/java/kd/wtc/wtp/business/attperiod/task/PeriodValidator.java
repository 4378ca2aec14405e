/*
 * Empty IPeriodValidator implementation that declares no members of its own.
 */
package kd.wtc.wtp.business.attperiod.task;

import kd.wtc.wtp.business.attperiod.task.impl.IPeriodValidator;

public class PeriodValidator implements IPeriodValidator {

}
