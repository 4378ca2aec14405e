package kd.wtc.wtp.business.ruleenging;

/**
 * The plan forms that can hand their rules to the rule engine, each with its flag: the rule engine
 * scene of a plan is "wtc_scene_" followed by its flag.
 */
public enum Plan {

    /**
     * The flag follows "wtc_scene_", so OVERTIME gives the scene "wtc_scene_otp".
     */
    ATTEND("wtp_attendplan", "attendplan"),

    OVERTIME("wtp_otplan", "otp"),

    TRAVEL("wtp_taplan", "tp"),

    VACATION("wtp_vacationplan", "vacation"),

    INCDEC("wtp_incdecplan", "idp"),

    SUPPLE("wtp_suppleplan", "ad"),

    EXCEPTION("wtp_exscheme", "exception");

    /**
     * 方案表单标识
     */
    private final String formId;

    /**
     * 方案标记
     */
    private final String planFlag;

    Plan(String formId, String planFlag) {
        this.formId = formId;
        this.planFlag = planFlag;
    }

    /**
     * The flag of the plan shown by this form, or null when the form is not a plan form.
     */
    public static String getPlanFlagByFormId(String formId) {
        // A linear scan over the constants; a null or unknown formId matches none and yields null.
        for (Plan plan : values()) {
            if (plan.formId.equals(formId)) {
                return plan.planFlag;
            }
        }
        return null;
    }
}
