// Stand-in for the sibling SDK's CoordinationExpandParam, written from this project's calls: what a rule
// coordination hands the extension point that adds rule-engine input parameters.
package kd.sdk.wtc.wtp.business.coordination;

public class CoordinationExpandParam {

    private Long personId;

    private Long empPosOrgRelId;

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public void setEmpPosOrgRelId(Long empPosOrgRelId) {
        this.empPosOrgRelId = empPosOrgRelId;
    }
}
