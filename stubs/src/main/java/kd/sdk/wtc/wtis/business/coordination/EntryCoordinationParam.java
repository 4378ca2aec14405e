// Stand-in for the sibling SDK's EntryCoordinationParam, written from this project's calls: what an entry
// coordination hands the extension point that proposes a new file's plans.
package kd.sdk.wtc.wtis.business.coordination;

public class EntryCoordinationParam {

    private String logNo;

    private Long personId;

    private Long empPosOrgRelId;

    public void setLogNo(String logNo) {
        this.logNo = logNo;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public void setEmpPosOrgRelId(Long empPosOrgRelId) {
        this.empPosOrgRelId = empPosOrgRelId;
    }
}
