// Stand-in for the sibling module's UsableQuotaQueryReq, written from this project's calls: a usable-quota
// query of one attendance file for some deduction rules over a date range.
package kd.wtc.wtbs.common.deduction.usable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UsableQuotaQueryReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    private long attFileBoId;

    private long attFileVId;

    private long personId;

    private long parentId;

    private Date startDate;

    private Date endDate;

    private List<Long> deductionRuleIds = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getAttFileVId() {
        return attFileVId;
    }

    public void setAttFileVId(long attFileVId) {
        this.attFileVId = attFileVId;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public List<Long> getDeductionRuleIds() {
        return deductionRuleIds;
    }

    public void setDeductionRuleIds(List<Long> deductionRuleIds) {
        this.deductionRuleIds = deductionRuleIds;
    }
}
