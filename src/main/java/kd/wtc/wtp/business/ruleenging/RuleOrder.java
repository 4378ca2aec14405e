/*
 * Holds one move inside a rule list: the moved rule's number, its current order value and
 * backwardSpace, the number of places it moves. It has only getters and setters and no logic.
 */
package kd.wtc.wtp.business.ruleenging;

/**
 * description: 规则列表内的规则排序
 */
public class RuleOrder {
    /** 当前排序的数字 */
    private int order;

    /** 移动的规则单据编号 */
    private String ruleNumber;

    /** 移动的位数 */
    private int backwardSpace;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getBackwardSpace() {
        return backwardSpace;
    }

    public void setBackwardSpace(int backwardSpace) {
        this.backwardSpace = backwardSpace;
    }

    public String getRuleNumber() {
        return ruleNumber;
    }

    public void setRuleNumber(String ruleNumber) {
        this.ruleNumber = ruleNumber;
    }
}
