// Stand-in for the HR layer's HisVersionReviseResultBo, written from this project's calls: the versions a
// history-model revise gives back.
package kd.hr.hbp.business.domain.model.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;

public class HisVersionReviseResultBo {

    private final ReturnDataBo returnDataBo;

    public HisVersionReviseResultBo(DynamicObject[] returnData) {
        this.returnDataBo = new ReturnDataBo(returnData);
    }

    public ReturnDataBo getReturnDataBo() {
        return returnDataBo;
    }

    /** The revised versions. */
    public static class ReturnDataBo {

        private final DynamicObject[] returnData;

        ReturnDataBo(DynamicObject[] returnData) {
            this.returnData = returnData;
        }

        public DynamicObject[] getReturnData() {
            return returnData;
        }
    }
}
