// Stand-in for the sibling module's PerAttPeriodSysParamVo, written from this project's calls: the system
// parameters of personal attendance periods (cut flag, belong type, custom day).
package kd.wtc.wtbs.wtp.model.perattperiod;

import java.io.Serializable;

public class PerAttPeriodSysParamVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean cult;

    private String belongType;

    private int belongCustomDay;

    public boolean isCult() {
        return cult;
    }

    public void setCult(boolean cult) {
        this.cult = cult;
    }

    public String getBelongType() {
        return belongType;
    }

    public void setBelongType(String belongType) {
        this.belongType = belongType;
    }

    public int getBelongCustomDay() {
        return belongCustomDay;
    }

    public void setBelongCustomDay(int belongCustomDay) {
        this.belongCustomDay = belongCustomDay;
    }
}
