// Stand-in for the sibling module's MainTaskLifeCycleCallBack, written from this project's calls: what a
// task category does when its main task boots, is asked to stop and ends.
package kd.wtc.wtbs.business.task.base;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

public interface MainTaskLifeCycleCallBack {

    void onMainTaskBootSuccess(MainTask mainTask);

    void onAcceptTerminating(Long bizTaskId, String category);

    Map<String, Object> onMainTaskEnd(Long bizTaskId, String category, WTCTaskStatus wtcTaskStatus, List<String> shardingCustomDataList);
}
