// Stand-in for the sibling module's person-filter RuleOperatorEnum, written from this project's calls: the
// same operators as the host platform's rule-engine RuleOperatorEnum, which it hands on to.
package kd.wtc.wtbs.business.personfilter.enums;

public final class RuleOperatorEnum {

    public static final kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum IS_NULL =
            kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum.IS_NULL;

    public static final kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum IS_NOT_NULL =
            kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum.IS_NOT_NULL;

    private RuleOperatorEnum() {
    }

    public static kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum getEnum(String value) {
        return kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum.getEnum(value);
    }
}
