// Stand-in for the host platform's rule-engine ConditionExpressInfo, written from this project's calls: one
// step of a rule's condition expression (a JSON bean): brackets around a condition name and the logical
// operator after it.
package kd.bos.ext.hr.ruleengine.infos;

public class ConditionExpressInfo {

    private String leftBracket;

    private String name;

    private String rightBracket;

    private String logical;

    public String getLeftBracket() {
        return leftBracket;
    }

    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRightBracket() {
        return rightBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }

    public String getLogical() {
        return logical;
    }

    public void setLogical(String logical) {
        this.logical = logical;
    }
}
