// Stand-in for the sibling module's CertControlType, written from this project's calls: what a licence-seat
// control call does (check and apply seats, check whether they could be applied, check and release them).
package kd.wtc.wtbs.business.license;

public enum CertControlType {
    VALIDATORANDAPPLIED,
    VALIDATORANDAPPLYCHECK,
    VALIDATORANDRELEASE
}
