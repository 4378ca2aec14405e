// Stand-in for the host platform's ShowType, written from this project's calls: how a form opens.
package kd.bos.form;

public enum ShowType {
    Modal,
    InContainer,
    MainNewTabPage
}
