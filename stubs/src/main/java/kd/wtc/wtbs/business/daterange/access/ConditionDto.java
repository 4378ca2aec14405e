// Stand-in for the sibling module's ConditionDto, written from this project's calls: one condition of a
// filter (a JSON bean), the same bean as the rule engine's ConditionInfo.
package kd.wtc.wtbs.business.daterange.access;

import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;

public class ConditionDto extends ConditionInfo {
}
