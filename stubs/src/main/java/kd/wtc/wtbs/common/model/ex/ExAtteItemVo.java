// Stand-in for the sibling module's ExAtteItemVo, written from this project's calls: an attendance item
// used by an exception config, with the config's name and exception attribute name.
package kd.wtc.wtbs.common.model.ex;

public class ExAtteItemVo {

    private final Long attItemId;

    private final String propertyName;

    private final String attributeName;

    public ExAtteItemVo(Long attItemId, String propertyName, String attributeName) {
        this.attItemId = attItemId;
        this.propertyName = propertyName;
        this.attributeName = attributeName;
    }
}
