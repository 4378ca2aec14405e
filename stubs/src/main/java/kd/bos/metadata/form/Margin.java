// Stand-in for the host platform's Margin, written from this project's calls: the margins of a designed control.
package kd.bos.metadata.form;

public class Margin {

    private String top;

    private String bottom;

    public void setTop(String top) {
        this.top = top;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }
}
