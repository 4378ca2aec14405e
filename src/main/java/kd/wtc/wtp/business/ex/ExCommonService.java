/*
 * Checks whether a new attendance-item range overlaps earlier ranges for the same item. Each range
 * becomes a NumberPartVO with open or closed ends and both bounds on one scale. Each matching pair
 * is handed to NumberPartUtils.noInsection, and the first pair it rejects makes the whole check
 * fail.
 */
package kd.wtc.wtp.business.ex;

import java.math.BigDecimal;
import java.util.List;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.model.ex.NumberPartVO;
import kd.wtc.wtbs.common.util.NumberPartUtils;
import kd.wtc.wtp.common.ex.rule.VunitEnum;
import kd.wtc.wtp.common.ex.rule.vo.ExEntryEntityAttItemVo;

public class ExCommonService {

    /**
     * Only history entries with the same attItemId are compared, so an empty history list, or one
     * with no matching id, returns true.
     */
    public static boolean checkAttItem(List<ExEntryEntityAttItemVo> hisAttItemList, ExEntryEntityAttItemVo curAttItemVo) {
        Long voId = curAttItemVo.getAttItemId();
        for (ExEntryEntityAttItemVo hisVo : hisAttItemList) {
            if (hisVo.getAttItemId().compareTo(voId) != 0) {
                continue;
            }
            NumberPartVO hisNumberPartVo = exEntryEntityAttItemVoToNumberPartVo(hisVo);
            NumberPartVO curNumberPartVo = exEntryEntityAttItemVoToNumberPartVo(curAttItemVo);
            boolean noInSection = NumberPartUtils.noInsection(hisNumberPartVo, curNumberPartVo);
            if (!noInSection) {
                return false;
            }
        }
        return true;
    }

    private static NumberPartVO exEntryEntityAttItemVoToNumberPartVo(ExEntryEntityAttItemVo attItemVo) {
        BigDecimal bigDecimal = new BigDecimal("60");
        NumberPartVO partVo = new NumberPartVO();
        // The lower end is closed only for ">=" and the upper end only for "<=". A bound in the
        // MINUTES unit is multiplied by 60, so 5 becomes 300 and can be compared with bounds that
        // are not scaled.
        partVo.setLeftInterval(HRStringUtils.equals(attItemVo.getRela(), ">="));
        partVo.setRightInterval(HRStringUtils.equals(attItemVo.getRelas(), "<="));
        partVo.setNumberBegin(VunitEnum.MINUTES.getValue().equals(attItemVo.getVunit())
            ? attItemVo.getValue().multiply(bigDecimal)
            : attItemVo.getValue());
        partVo.setNumberEnd(VunitEnum.MINUTES.getValue().equals(attItemVo.getVunits())
            ? attItemVo.getValues().multiply(bigDecimal)
            : attItemVo.getValues());
        return partVo;
    }
}
