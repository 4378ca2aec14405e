// Stand-in for the sibling module's AttFilePlanEnum, written from this project's calls: the plan fields of
// the file form, by control key (sign).
package kd.wtc.wtbs.common.enums;

public enum AttFilePlanEnum {
    VP("vp"), TP("tp"), OTP("otp"), EX("ex"), AD("ad"), IDP("idp"), MHS("mhs"), ATT("att"), CP("cp"), FM("fm");

    private final String sign;

    AttFilePlanEnum(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }
}
