// Stand-in for the host platform's Style, written from this project's calls: the style of a designed control.
package kd.bos.metadata.form;

public class Style {

    private Margin margin;

    public void setMargin(Margin margin) {
        this.margin = margin;
    }
}
