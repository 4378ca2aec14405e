// Stand-in for the host platform's BeforeF7SelectListener, written from this project's calls.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent event);
}
