// Stand-in for the host platform's Container, written from this project's calls: a panel whose child
// controls can be inserted and deleted at run time.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class Container extends Control {

    private final List<Control> items = new ArrayList<>();

    public Container(String key) {
        super(key);
    }

    public List<Control> getItems() {
        return items;
    }

    /** Inserts the controls at the index, the later ones moving down; an index past the end appends. */
    public void insertControls(int index, List<Control> controls) {
        items.addAll(Math.min(index, items.size()), controls);
    }

    public void deleteControls(String... keys) {
        for (String key : keys) {
            items.removeIf(item -> key.equals(item.getKey()));
        }
    }
}
