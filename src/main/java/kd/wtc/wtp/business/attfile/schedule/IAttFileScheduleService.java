package kd.wtc.wtp.business.attfile.schedule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 档案轨迹排班轨迹类型接口
 */
public interface IAttFileScheduleService {

    /**
     * <h1>新增/编辑档案排班信息</h1>
     *
     * @param fileEntities 考勤档案信息
     * @param eventId      事件ID
     */
    void saveAttFileSchedule(DynamicObject[] fileEntities, Long eventId);

    /**
     * 新增档案基础排班信息
     *
     * @param scheduleEntities 档案基础排班信息
     */
    void addAttFileBaseSchedule(DynamicObject[] scheduleEntities, Long mainBoId);

    /**
     * 新增档案规则排班信息
     *
     * @param scheduleEntities 档案规则排班信息
     */
    void addAttFileRuleSchedule(DynamicObject[] scheduleEntities, Long mainBoId, String isAddNew, String importType);

    /**
     * 查询档案排班信息
     * @param attFileIds 考勤档案版本vid
     */
    void queryAttFileSchedule(List<Long> attFileIds);


    /**
     * 删除排班信息
     *
     * @param scheduleEntities
     */
    void deleteOp(DynamicObject[] scheduleEntities);
}
