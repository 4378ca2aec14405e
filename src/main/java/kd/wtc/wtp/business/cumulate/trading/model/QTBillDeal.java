/*
 * Serializable record of one bill's use of quota. It holds ids that link it to its source, chain,
 * batch, personnel object and parent bill, the operation and state as strings, and a list of
 * per-time-range entry deals. getDeductRuleVidList gathers the deduction rule id of each entry,
 * and isFrozen reads the stored state through DealStatus codes.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 单据使用明细
 */
public class QTBillDeal implements Serializable {

    /**
     * Fixed serialization version; changing fields without keeping it compatible stops earlier
     * serialized instances from being read back.
     */
    private static final long serialVersionUID = -6128712486125312390L;

    // ID
    private long id;

    // 来源查询ID,默认是0
    private long srcID;

    // 来源查询PID,默认是0
    private long srcPID;

    // 链ID
    private long chainID;

    // 批次号
    private String batchNum;

    // 对应人力对象
    private long attFileBoId;

    // 父级单据ID
    private long parentBillId;

    // 单据ID
    private long billId;

    // 单据号码
    private String billNumber;

    // 交易类型
    private String dealOperate;

    // 交易状态
    private String dealState;

    // 申请时间
    private Date applyTime;

    // 时间维度交易记录
    private List<QTBillEntryDeal> entryDealList;

    /**
     * Returns an immutable empty list when entryDealList is null. Otherwise it returns one id per
     * entry in list order, with duplicates kept, so the size always equals the entry count.
     */
    public List<Long> getDeductRuleVidList() {
        return this.getEntryDealList() == null ? Collections.emptyList() :
                this.getEntryDealList().stream().map(QTBillEntryDeal::getDeductRuleId).collect(Collectors.toList());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSrcID() {
        return srcID;
    }

    public void setSrcID(long srcID) {
        this.srcID = srcID;
    }

    public long getSrcPID() {
        return srcPID;
    }

    public void setSrcPID(long srcPID) {
        this.srcPID = srcPID;
    }

    public long getChainID() {
        return chainID;
    }

    public void setChainID(long chainID) {
        this.chainID = chainID;
    }

    public String getBatchNum() {
        return batchNum;
    }

    public void setBatchNum(String batchNum) {
        this.batchNum = batchNum;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getParentBillId() {
        return parentBillId;
    }

    public void setParentBillId(long parentBillId) {
        this.parentBillId = parentBillId;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public String getDealOperate() {
        return dealOperate;
    }

    /**
     * Holds the raw operation string; nothing here checks it against the DealOperate names.
     */
    public void setDealOperate(String dealOperate) {
        this.dealOperate = dealOperate;
    }

    public String getDealState() {
        return dealState;
    }

    /**
     * isFrozen only works when this holds a DealStatus code such as "A" or "BA"; any other string
     * reads as not frozen.
     */
    public void setDealState(String dealState) {
        this.dealState = dealState;
    }

    public Date getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(Date applyTime) {
        this.applyTime = applyTime;
    }

    public List<QTBillEntryDeal> getEntryDealList() {
        return entryDealList;
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it show through
     * getEntryDealList and getDeductRuleVidList.
     */
    public void setEntryDealList(List<QTBillEntryDeal> entryDealList) {
        this.entryDealList = entryDealList;
    }

    /**
     * True for both FROZEN ("A") and FROZEN_LOCK ("AA"); a null state gives false.
     */
    public boolean isFrozen() {
        return DealStatus.isFrozen(dealState);
    }

    @Override
    public String toString() {
        return "QTBillDeal{" +
                "id=" + id +
                ", srcID=" + srcID +
                ", srcPID=" + srcPID +
                ", batchNum='" + batchNum + '\'' +
                ", attFileBoId=" + attFileBoId +
                ", parentBillId=" + parentBillId +
                ", billId=" + billId +
                ", billNumber='" + billNumber + '\'' +
                ", dealOperate='" + dealOperate + '\'' +
                ", dealState='" + dealState + '\'' +
                ", applyTime=" + applyTime +
                ", entryDealList=" + entryDealList +
                '}';
    }
}
