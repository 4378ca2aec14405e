// Stand-in for the sibling SDK's AttFileSchemeDto, written from this project's calls: the plans an entry
// extension proposes for a new file (work schedule, period, mode, card, time zone and the plan boids).
package kd.sdk.wtc.wtis.business.coordination;

import kd.wtc.wtbs.common.enums.AttModeEnum;

public class AttFileSchemeDto {

    private Long workScheduleId;

    private Long periodId;

    private AttModeEnum attMode;

    private String card;

    private Long timeZoneId;

    private Long vacationPlanBoId;

    private Long travelPlanBoId;

    private Long overtimePlanBoId;

    private Long exceptionPlanBoId;

    private Long supplePlanBoId;

    private Long incAndDecPlanBoId;

    private Long attendPlanBoId;

    private Long quotaPlanBoId;

    public Long getWorkScheduleId() {
        return workScheduleId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public AttModeEnum getAttMode() {
        return attMode;
    }

    public String getCard() {
        return card;
    }

    public Long getTimeZoneId() {
        return timeZoneId;
    }

    public Long getVacationPlanBoId() {
        return vacationPlanBoId;
    }

    public Long getTravelPlanBoId() {
        return travelPlanBoId;
    }

    public Long getOvertimePlanBoId() {
        return overtimePlanBoId;
    }

    public Long getExceptionPlanBoId() {
        return exceptionPlanBoId;
    }

    public Long getSupplePlanBoId() {
        return supplePlanBoId;
    }

    public Long getIncAndDecPlanBoId() {
        return incAndDecPlanBoId;
    }

    public Long getAttendPlanBoId() {
        return attendPlanBoId;
    }

    public Long getQuotaPlanBoId() {
        return quotaPlanBoId;
    }
}
