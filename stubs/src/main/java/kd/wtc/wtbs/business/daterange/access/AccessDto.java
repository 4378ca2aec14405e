// Stand-in for the sibling module's AccessDto, written from this project's calls: a filter condition (a
// JSON bean): its conditions and how they combine, kept whole through a JSON round trip.
package kd.wtc.wtbs.business.daterange.access;

import java.util.List;

import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;

public class AccessDto {

    private List<ConditionDto> conditionList;

    private String conditionExpressType;

    private List<ConditionExpressInfo> conditionExpressList;

    private String conditionExpressStr;

    public List<ConditionDto> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<ConditionDto> conditionList) {
        this.conditionList = conditionList;
    }

    public String getConditionExpressType() {
        return conditionExpressType;
    }

    public void setConditionExpressType(String conditionExpressType) {
        this.conditionExpressType = conditionExpressType;
    }

    public List<ConditionExpressInfo> getConditionExpressList() {
        return conditionExpressList;
    }

    public void setConditionExpressList(List<ConditionExpressInfo> conditionExpressList) {
        this.conditionExpressList = conditionExpressList;
    }

    public String getConditionExpressStr() {
        return conditionExpressStr;
    }

    public void setConditionExpressStr(String conditionExpressStr) {
        this.conditionExpressStr = conditionExpressStr;
    }
}
