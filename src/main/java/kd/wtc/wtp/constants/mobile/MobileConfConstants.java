package kd.wtc.wtp.constants.mobile;

/**
 * Constants of the mobile scheme configuration.
 */
public interface MobileConfConstants {

    /**
     * The check-box fields of the bills a mobile scheme may offer, one per bill form: leave,
     * overtime and business trip. Their checked keys are packed into "selectedbill".
     */
    String[] SELECT_BILLS = {"wtabm_vaapply", "wtom_overtimeapplybill", "wtam_busitripbill"};
}
