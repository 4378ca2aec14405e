/*
 * Models one quota ledger line for one person, quota type, cycle and period. It holds the issue
 * and use date windows, a set of BigDecimal amounts that start at zero and, beside most amounts,
 * the long id of the record that amount came from. The id/originalId pair lets a caller remember
 * the line's id before reassigning it, then read that id back through getBid or restore it with
 * recoverIdByOriginalId. Status and source are string codes, tested against the class constants by
 * isEffect and isUsableDetailSource.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 流水线
 *
 */
public class QTLineDetail implements Serializable {

    /**
     * The fixed serialVersionUID keeps serialized lines readable across builds; changing it makes
     * instances serialized earlier fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 4232445382600721391L;


    /**
     * These source codes are compared by isUsableDetailSource, which accepts the first three and
     * rejects the fourth.
     */
    public static final String SOURCE_SYS = "DT-000";
    public static final String SOURCE_CD = "DT-001";
    public static final String SOURCE_USER = "DT-002";
    /**
     * SOURCE_OD is the only source constant that isUsableDetailSource rejects.
     */
    public static final String SOURCE_OD = "DT-003";

    /**
     * EFFECT_VALUE is the status code for an effective line: busstatus starts as this value, and
     * getBusstatus falls back to it when the field is empty.
     */
    public static final String EFFECT_VALUE = "0";

    /**
     * 平台标识
     */
    private long id;
    /**
     * 组织标识
     */
    private long orgId;
    /**
     * 人员标识
     */
    private long attFileBoId;
    /**
     * 人员档案版本
     */
    private long attFileVid;
    /**
     * 额度类型
     */
    private long qtTypeId;
    /**
     * 额度周期
     */
    private long pCycleId;
    /**
     * 所属周期{周期内第N期}
     */
    private int periodNum;
    /**
     * 发放开始时间
     */
    private Date genStartDate;
    /**
     * 发放结束时间
     */
    private Date genEndDate;
    /**
     * 使用开始时间
     */
    private Date useStartDate;
    /**
     * 使用结束时间
     */
    private Date useEndDate;
    /**
     * 来源
     */
    private String source;
    /**
     * 发放值
     */
    private BigDecimal genValue = BigDecimal.ZERO;
    /**
     * 借出值
     */
    private BigDecimal ownValue = BigDecimal.ZERO;
    /**
     * 借出转加班值
     */
    private BigDecimal ownOdValue = BigDecimal.ZERO;
    /**
     * 未使用的发放值
     */
    private BigDecimal noUseGenValue = BigDecimal.ZERO;
    /**
     * 过期值
     */
    private BigDecimal pastValue = BigDecimal.ZERO;
    /**
     * 结余值
     */
    private BigDecimal balance = BigDecimal.ZERO;
    /**
     * 下结余额
     */
    private BigDecimal carryDownedValue = BigDecimal.ZERO;
    /**
     * 可用值
     */
    private BigDecimal usableValue = BigDecimal.ZERO;
    /**
     * 冻结值
     */
    private BigDecimal freezeValue = BigDecimal.ZERO;
    /**
     * 消耗值
     */
    private BigDecimal usedValue = BigDecimal.ZERO;
    /**
     * OD冻结值
     */
    private BigDecimal frozenOdValue = BigDecimal.ZERO;
    /**
     * 可转加班值
     */
    private BigDecimal canBeOdValue = BigDecimal.ZERO;
    /**
     * 加班已用值
     */
    private BigDecimal useOdValue = BigDecimal.ZERO;
    /**
     * 分配差值
     */
    private BigDecimal departValue = BigDecimal.ZERO;

    /**
     * 发放额度流水主表id
     */
    private long genValueId;
    /**
     * 当前周期的借出主表id
     */
    private long ownValueId;
    /**
     * 当前转加班主表id
     */
    private long ownOdValueId;
    /**
     * 当前未使用发放值主表id
     */
    private long noUseGenValueId;
    /**
     * 当前周期的过期值主表id
     */
    private long pastValueId;
    /**
     * 结余的主表id
     */
    private long balanceId;
    /**
     * 下结额度的主表id
     */
    private long carryDownedValueId;
    /**
     * 当前周期的可用主表id
     */
    private long usableValueId;
    /**
     * 当前周期的被冻结值主表id
     */
    private long freezeValueId;
    /**
     * 当前周期的消耗值主表id
     */
    private long usedValueId;
    /**
     * 当前周期的可转加班
     */
    private long canBeOdValueId;
    /**
     * 当前周期的加班已用
     */
    private long useOdValueId;

    /**
     * Boxed Long, unlike the other ids, so this and the two item bids below stay null rather than
     * 0 until set; toString then prints "null" for them.
     */
    private Long genItemBid;

    private Long ownValueItemBid;

    private Long usablevalueItemBid;

    /**
     * 当前周期的分离值
     */
    private long departValueItemId;

    /**
     * Plain id carried with the line; it is not printed by toString.
     */
    private long qtDetailAddId;


    /**
     * 跨期开始日期
     */
    private Date crossStartdate;

    /**
     * 跨期截止日期
     */
    private Date crossEnddate;

    /**
     * 下结细节
     */
    private Date carryDownedStart;

    private Date carryDownedend;

    /**
     * Left out of toString, so log output does not show when a line was last modified.
     */
    private Date modifyTime;

    /**
     * 用来标记原始值
     */
    private long originalId;

    /**
     * 属期标记
     */
    private String vestType;

    /**
     * Starts as EFFECT_VALUE, and setBusstatus ignores null or empty input, so through the setter
     * a line always keeps its last non-empty status.
     */
    private String busstatus = EFFECT_VALUE;

    /**
     * Printed by toString under the lowercase label "detailsourceid".
     */
    private long detailSourceId;

    /**
     * 记录原始id
     */
    public void rememberOriginalId(){
        // Copies the current id so that a later setId can be undone or bypassed. If id is still 0
        // here, originalId stays 0, and getBid and recoverIdByOriginalId then act as if nothing
        // was remembered. Calling this again after setId overwrites the remembered value with the
        // new id.
        this.originalId = this.id;
    }

    /**
     * 恢复原始id
     */
    public void recoverIdByOriginalId(){
        // 0 means nothing was remembered, so the current id is kept. Example: id 100,
        // rememberOriginalId, setId(200), then this call sets id back to 100.
        if(this.originalId != 0){
            this.id = originalId;
        }
    }

    /**
     * Returns the remembered original id when it is non-zero, otherwise the current id. In the
     * example above it yields 100 both before and after recoverIdByOriginalId, while getId gives
     * 200 and then 100.
     */
    public long getBid(){
        if(getOriginalId() != 0){
            return getOriginalId();
        }else{
            return getId();
        }
    }

    /**
     * 来源是否为系统、结转或用户
     */
    public boolean isUsableDetailSource(){
        // The constants sit on the left of equals, so a null source returns false instead of
        // throwing; SOURCE_OD or any unknown code also returns false.
        return SOURCE_SYS.equals(source) || SOURCE_CD.equals(source) || SOURCE_USER.equals(source);
    }

    /**
     * Reads the field directly rather than through getBusstatus, so it is true only when busstatus
     * is exactly EFFECT_VALUE. For example, after setBusstatus("1") it returns false, and after
     * setBusstatus("") it still returns true.
     */
    public boolean isEffect(){
        return EFFECT_VALUE.equals(this.busstatus);
    }

    public long getOriginalId() {
        return originalId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getQtTypeId() {
        return qtTypeId;
    }

    public void setQtTypeId(long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    public long getpCycleId() {
        return pCycleId;
    }

    public void setpCycleId(long pCycleId) {
        this.pCycleId = pCycleId;
    }

    /**
     * Index of the period within the cycle; as an int it reads 0 until set.
     */
    public int getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(int periodNum) {
        this.periodNum = periodNum;
    }

    public Date getGenStartDate() {
        return genStartDate;
    }

    /**
     * The Date setters and getters store and return the same object without copying, so changing a
     * Date after passing it in also changes this line.
     */
    public void setGenStartDate(Date genStartDate) {
        this.genStartDate = genStartDate;
    }

    public Date getGenEndDate() {
        return genEndDate;
    }

    public void setGenEndDate(Date genEndDate) {
        this.genEndDate = genEndDate;
    }

    public Date getUseStartDate() {
        return useStartDate;
    }

    public void setUseStartDate(Date useStartDate) {
        this.useStartDate = useStartDate;
    }

    public Date getUseEndDate() {
        return useEndDate;
    }

    public void setUseEndDate(Date useEndDate) {
        this.useEndDate = useEndDate;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public BigDecimal getGenValue() {
        return genValue;
    }

    /**
     * Like every amount setter, this stores the argument as given: null replaces the zero default,
     * is returned by the getter and is printed as "null".
     */
    public void setGenValue(BigDecimal genValue) {
        this.genValue = genValue;
    }

    public BigDecimal getOwnValue() {
        return ownValue;
    }

    public void setOwnValue(BigDecimal ownValue) {
        this.ownValue = ownValue;
    }

    public BigDecimal getOwnOdValue() {
        return ownOdValue;
    }

    public void setOwnOdValue(BigDecimal ownOdValue) {
        this.ownOdValue = ownOdValue;
    }

    public BigDecimal getNoUseGenValue() {
        return noUseGenValue;
    }

    public void setNoUseGenValue(BigDecimal noUseGenValue) {
        this.noUseGenValue = noUseGenValue;
    }

    public BigDecimal getPastValue() {
        return pastValue;
    }

    public void setPastValue(BigDecimal pastValue) {
        this.pastValue = pastValue;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public BigDecimal getCarryDownedValue() {
        return carryDownedValue;
    }

    public void setCarryDownedValue(BigDecimal carryDownedValue) {
        this.carryDownedValue = carryDownedValue;
    }

    public BigDecimal getUsableValue() {
        return usableValue;
    }

    public void setUsableValue(BigDecimal usableValue) {
        this.usableValue = usableValue;
    }

    public BigDecimal getFreezeValue() {
        return freezeValue;
    }

    public void setFreezeValue(BigDecimal freezeValue) {
        this.freezeValue = freezeValue;
    }

    public BigDecimal getUsedValue() {
        return usedValue;
    }

    public void setUsedValue(BigDecimal usedValue) {
        this.usedValue = usedValue;
    }

    public BigDecimal getFrozenOdValue() {
        return frozenOdValue;
    }

    public void setFrozenOdValue(BigDecimal frozenOdValue) {
        this.frozenOdValue = frozenOdValue;
    }

    public BigDecimal getCanBeOdValue() {
        return canBeOdValue;
    }

    public void setCanBeOdValue(BigDecimal canBeOdValue) {
        this.canBeOdValue = canBeOdValue;
    }

    public BigDecimal getUseOdValue() {
        return useOdValue;
    }

    public void setUseOdValue(BigDecimal useOdValue) {
        this.useOdValue = useOdValue;
    }

    public long getGenValueId() {
        return genValueId;
    }

    public void setGenValueId(long genValueId) {
        this.genValueId = genValueId;
    }

    public long getOwnValueId() {
        return ownValueId;
    }

    public void setOwnValueId(long ownValueId) {
        this.ownValueId = ownValueId;
    }

    public long getOwnOdValueId() {
        return ownOdValueId;
    }

    public void setOwnOdValueId(long ownOdValueId) {
        this.ownOdValueId = ownOdValueId;
    }

    public long getNoUseGenValueId() {
        return noUseGenValueId;
    }

    public void setNoUseGenValueId(long noUseGenValueId) {
        this.noUseGenValueId = noUseGenValueId;
    }

    public long getPastValueId() {
        return pastValueId;
    }

    public void setPastValueId(long pastValueId) {
        this.pastValueId = pastValueId;
    }

    public long getBalanceId() {
        return balanceId;
    }

    public void setBalanceId(long balanceId) {
        this.balanceId = balanceId;
    }

    public long getCarryDownedValueId() {
        return carryDownedValueId;
    }

    public void setCarryDownedValueId(long carryDownedValueId) {
        this.carryDownedValueId = carryDownedValueId;
    }

    public long getUsableValueId() {
        return usableValueId;
    }

    public void setUsableValueId(long usableValueId) {
        this.usableValueId = usableValueId;
    }

    public long getFreezeValueId() {
        return freezeValueId;
    }

    public void setFreezeValueId(long freezeValueId) {
        this.freezeValueId = freezeValueId;
    }

    public long getUsedValueId() {
        return usedValueId;
    }

    public void setUsedValueId(long usedValueId) {
        this.usedValueId = usedValueId;
    }

    public long getCanBeOdValueId() {
        return canBeOdValueId;
    }

    public void setCanBeOdValueId(long canBeOdValueId) {
        this.canBeOdValueId = canBeOdValueId;
    }

    public long getUseOdValueId() {
        return useOdValueId;
    }

    public void setUseOdValueId(long useOdValueId) {
        this.useOdValueId = useOdValueId;
    }

    public long getAttFileVid() {
        return attFileVid;
    }

    public void setAttFileVid(long attFileVid) {
        this.attFileVid = attFileVid;
    }

    public Date getCrossStartdate() {
        return crossStartdate;
    }

    public void setCrossStartdate(Date crossStartdate) {
        this.crossStartdate = crossStartdate;
    }

    public Date getCrossEnddate() {
        return crossEnddate;
    }

    public void setCrossEnddate(Date crossEnddate) {
        this.crossEnddate = crossEnddate;
    }

    public Date getCarryDownedStart() {
        return carryDownedStart;
    }

    public void setCarryDownedStart(Date carryDownedStart) {
        this.carryDownedStart = carryDownedStart;
    }

    public Date getCarryDownedend() {
        return carryDownedend;
    }

    public void setCarryDownedend(Date carryDownedend) {
        this.carryDownedend = carryDownedend;
    }

    public BigDecimal getDepartValue() {
        return departValue;
    }

    public void setDepartValue(BigDecimal departValue) {
        this.departValue = departValue;
    }

    public long getDepartValueItemId() {
        return departValueItemId;
    }

    public void setDepartValueItemId(long departValueItemId) {
        this.departValueItemId = departValueItemId;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long getQtDetailAddId() {
        return qtDetailAddId;
    }

    public void setQtDetailAddId(long qtDetailAddId) {
        this.qtDetailAddId = qtDetailAddId;
    }

    public String getVestType() {
        return vestType;
    }

    public void setVestType(String vestType) {
        this.vestType = vestType;
    }

    public long getDetailSourceId() {
        return detailSourceId;
    }

    public void setDetailSourceId(long detailSourceId) {
        this.detailSourceId = detailSourceId;
    }

    public String getBusstatus() {
        // Repairs an empty value to EFFECT_VALUE on read and writes it back into the field, so
        // this getter never returns null or "".
        if (StringUtils.isEmpty(this.busstatus)) {
            this.busstatus = EFFECT_VALUE;
        }
        return busstatus;
    }

    public void setBusstatus(String busstatus) {
        // Null or empty input is dropped without notice, so a status cannot be cleared through
        // this setter and the previous value stays.
        if(!StringUtils.isEmpty(busstatus)) {
            this.busstatus = busstatus;
        }
    }

    public Long getGenItemBid() {
        return genItemBid;
    }

    public void setGenItemBid(Long genItemBid) {
        this.genItemBid = genItemBid;
    }

    public Long getOwnValueItemBid() {
        return ownValueItemBid;
    }

    public void setOwnValueItemBid(Long ownValueItemBid) {
        this.ownValueItemBid = ownValueItemBid;
    }

    public Long getUsablevalueItemBid() {
        return usablevalueItemBid;
    }

    public void setUsablevalueItemBid(Long usablevalueItemBid) {
        this.usablevalueItemBid = usablevalueItemBid;
    }

    /**
     * 清空非发放值
     */
    public void clearNoGenValue() {
        // Zeroes eight amounts, while genValue, ownValue, ownOdValue, noUseGenValue, usableValue
        // and canBeOdValue keep their values. frozenOdValue is zeroed here even though it has no
        // id field of its own.
        this.balance = BigDecimal.ZERO;
        this.pastValue = BigDecimal.ZERO;
        this.carryDownedValue = BigDecimal.ZERO;
        this.freezeValue = BigDecimal.ZERO;
        this.usedValue = BigDecimal.ZERO;
        this.frozenOdValue = BigDecimal.ZERO;
        this.useOdValue = BigDecimal.ZERO;
        this.departValue = BigDecimal.ZERO;

        // Resets to 0 the ids that match the zeroed amounts. genValueId, ownValueId, ownOdValueId,
        // noUseGenValueId, usableValueId, canBeOdValueId, the three item bids, id and originalId
        // are left unchanged.
        this.pastValueId = 0;
        this.carryDownedValueId = 0;
        this.freezeValueId = 0;
        this.usedValueId = 0;
        this.useOdValueId = 0;
        this.balanceId = 0;
        this.departValueItemId = 0;

        // Sets the period marker to an empty string, not to null.
        this.vestType = "";
    }

    @Override
    public String toString() {
        // Lists identity, dates, source, every amount and the amount ids, with the source in
        // single quotes; modifyTime, vestType, busstatus and qtDetailAddId are left out.
        StringBuilder sb = new StringBuilder();
        sb.append("QTLineDetail{");
        sb.append("id=").append(id);
        sb.append(",orgId=").append(orgId);
        sb.append(", attFileBoId=").append(attFileBoId);
        sb.append(", attFileVid=").append(attFileVid);
        sb.append(", qtTypeId=").append(qtTypeId);
        sb.append(", pCycleId=").append(pCycleId);
        sb.append(", periodNum=").append(periodNum);
        sb.append(", genStartDate=").append(genStartDate);
        sb.append(", genEndDate=").append(genEndDate);
        sb.append(", useStartDate=").append(useStartDate);
        sb.append(", useEndDate=").append(useEndDate);
        sb.append(", source='").append(source).append('\'');
        sb.append(", genValue=").append(genValue);
        sb.append(", ownValue=").append(ownValue);
        sb.append(", ownOdValue=").append(ownOdValue);
        sb.append(", noUseGenValue=").append(noUseGenValue);
        sb.append(", pastValue=").append(pastValue);
        sb.append(", balance=").append(balance);
        sb.append(", carryDownedValue=").append(carryDownedValue);
        sb.append(", usableValue=").append(usableValue);
        sb.append(", freezeValue=").append(freezeValue);
        sb.append(", usedValue=").append(usedValue);
        sb.append(", frozenOdValue=").append(frozenOdValue);
        sb.append(", canBeOdValue=").append(canBeOdValue);
        sb.append(", useOdValue=").append(useOdValue);
        sb.append(", departValue=").append(departValue);
        sb.append(", genValueId=").append(genValueId);
        sb.append(", ownValueId=").append(ownValueId);
        sb.append(", ownOdValueId=").append(ownOdValueId);
        sb.append(", noUseGenValueId=").append(noUseGenValueId);
        sb.append(", pastValueId=").append(pastValueId);
        sb.append(", balanceId=").append(balanceId);
        sb.append(", carryDownedValueId=").append(carryDownedValueId);
        sb.append(", usableValueId=").append(usableValueId);
        sb.append(", freezeValueId=").append(freezeValueId);
        sb.append(", usedValueId=").append(usedValueId);
        sb.append(", canBeOdValueId=").append(canBeOdValueId);
        sb.append(", useOdValueId=").append(useOdValueId);
        sb.append(", genItemBid=").append(genItemBid);
        sb.append(", ownValueItemBid=").append(ownValueItemBid);
        sb.append(", usablevalueItemBid=").append(usablevalueItemBid);
        sb.append(", departValueItemId=").append(departValueItemId);
        sb.append(", crossStartdate=").append(crossStartdate);
        sb.append(", crossEnddate=").append(crossEnddate);
        sb.append(", carryDownedStart=").append(carryDownedStart);
        sb.append(", carryDownedend=").append(carryDownedend);
        sb.append(", originalId=").append(originalId);
        sb.append(", detailsourceid=").append(detailSourceId);
        sb.append('}');
        return sb.toString();
    }
}
