// Stand-in for the HR layer's EnumHisOperateType, written from this project's calls: the kinds of
// history-model operation (saving versions).
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumHisOperateType {
    SAVE_VERSION("save_version");

    private final String type;

    EnumHisOperateType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
