// Stand-in for the sibling module's PerAttPeriodQueryParam, written from this project's calls: which
// personal attendance periods to query (business status) and which properties to read.
package kd.wtc.wtbs.common.model.period;

public class PerAttPeriodQueryParam {

    private String busiStatus;

    private String properties;

    public String getBusiStatus() {
        return busiStatus;
    }

    public void setBusiStatus(String busiStatus) {
        this.busiStatus = busiStatus;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
