// Stand-in for the host platform's BeforeDoOperationEventArgs, written from this project's calls: an
// operation about to run, which a plug-in may cancel with a message.
package kd.bos.form.events;

public class BeforeDoOperationEventArgs {

    private boolean cancel;

    private String cancelMessage;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}
