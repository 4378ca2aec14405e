/*
 * Contract for one validation step: it gives an index number and checks a WTCPersonContext,
 * returning a result.
 */
package kd.wtc.wtp.business.attperson;

import kd.wtc.wtp.common.model.attperson.WTCPersonContext;
import kd.wtc.wtp.common.model.attperson.WTCPersonValidateResult;

public interface AttPersonValidateService {

     int getValidateIndex();

     WTCPersonValidateResult validate(WTCPersonContext wtcPersonContext);

}
