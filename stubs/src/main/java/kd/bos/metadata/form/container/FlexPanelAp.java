// Stand-in for the host platform's FlexPanelAp, written from this project's calls: the design of a flex
// panel, from which a panel control is made at run time.
package kd.bos.metadata.form.container;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.Style;

public class FlexPanelAp {

    private String key;

    private Style style;

    public void setKey(String key) {
        this.key = key;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public Control createControl() {
        return new Container(key);
    }
}
