/*
 * Sums one person's ledger values per requested indicator and writes the results back into the
 * request, setting empty maps when the person, either date or the indicator map is missing. Ledger
 * rows are selected by person, by a use period that intersects the requested range, by busstatus
 * "0" and optionally by quota type name. Each row stores an item version id beside each counted
 * value; that id is mapped to its item bo id and then, through the inverted request map, to every
 * indicator it feeds. collectDetailInfo runs once per row and counted field, adding into the
 * shared sum and row-id maps.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.common.model.personhome.QuotaIndexQueryDto;

/**
 * @Description 外部服务：累积器明细台账服务
 */
public class QTLineDetailOuterService {


  /**
   * For each value field this loads the value itself, its id and its id.attitemvid.id path, which
   * collectDetailInfo reads by appending itemSuffix.
   */
  public static List<String> SELECT = Arrays.asList("id", "org.id", "attfilebo.id",
          "attfilebo.attperson.id", "attfileid.id", "qttype.id", "qttype.name", "usestartdate",
          "useenddate", "genvalue", "genvalueid.id", "genvalueid.attitemvid.id", "ownvalue", "ownvalueid.id",
          "ownvalueid.attitemvid.id", "ownodvalue", "ownodvalueid.id", "ownodvalueid.attitemvid.id",
          "nousegenvalue", "nousegenvalueid.id", "nousegenvalueid.attitemvid.id", "pastvalue", "pastvalueid.id", "pastvalueid.attitemvid.id", "balance", "balanceid.id", "balanceid.attitemvid.id",
          "cdedvalue", "cdedvalueid.id", "cdedvalueid.attitemvid.id", "usablevalue", "usablevalueid.id",
          "usablevalueid.attitemvid.id", "freezevalue", "freezevalueid.id", "freezevalueid.attitemvid.id",
          "usedvalue", "usedvalueid.id", "usedvalueid.attitemvid.id", "canbeodvalue", "canbeodvalueid.id",
          "canbeodvalueid.attitemvid.id", "useodvalue", "useodvalueid.id", "useodvalueid.attitemvid.id",
          "frozenodvalue");


  /**
   * Only these fields are summed, so each needs a matching "<field>id.attitemvid.id" entry in
   * SELECT.
   */
  public static List<String> countFieldList = Arrays
          .asList("ownvalue", "usablevalue", "freezevalue", "usedvalue", "canbeodvalue", "useodvalue",
                  "cdedvalue", "pastvalue");


  /**
   * Appended to a field name, so "usedvalue" becomes "usedvalueid.attitemvid.id".
   */
  public final static String  itemSuffix ="id.attitemvid.id";

  /**
   * <p>根据条件查询指标字段</p>
   * 查询条件 indexIdAndAttItemIdListMap 的数据格式为：
   * key-指标ID
   * value-指标对应的特征项id的列表
   * <p>查询<strong>明细台账</strong>的指标数据，按指标汇总后放入 indexIdAndValueMap，
   * 参与汇总的明细ID放入 indexIdAndQuotaDetailIdListMap</p>
   * @param req
   */
  public static void queryByQuotaIndexQueryDto(QuotaIndexQueryDto req) {
    // Callers always get non-null result maps, even when nothing is queried.
    if(req.getPersonId() == null || req.getStartDate() == null || req.getEndDate() == null || WTCCollections.isEmpty(req.getIndexIdAndAttItemIdListMap())){
      req.setIndexIdAndValueMap(new HashMap<>(16));
      req.setIndexIdAndQuotaDetailIdListMap(new HashMap<>(16));
      return;
    }
    //参数处理
    List<QFilter> filterList = new ArrayList<>(16);
    filterList.add(new QFilter("attfilebo.attperson.id", "=",req.getPersonId()));
    // Keeps rows whose usestartdate to useenddate period intersects the requested start and end
    // dates.
    filterList.add(DateRange.range(req.getStartDate(), req.getEndDate()).getFilterIntersectionLCRC("usestartdate", "useenddate"));
    if(WTCStringUtils.isNotEmpty(req.getQuotaName())){
      filterList.add(new QFilter("qttype.name", "like",req.getQuotaName()));
    }
    filterList.add(new QFilter("busstatus", "=","0"));
    DynamicObject[] lineDetailArr = QTLineDetailDBService.lineDetailDao.query(String.join(",",SELECT),filterList.toArray(new QFilter[]{}));

    Map<Long,BigDecimal> resMap =  new HashMap<>(16);
    Map<Long,Set<Long>> clueMap = new HashMap<>(16);
    //指标ID->特征项boID列表
    Map<Long, List<Long>> indexIdAndAttItemIdListMap = req.getIndexIdAndAttItemIdListMap();
    //反转，特征项boID->指标ID列表
    Map<Long, List<Long>> reverseMap = new HashMap<>(16);
    Set<Long> attItemBoIdSet = new HashSet<>(16);
    // A single item bo id can feed several indicators, so the inverted map holds a list of
    // indicator ids per item.
    for (Map.Entry<Long, List<Long>> entry : indexIdAndAttItemIdListMap.entrySet()) {
      for (Long attItemBoId : entry.getValue()) {
        List<Long> indexIdList = reverseMap.computeIfAbsent(attItemBoId, key -> new ArrayList<>(16));
        indexIdList.add(entry.getKey());
        attItemBoIdSet.add(attItemBoId);
      }
    }
    //特征项VID->特征项BOID
    Map<Long, Long> attItemMap= new HashMap<>(16);
    // Rows store item version ids but the request uses bo ids, so every version of the requested
    // items is loaded to translate one into the other.
    HRBaseServiceHelper attItemDao = new HRBaseServiceHelper("wtbd_attitem");
    QFilter qFilter = new QFilter("boid", "in", attItemBoIdSet);
    DynamicObject[] attItemArr = attItemDao.query("id,boid",qFilter.toArray());
    for (DynamicObject attItem : attItemArr) {
      attItemMap.put(attItem.getLong("id"),attItem.getLong("boid"));
    }

    for (DynamicObject lineDetail : lineDetailArr) {
      for (String field : countFieldList) {
        collectDetailInfo(resMap, clueMap, reverseMap, attItemMap, lineDetail, field);
      }
    }
    req.setIndexIdAndValueMap(resMap);
    req.setIndexIdAndQuotaDetailIdListMap(clueMap);
  }

  /**
   * Adds one field of one row to every indicator linked to that field's item; if the version id is
   * not among the loaded items, the lookups yield null and the field is skipped. Example: row 7
   * with usedvalue 2.5 and version 101, where 101 maps to bo 11 and bo 11 to indicators 1 and 2,
   * adds 2.5 to the sums of 1 and 2 and puts 7 in both of their row-id sets.
   */
  private static void collectDetailInfo(Map<Long, BigDecimal> resMap,Map<Long,Set<Long>>clueMap, Map<Long, List<Long>> reverseMap, Map<Long, Long> attItemMap, DynamicObject lineDetail, String field) {
    long lineDetailId = lineDetail.getLong("id");
    BigDecimal itemValue = lineDetail.getBigDecimal(field);
    String attItemIdFieldName = field+itemSuffix;
    long attItemVId = lineDetail.getLong(attItemIdFieldName);
    List<Long> indexIdList = reverseMap.get(attItemMap.get(attItemVId));
    if (WTCCollections.isNotEmpty(indexIdList)) {
      for (Long indexId : indexIdList) {
        // A sum starts at zero the first time an indicator is seen.
        BigDecimal sum = resMap.computeIfAbsent(indexId, key -> BigDecimal.ZERO);
        resMap.put(indexId,sum.add(itemValue));
        // A set is used so that a row counted through several fields is listed only once per
        // indicator.
        Set<Long> lineDetailIds = clueMap.computeIfAbsent(indexId, key -> new HashSet<>(16));
        lineDetailIds.add(lineDetailId);
      }
    }
  }

}
