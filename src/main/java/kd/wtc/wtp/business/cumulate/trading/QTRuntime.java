/*
 * Holds one attendance file's in-memory working state for a deduction run and writes it to the
 * database in one pass. Ledger details are loaded into a cache and wrapped into pools grouped by
 * quota type, which deduction code reads and consumes. Changes are only recorded here: details
 * touched through getDetail or added as new are marked dirty, and details and bill deals are
 * queued for storing or deleting. flushDB then applies everything in a fixed order, unless
 * discard() was called. Extra values that offset earlier duplicate deductions are held per detail
 * id and applied either at once or when that detail is later pooled.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.sdk.wtc.wtbs.common.model.AbstractExtendableObj;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.trading.anchor.QTDeductAnchor;
import kd.wtc.wtp.business.cumulate.trading.comparator.DetailComparatorPackage;
import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.DealStatus;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTRuntime extends AbstractExtendableObj {

  /**
   * 废弃标志
   */
  private boolean discard = false;

  /**
   * After this call flushDB returns at once, so nothing queued is written.
   */
  public void discard() {
    this.discard = true;
  }

  /**
   * Flushes each runtime with excludeEmptyBillDeal true, so used deals without entry deals are not
   * saved.
   */
  public static void flush(Collection<QTRuntime> list) {
    for (QTRuntime runtime : list) {
      runtime.flushDB(true);
    }
  }

  /**
   * A live view of the details added through plusPoolAndMarkDirty.
   */
  public Collection<QTLineDetail> getNewestDetail() {
    return this.newDirtyDetailCache.values();
  }

  private final long attFileBoId;
  /**
   * 申报时间
   */
  private Date applyTime;
  private final String batchNum;
  private Map<Long, QTDeductRule> deductRuleMap = new HashMap<>(16);
  /**
   * 新产生且尚未持久化的明细
   */
  private final Map<Long, QTLineDetail> newDirtyDetailCache = new HashMap<>(
      16);
  /**
   * 使用前，先检查是不是已经在 detailCache 里面，key 为明细 id
   */
  private final Map<Long, QTLineDetail> detailCache = new HashMap<>(
      16);

  /**
   * 尚未加载进缓存的明细对应的加额明细，key 为明细 id
   */
  private final Map<Long, QTLineDetail> extraDetailMap = new HashMap<>(
      16);

  /**
   * 代表着锁池的概念，key 为累积器类型 id
   */
  private final Map<Long, List<AffluentQTLineDetail>> poolDetailMap = new HashMap<>(
      16);
  /**
   * 用于快速查找明细对应的 可抵扣明细
   */
  private final Map<Long, AffluentQTLineDetail> affluentDetailMap = new HashMap<>(
      16);
  /**
   * Once an id is here, plusPool and plusPoolAndMarkDirty refuse to cache it again and
   * setExtraSlotMap ignores it.
   */
  private final Set<Long> waitDelLineDetailPK = new HashSet<>(
      16);
  private final Map<Long, QTBillDeal> waitStoreBillDeal = new HashMap<>(
      16);

  /**
   * 待删除的 bd 主键，flushDB 中先执行删除再执行保存
   */
  private final Set<Long> waitDelBillDealPk = new HashSet<>(16);

  /**
   * 待保存的脏明细，key 为明细 id
   */
  private final Map<Long, QTLineDetail> dirtyDetailMap = new HashMap<>(
      16);

  public QTRuntime(long attFileBoId, Date applyTime, String batchNum) {
    this.attFileBoId = attFileBoId;
    this.applyTime = applyTime;
    this.batchNum = batchNum;
  }

  /**
   * Deletes the packages of every main bill by both its id and its parent id, then saves packages
   * again only for bills that still have a bill deal waiting to be stored.
   */
  public void flushUsedPackage(List<BillApply> mainBillList) {
    List<Long> collect = mainBillList.stream().map(BillApply::getId).collect(Collectors.toList());
    collect.addAll(mainBillList.stream().map(BillApply::getParentId).collect(Collectors.toSet()));
    QTDealRecordDBService.deleteBillApplyPackage(collect);
    Set<Long> storeBillIdSet = this.getWaitStoreBillDeal().stream()
          .map(QTBillDeal::getBillId).collect(Collectors.toSet());
    List<BillApply> storeMainBill = mainBillList.stream()
        .filter(ele->storeBillIdSet.contains(ele.getId())).collect(Collectors.toList());
    QTDealRecordDBService.saveBillApplyPackage(storeMainBill);
  }

  /**
   * Order matters: bill deals are deleted before anything is saved, and entry deal details are
   * redirected to original detail ids before entry deals are saved. Line details are deleted
   * before dirty details are saved, and the anchor callback runs last.
   */
  public void flushDB(boolean excludeEmptyBillDeal) {
    if(discard){
      return;
    }

    Set<Long> waitDeleteBillDealPk = this.getWaitDelBillDealPk();
    // 删除 Deal
    QTDealRecordDBService.deleteBDByPK(waitDeleteBillDealPk);
    // 删除 entryDeal
    QTDealRecordDBService.deleteBEDByBDID(waitDeleteBillDealPk);

    // -------------------------------------------------
    // 保存 Deal
    List<QTBillDeal> waitStoreBD = this.getWaitStoreBillDeal();
    // 按需排除没有 entryDeal 的已使用 Deal
    waitStoreBD.removeIf(next -> excludeEmptyBillDeal && DealStatus.USED.code.equals(next.getDealState())
        && WTCCollections.isEmpty(next.getEntryDealList()));
    // waitStoreBD is a copy, so the removeIf above does not change the queued map.
    QTDealRecordDBService.saveBD(waitStoreBD);

    // 拷贝数据到档案库
    QTDealRecordDBService.saveBD2Archive(waitStoreBD);

    // ------------------------------------------------
    // 保存 EntryDeal
    List<QTBillEntryDeal> waitStoreBED = waitStoreBD.stream().flatMap(billDeal -> billDeal.getEntryDealList().stream())
            .collect(Collectors.toList());

    //带原始ID的明细恢复为原始ID，扣减记录同步指向原始明细
    //tmpMap.key：明细ID->tmpMap.value：原始明细ID
    Map<Long,Long> tmpMap = new HashMap<>(16);
    // A dirty detail with a positive originalId takes that id back. Example: a detail with id 900
    // and original 500 records 900 to 500 in tmpMap and becomes 500.
    for (QTLineDetail qtLineDetail : this.getAllDirtyDetail()) {
      long originalId = qtLineDetail.getOriginalId();
      if(originalId>0){
        tmpMap.put(qtLineDetail.getId(),originalId);
        qtLineDetail.recoverIdByOriginalId();
      }
    }
    //替换EntryDeal中相应的累积器台账ID
    for (QTBillEntryDeal bed : waitStoreBED) {
      // Entry deal details that still point at the replaced id, such as 900, are redirected to the
      // original, such as 500.
      for (QTBillEntryDealDetail bedd : bed.getDetailList()) {
        long qtSummaryDetailId = bedd.getQtSummaryDetailId();
        Long originalId = tmpMap.get(qtSummaryDetailId);
        if(originalId!=null&&originalId>0){
          bedd.setQtSummaryDetailId(originalId);
        }
      }
    }

    QTDealRecordDBService.saveBED(waitStoreBED);



    // 拷贝数据到档案库
    QTDealRecordDBService.saveBED2Archive(waitStoreBED);
    // Copied so that removing the restored original ids does not change the runtime's own delete
    // set.
    Set<Long> allWaitDelLineDetailPK = new HashSet<>(this.getAllWaitDelLineDetailPK());
    //已恢复使用的原始明细ID不能删除
    allWaitDelLineDetailPK.removeAll(tmpMap.values());
    QTLineDetailDBService.deleteByPK(allWaitDelLineDetailPK);
    QTLineDetailDBService.saveOrUpdateLineDetail(this.getAllDirtyDetail());
    QTDeductAnchor.afterFlushLineDetail(this);
  }


  /**
   * 加载尚未在缓存中的明细并放入锁池
   *
   * @param wantCacheDetailIdSet 需要加载进缓存的明细ID
   */
  public void plusPoolByDetailID(Set<Long> wantCacheDetailIdSet) {
    // Only ids missing from the cache are queried; loaded ids already queued for deletion are then
    // dropped by plusPool.
    List<Long> collect = wantCacheDetailIdSet.stream()
        .filter(ele -> !this.detailCache.containsKey(ele)).collect(Collectors.toList());
    if (!collect.isEmpty()) {
      //查询明细
      this.plusPool(QTLineDetailDBService.loadLineDetail(collect).values());
    }
  }

  /**
   * Pools details the same way as plusPool, and also records them as new and marks them dirty so
   * they are saved at flush.
   */
  public void plusPoolAndMarkDirty(Collection<QTLineDetail> details){
    List<QTLineDetail> needCacheDetailList = new ArrayList<>(16);
    for (QTLineDetail detail : details) {
      // Skips details already cached or queued for deletion, so repeated calls do not add
      // duplicates to a pool.
      if (!this.detailCache.containsKey(detail.getId()) && !this.waitDelLineDetailPK.contains(detail.getId())) {
        detailCache.put(detail.getId(), detail);
        needCacheDetailList.add(detail);
      }
    }
    for (QTLineDetail detail : needCacheDetailList) {
      AffluentQTLineDetail affluentQTDetail = new AffluentQTLineDetail(detail);
      //对于新产生的明细可抵扣加额中和前面已产生的重复抵扣明细，然后把中和数据保存到新产生的明细里
      if(!extraDetailMap.isEmpty()) {
        // A pending extra value for this id is consumed here, so it is applied once and then
        // removed.
        QTLineDetail ext = this.extraDetailMap.remove(detail.getId());
        if (ext != null) {
          BigDecimal extraValue = ext.getUsableValue();
          affluentQTDetail.setExtraValue(extraValue);
        }
      }
      this.poolDetailMap.computeIfAbsent(detail.getQtTypeId(), key -> new ArrayList<>(16))
              .add(affluentQTDetail);
      this.affluentDetailMap.put(detail.getId(), affluentQTDetail);
      //对于新产生的明细，还没有持久化
      this.newDirtyDetailCache.put(detail.getId(), detail);
    }

    for (QTLineDetail qtLineDetail : needCacheDetailList) {
      markDirty(qtLineDetail);
    }
  }

  /**
   * Each new detail is placed in detailCache, in the pool list of its quota type and in
   * affluentDetailMap, all holding the same wrapper, so removal in addWaitDelLineDetailPK must
   * touch all three.
   */
  public void plusPool(Collection<QTLineDetail> details) {
    List<QTLineDetail> needCacheDetailList = new ArrayList<>(16);
    for (QTLineDetail detail : details) {
      if (!this.detailCache.containsKey(detail.getId()) && !this.waitDelLineDetailPK.contains(detail.getId())) {
        detailCache.put(detail.getId(), detail);
        needCacheDetailList.add(detail);
      }
    }
    for (QTLineDetail detail : needCacheDetailList) {
      AffluentQTLineDetail affluentQTDetail = new AffluentQTLineDetail(detail);
      //对于新产生的明细可抵扣加额中和前面已产生的重复抵扣明细，然后把中和数据保存到新产生的明细里
      if(!extraDetailMap.isEmpty()) {
        QTLineDetail ext = this.extraDetailMap.remove(detail.getId());
        if (ext != null) {
          BigDecimal extraValue = ext.getUsableValue();
          affluentQTDetail.setExtraValue(extraValue);
        }
      }
      this.poolDetailMap.computeIfAbsent(detail.getQtTypeId(), key -> new ArrayList<>(16))
              .add(affluentQTDetail);
      this.affluentDetailMap.put(detail.getId(), affluentQTDetail);
    }
  }

  /**
   * 清除做可抵扣加额中和作用的明细，并把已缓存明细的加额置零
   */
  public void clearExtraSlotMapEffective() {
    // Drops pending extras and resets the extras of pooled details to zero, undoing
    // setExtraSlotMap.
    this.extraDetailMap.clear();
    for (AffluentQTLineDetail value : this.affluentDetailMap.values()) {
      value.setExtraValue(BigDecimal.ZERO);
    }
  }

  /**
   * 中和重复抵扣数据对应剩余可用值
   *
   * @param inputExtraSlotMap key 是已扣减明细 id
   */
  public void setExtraSlotMap(Map<Long, QTLineDetail> inputExtraSlotMap) {
    // For a cached detail the extra is added to its current value, so calling this twice without
    // clearExtraSlotMapEffective counts the input twice. Example: extra 0 and usable value 3 gives
    // 3, and a second call gives 6. Extras for uncached details are replaced, since the pending
    // map is cleared first.
    this.extraDetailMap.clear();
    for (Map.Entry<Long, QTLineDetail> entry : inputExtraSlotMap.entrySet()) {
      Long detailId = entry.getKey();
      if(this.waitDelLineDetailPK.contains(detailId)){
        continue;
      }
      QTLineDetail ext = entry.getValue();
      QTLineDetail cache = this.detailCache.get(detailId);
      if (cache == null) {
        this.extraDetailMap.put(detailId, ext);
      } else {
        // Not null here, because every cached detail also has an entry in affluentDetailMap.
        AffluentQTLineDetail affluentDetail = this.affluentDetailMap.get(detailId);
        affluentDetail.setExtraValue(affluentDetail.getExtraValue().add(ext.getUsableValue()));
      }
    }
  }

  /**
   * Marking dirty on read means any detail fetched here is saved at flush, whether or not it
   * changed; an uncached id returns null and marks nothing.
   */
  public QTLineDetail getDetail(long qtSummaryDetailId) {
    QTLineDetail detail = detailCache.get(qtSummaryDetailId);
    markDirty(detail);
    return detail;
  }

  /**
   * @param newDeductRuleMap 在之前已经分析出来的规则
   */
  public void plusDeductRuleMap(Map<Long, QTDeductRule> newDeductRuleMap){
    // Rules already present are kept; new rules fill only missing ids.
    for (Map.Entry<Long, QTDeductRule> entry : newDeductRuleMap.entrySet()) {
      this.deductRuleMap.putIfAbsent(entry.getKey(), entry.getValue());
    }
  }

  /**
   * Returns the live pool list, so changes made by callers act on the pool itself.
   */
  public List<AffluentQTLineDetail> getUnSortDetailList(Long qtTypeId){
    return this.poolDetailMap.getOrDefault(qtTypeId, Collections.emptyList());
  }

  public List<AffluentQTLineDetail> getMergedUnSortDetailList(List<Long> qtTypeIdList){
    // Builds a new list in the order of the given type ids; the elements are still the pooled
    // wrappers.
    List<AffluentQTLineDetail> res = new ArrayList<>(qtTypeIdList.size());
    for (Long qtTypeId : qtTypeIdList) {
      res.addAll(getUnSortDetailList(qtTypeId));
    }
    return res;
  }

  /**
   * @Description 获取合并的已排序的可用明细列表
   * @param qtTypeIdList
   * @param comparatorPackage 明细比较器
   * @return java.util.List<kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail>
   */
  public List<AffluentQTLineDetail> getMergedSortDetailList(List<Long> qtTypeIdList, DetailComparatorPackage comparatorPackage){
    // Sorting the merged copy leaves the pool lists in their own order.
    List<AffluentQTLineDetail> res = getMergedUnSortDetailList(qtTypeIdList);
    if(comparatorPackage!=null){
      comparatorPackage.sort(res);
    }
    return res;
  }

  @Deprecated
  public List<AffluentQTLineDetail> getSortedDetailList(Long qtTypeId, Comparator<AffluentQTLineDetail> detailComparator) {
    // Unlike the merged variant, this sorts the pool list itself, changing its order for later
    // readers.
    List<AffluentQTLineDetail> res = this.poolDetailMap.getOrDefault(qtTypeId, Collections.emptyList());
    if (detailComparator != null) {
      res.sort(detailComparator);
    }
    return res;
  }

  public QTDeductRule getQTDeductRule(long deductionRuleId){
    return this.deductRuleMap.get(deductionRuleId);
  }

  public void updateApplyTime(Date date){
    this.applyTime = date;
  }

  // -------------------------------------------------------

  public boolean isWaitDelBillDeal(long billDealPK) {
    return this.waitDelBillDealPk.contains(billDealPK);
  }

  public void addWaitDelBillDealPk(long bdPK) {
    // Removed from the store queue so a deal is never both saved and deleted.
    this.waitStoreBillDeal.remove(bdPK);
    this.waitDelBillDealPk.add(bdPK);
  }

  public Set<Long> getWaitDelBillDealPk() {
    return this.waitDelBillDealPk;
  }

  // -------------------------------------------------------
  public QTBillDeal getWaitStoreBillDeal(long bdPK) {
    return this.waitStoreBillDeal.get(bdPK);
  }

  public QTBillDeal getWaitStoreBillDealByBillId(long billId) {
    // Linear scan that returns the first deal with this bill id, or null.
    for (QTBillDeal value : this.waitStoreBillDeal.values()) {
      if (billId == value.getBillId()) {
        return value;
      }
    }
    return null;
  }

  public Map<Long, QTBillDeal> getWaitStoreBillDealByBillId(Set<Long> billIdSet) {
    Map<Long, QTBillDeal> res = new HashMap<>(billIdSet.size());
    for (QTBillDeal value : this.waitStoreBillDeal.values()) {
      if (billIdSet.contains(value.getBillId())) {
        // If two queued deals share a bill id, the later one in iteration order is kept.
        res.put(value.getBillId(), value);
      }
    }
    return res;
  }

  public void addWaitStoreBillDeal(QTBillDeal billDeal) {
    this.waitStoreBillDeal.put(billDeal.getId(), billDeal);
  }


  public List<QTBillDeal> getWaitStoreBillDeal() {
    // Returns a copy, so callers may filter it without changing the queue.
    return new ArrayList<>(waitStoreBillDeal.values());
  }

  // ------------------------------------------------------------

  public void delLineDetailByLogicKey(Set<DetailLogicKey> needDelDetailSet) {
    // Only cached details can match, by comparing their DetailLogicKey with the given keys.
    List<Long> needDelDetailIdList = this.detailCache.values().stream()
        .filter(detail -> needDelDetailSet.contains(new DetailLogicKey(detail)))
        .map(QTLineDetail::getId).collect(Collectors.toList());
    for (Long detailId : needDelDetailIdList) {
      addWaitDelLineDetailPK(detailId);
    }
  }

  public void addWaitDelLineDetailPK(long detailPK) {
    // Dirty state is dropped on every call, but cache and pool removal runs only the first time an
    // id is queued.
    boolean notExistOld = this.waitDelLineDetailPK.add(detailPK);

    dirtyDetailMap.remove(detailPK);
    // 从锁池删除
    if (notExistOld) {
      this.detailCache.remove(detailPK);
      this.extraDetailMap.remove(detailPK);
      AffluentQTLineDetail remove = this.affluentDetailMap.remove(detailPK);
      if (remove != null) {
        long qtTypeId = remove.getSrc().getQtTypeId();
        // The pool list exists here, because a wrapper in affluentDetailMap was added to its quota
        // type's pool at the same time.
        this.poolDetailMap.get(qtTypeId).removeIf(
            detail -> detail.getSrc().getId() == detailPK
        );
      }
    }
  }

  public Set<Long> getAllWaitDelLineDetailPK() {
    // Returns the live set; flushDB copies it before changing it.
    return this.waitDelLineDetailPK;
  }

  // ----------------------------------------------------------------

  public Collection<QTLineDetail> getAllDirtyDetail() {
    // A live view keyed by the id the detail had when it was marked.
    return this.dirtyDetailMap.values();
  }


  public void markDirty(QTLineDetail detail) {
    if (detail != null) {
      dirtyDetailMap.put(detail.getId(), detail);
    }
  }

  // ----------------------------------------------------------------

  public long getAttFileBoId() {
    return attFileBoId;
  }

  public Date getApplyTime() {
    return applyTime;
  }

  public String getBatchNum() {
    return batchNum;
  }

  public Map<Long, QTDeductRule> getDeductRuleMap() {
    return deductRuleMap;
  }

  public void setDeductRuleMap(Map<Long, QTDeductRule> deductRuleMap) {
    this.deductRuleMap = deductRuleMap;
  }


  // ----------------------------------------------------------------
  public void logDeductRuntime(Log log){
    // Logs the rule map and pools through their toString output.
    log.info("batchNum={} deductRuntime deductRuleMap={}", batchNum, deductRuleMap);
    log.info("batchNum={} deductRuntime poolDetailMap={}", batchNum, poolDetailMap);
  }

}
