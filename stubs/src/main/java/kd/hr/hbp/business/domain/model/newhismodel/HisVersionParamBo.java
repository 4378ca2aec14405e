// Stand-in for the HR layer's HisVersionParamBo, written from this project's calls: one batch of a
// history-model save (the objects, their entity, the main business object and the kind of operation).
package kd.hr.hbp.business.domain.model.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;

public class HisVersionParamBo {

    private DynamicObject[] hisDyns;

    private String entityNumber;

    private Long mainBoId;

    private String operateType;

    public DynamicObject[] getHisDyns() {
        return hisDyns;
    }

    public void setHisDyns(DynamicObject[] hisDyns) {
        this.hisDyns = hisDyns;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Long getMainBoId() {
        return mainBoId;
    }

    public void setMainBoId(Long mainBoId) {
        this.mainBoId = mainBoId;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }
}
