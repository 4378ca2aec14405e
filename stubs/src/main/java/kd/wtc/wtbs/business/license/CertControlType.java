// Stand-in for the sibling module's CertControlType, written from this project's calls: what a licence
// control call does with the seats of the given data.
package kd.wtc.wtbs.business.license;

public enum CertControlType {
    VALIDATORANDRELEASE
}
