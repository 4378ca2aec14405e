// Stand-in for the host platform's OperationStatus, written from this project's calls: the status a form
// opens in.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW,
    EDIT,
    VIEW
}
