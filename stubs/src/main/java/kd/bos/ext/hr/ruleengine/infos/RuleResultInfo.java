// Stand-in for the host platform's rule-engine RuleResultInfo, written from this project's calls: the
// results of a rule (a JSON bean).
package kd.bos.ext.hr.ruleengine.infos;

import java.util.List;

public class RuleResultInfo {

    private List<ResultInfo> resultList;

    public List<ResultInfo> getResultList() {
        return resultList;
    }

    public void setResultList(List<ResultInfo> resultList) {
        this.resultList = resultList;
    }
}
