/*
 * Carries the data of one change message, turned into entity records, between the coordination
 * steps. Each setter stores the reference it is given and each getter returns it without copying,
 * so callers share any map, list or date they pass in. Long ids default to 0 and object fields to
 * null until set. The static set holds the entity codes treated as able to affect attendance.
 */
package kd.wtc.wtp.business.coordination.wrapper;

import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 消息转化为对应的实体数据的包装类
 */
public class TranChangeWrapper implements Serializable {
    /**
     * 有可能影响考勤的实体编码集合。
     */
    public static final Set<String> ATTEND_NEED_ENTITY_SET = Sets.newHashSetWithExpectedSize(11);

    /**
     * Serialising an instance also needs the maps, lists and dates held in its fields to be
     * serializable.
     */
    private static final long serialVersionUID = 8991848334833129299L;
    /**
     * 业务异常
     */
    private String errMsg;
    private String createErrMsg;
    /**
     * 配置id
     */
    private long configId;
    private Map<String, Map<String, Object>> changeAll;
    private List<Map<String, Object>> attendNeedChange;
    /**
     * 订阅编码
     */
    private String msgSubNo;
    /**
     * 人员基本信息id
     */
    private long personId;
    /**
     * 人员索引信息id
     */
    private long personIndexId;
    /**
     * Read by the attendance file update for its name key when the subscription code is the
     * attache info change.
     */
    private Map<String, Object> hrPiPerson;
    private List<Map<String, Object>> empPosOrgRelList;
    /**
     * 新的任职经历id
     */
    private long newEmpPosOrgRelId;

    /**
     * 当前最新的经历变动记录
     */
    private Map<String, Object> newEmpPosOrgChgRel;

    /**
     * 当前最新的、有效的任职经历
     */
    private Map<String, Object> newEmpPosOrgRel;

    /**
     * 生效日期
     */
    private Date effectTime;
    /**
     * 新的组织
     */
    private long newOrgId;
    private String logNo;
    /**
     * 记录对应消息ID
     */
    private long msgActionId;
    /**
     * 撤销补考勤时的boid
     */
    private long revertAttFileBoId;

    /**
     * End date kept alongside revertAttFileBoId for the revert case.
     */
    private Date revertAttFileEndDate;


    static {
        // Filled once when the class loads, and the eleven codes match the expected size given
        // above. The set itself stays mutable, so adding to it elsewhere affects every user of the
        // class.
        ATTEND_NEED_ENTITY_SET.add("hrpi_person");
        ATTEND_NEED_ENTITY_SET.add("hrpi_pertsprop");
        ATTEND_NEED_ENTITY_SET.add("hrpi_pernontsprop");
        ATTEND_NEED_ENTITY_SET.add("hrpi_employee");
        ATTEND_NEED_ENTITY_SET.add("hrpi_empentrel");
        ATTEND_NEED_ENTITY_SET.add("hrpi_trialperiod");
        ATTEND_NEED_ENTITY_SET.add("hrpi_empjobrel");
        ATTEND_NEED_ENTITY_SET.add("hrpi_cmpemp");
        ATTEND_NEED_ENTITY_SET.add("hrpi_contrworkloc");
        ATTEND_NEED_ENTITY_SET.add("hrpi_empposorgrel");
        ATTEND_NEED_ENTITY_SET.add("hrpi_fertilityinfo");
    }

    public Date getRevertAttFileEndDate() {
        return revertAttFileEndDate;
    }

    public void setRevertAttFileEndDate(Date revertAttFileEndDate) {
        this.revertAttFileEndDate = revertAttFileEndDate;
    }

    public long getRevertAttFileBoId() {
        return revertAttFileBoId;
    }

    public void setRevertAttFileBoId(long revertAttFileBoId) {
        this.revertAttFileBoId = revertAttFileBoId;
    }

    /**
     * Null until an error message is set.
     */
    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getCreateErrMsg() {
        return createErrMsg;
    }

    public void setCreateErrMsg(String createErrMsg) {
        this.createErrMsg = createErrMsg;
    }

    public long getConfigId() {
        return configId;
    }

    public void setConfigId(long configId) {
        this.configId = configId;
    }

    /**
     * Returns the change map as stored, so edits made through it are seen by every holder of this
     * wrapper.
     */
    public Map<String, Map<String, Object>> getChangeAll() {
        return changeAll;
    }

    public void setChangeAll(Map<String, Map<String, Object>> changeAll) {
        this.changeAll = changeAll;
    }

    /**
     * Null until setAttendNeedChange is called, not an empty list.
     */
    public List<Map<String, Object>> getAttendNeedChange() {
        return attendNeedChange;
    }

    public void setAttendNeedChange(List<Map<String, Object>> attendNeedChange) {
        this.attendNeedChange = attendNeedChange;
    }

    /**
     * Compared with SubscribeEnum codes to pick which fields an attendance file update changes.
     */
    public String getMsgSubNo() {
        return msgSubNo;
    }

    public void setMsgSubNo(String msgSubNo) {
        this.msgSubNo = msgSubNo;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public long getPersonIndexId() {
        return personIndexId;
    }

    public void setPersonIndexId(long personIndexId) {
        this.personIndexId = personIndexId;
    }

    public Map<String, Object> getHrPiPerson() {
        return hrPiPerson;
    }

    public void setHrPiPerson(Map<String, Object> hrPiPerson) {
        this.hrPiPerson = hrPiPerson;
    }

    public List<Map<String, Object>> getEmpPosOrgRelList() {
        return empPosOrgRelList;
    }

    public void setEmpPosOrgRelList(List<Map<String, Object>> empPosOrgRelList) {
        this.empPosOrgRelList = empPosOrgRelList;
    }

    /**
     * Holds 0 when no id was set, which callers cannot tell apart from an explicit 0.
     */
    public long getNewEmpPosOrgRelId() {
        return newEmpPosOrgRelId;
    }

    public void setNewEmpPosOrgRelId(long newEmpPosOrgRelId) {
        this.newEmpPosOrgRelId = newEmpPosOrgRelId;
    }

    public Map<String, Object> getNewEmpPosOrgChgRel() {
        return newEmpPosOrgChgRel;
    }

    public void setNewEmpPosOrgChgRel(Map<String, Object> newEmpPosOrgChgRel) {
        this.newEmpPosOrgChgRel = newEmpPosOrgChgRel;
    }

    public Map<String, Object> getNewEmpPosOrgRel() {
        return newEmpPosOrgRel;
    }

    public void setNewEmpPosOrgRel(Map<String, Object> newEmpPosOrgRel) {
        this.newEmpPosOrgRel = newEmpPosOrgRel;
    }


    /**
     * Used as the start date of the updated attendance file version.
     */
    public Date getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(Date effectTime) {
        this.effectTime = effectTime;
    }

    public long getNewOrgId() {
        return newOrgId;
    }

    public void setNewOrgId(long newOrgId) {
        this.newOrgId = newOrgId;
    }

    public String getLogNo() {
        return logNo;
    }

    public void setLogNo(String logNo) {
        this.logNo = logNo;
    }

    /**
     * Like the other long ids, returns 0 if never set.
     */
    public long getMsgActionId() {
        return msgActionId;
    }

    public void setMsgActionId(long msgActionId) {
        this.msgActionId = msgActionId;
    }
}
