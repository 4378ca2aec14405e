// Stand-in for the sibling module's BillEntryDateSplit, written from this project's calls: the day and
// hour values of a bill entry on one date.
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class BillEntryDateSplit implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date date;

    private BigDecimal vaTimeDay = BigDecimal.ZERO;

    private BigDecimal vaTimeHour = BigDecimal.ZERO;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public BigDecimal getVaTimeDay() {
        return vaTimeDay;
    }

    public void setVaTimeDay(BigDecimal vaTimeDay) {
        this.vaTimeDay = vaTimeDay;
    }

    public BigDecimal getVaTimeHour() {
        return vaTimeHour;
    }

    public void setVaTimeHour(BigDecimal vaTimeHour) {
        this.vaTimeHour = vaTimeHour;
    }
}
