/*
 * Implements the push date-range contract by always returning the same four fixed date strings,
 * ignoring both the attendance organization and the rule passed in.
 */
package kd.wtc.wtp.business.abnormalpush.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.business.abnormalpush.IAbnormalPushDateRange;

public class AbnormalPushDateRangeImplDemo implements IAbnormalPushDateRange {
   @Override
   public List<String> getDateRange(DynamicObject attendance, DynamicObject rule) {
      List<String>dateList=new ArrayList<>(4);
      dateList.add("2022-08-01");
      dateList.add("2022-08-02");
      dateList.add("2022-08-03");
      dateList.add("2022-08-04");
      return dateList;
   }
}
