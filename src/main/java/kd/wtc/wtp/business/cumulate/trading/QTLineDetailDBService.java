/*
 * Reads and writes quota line details in the wtp_qtlinedetail entity, with wtp_qtlinedetailhis as
 * the archive that deleted rows are copied into. Query methods build a QFilter from an attendance
 * file id, quota type ids, date ranges or primary keys, load DynamicObject rows, and turn each one
 * into a QTLineDetail through parseFromDyn. Save paths go the other way through parseFromEntity or
 * the public copyAttr, then write back the generated ids. Three private or public copyAttr
 * overloads hold the field mapping for DynamicObject, dataset Row and entity, so a new column has
 * to be added to each of them and to SELECT. The two static DAO helpers are the only state shared
 * between methods.
 */
package kd.wtc.wtp.business.cumulate.trading;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowUtil;
import kd.bos.algo.dataset.AbstractRow;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTLineDetailDBService {

    private static final Log log = LogFactory.getLog(QTLineDetailDBService.class);
    /**
     * Shared DAO for the live detail table; every load, save, update and delete in this class
     * except the archive copy goes through it.
     */
    public final static HRBaseServiceHelper lineDetailDao = new HRBaseServiceHelper("wtp_qtlinedetail");
    /**
     * DAO for the history table, used only by deleteByPK to keep a copy of rows before they are
     * removed.
     */
    public final static HRBaseServiceHelper lineDetailDaoHis = new HRBaseServiceHelper("wtp_qtlinedetailhis");

    /**
     * Projection used by loadPool and loadPoolBatch; it covers the keys read by both copyAttr
     * readers, including the plain "cdedvalueid" that the Row version tests before reading
     * "cdedvalueid.id".
     */
    public static List<String> SELECT = Arrays.asList(
            "id",
            "org.id",
            "attfilebo.id",
            "attfileid.id",
            "qttype.id",
            "periodcircleid.id",
            "periodnum",
            "genstartdate",
            "genenddate",
            "usestartdate",
            "useenddate",
            "source",
            "genvalue",
            "ownvalue",
            "ownodvalue",
            "nousegenvalue",
            "pastvalue",
            "balance",
            "cdedvalue",
            "usablevalue",
            "freezevalue",
            "usedvalue",
            "canbeodvalue",
            "frozenodvalue",
            "useodvalue",
            "genvalueid.id",
            "ownvalueid.id",
            "ownodvalueid.id",
            "nousegenvalueid.id",
            "pastvalueid.id",
            "balanceid.id",
            "cdedvalueid",
            "cdedvalueid.id",
            "usablevalueid.id",
            "freezevalueid.id",
            "usedvalueid.id",
            "canbeodvalueid.id",
            "useodvalueid.id",
            "genvalueid.attitemvid.id",
            "ownvalueid.attitemvid.id",
            "genvalueid.crossstartdate",
            "genvalueid.crossenddate",
            "usablevalueid.attitemvid.id",
            "cdedvalueid.usestartdate",
            "cdedvalueid.useenddate",
            "departvalue",
            "departvalueid.id",
            "qtdetailaddid.id",
            "modifytime",
            "busstatus",
            "cdedvalueid.vesttype",
            "detailsourceid.id",
            "genvalueid.sourceattitemid",
            "ownvalueid.sourceattitemid",
            "usablevalueid.sourceattitemid"
    );

    /**
     * Range modes for loadLineDetailDyn: use period only, generation period only, both periods, or
     * either period must meet the given range.
     */
    public static final int USE_RANGE_LIMIT = 0;
    public static final int GEN_RANGE_LIMIT = 1;
    public static final int USE_AND_GEN_RANGE_LIMIT = 2;
    public static final int USE_OR_GEN_RANGE_LIMIT = 3;

    /**
     * Loads raw detail objects for one attendance file whose use and/or generation period meets
     * range, narrowed by quota types and an optional extra filter; a non-positive file id returns
     * an empty list with no query.
     */
    public static List<DynamicObject> loadLineDetailDyn(
            String selectField,
            long attFileBoId, List<Long> qtTypeIdList,
            DateRange range,
            int rangeQueryType, QFilter customFilter) {
        // Ids of zero or below short-circuit here, so range and rangeQueryType are not checked for
        // such calls.
        if (attFileBoId <= 0) {
            return new ArrayList<>(16);
        }
        QFilter filter = new QFilter("attfilebo", "=", attFileBoId);
        QFilter rangeFilter = null;
        // range must be non-null for every valid mode because each branch calls it; the same
        // two-column intersection filter is built for the use or generation columns as the mode
        // asks.
        if (rangeQueryType == USE_RANGE_LIMIT) {
            rangeFilter = range.getFilterIntersectionLCRC("usestartdate", "useenddate");
        } else if (rangeQueryType == GEN_RANGE_LIMIT) {
            rangeFilter = range.getFilterIntersectionLCRC("genstartdate", "genenddate");
        } else if (rangeQueryType == USE_AND_GEN_RANGE_LIMIT) {
            // Mode 2 needs both periods to meet the range, while mode 3 below accepts a row when
            // at least one of them does.
            rangeFilter = range.getFilterIntersectionLCRC("usestartdate", "useenddate")
                    .and(range.getFilterIntersectionLCRC("genstartdate", "genenddate"));
        } else if (rangeQueryType == USE_OR_GEN_RANGE_LIMIT) {
            rangeFilter = range.getFilterIntersectionLCRC("usestartdate", "useenddate")
                    .or(range.getFilterIntersectionLCRC("genstartdate", "genenddate"));
        } else {
            // Any other mode value fails before a query is issued, for example rangeQueryType 4
            // gives "rangeQueryType can't be 4".
            throw new IllegalArgumentException("rangeQueryType can't be " + rangeQueryType);
        }
        filter.and(rangeFilter);
        // A null or empty type list adds no type condition, so all quota types of the file are
        // returned; one id uses "=" and several use "in".
        if (qtTypeIdList != null && !qtTypeIdList.isEmpty()) {
            if (qtTypeIdList.size() == 1) {
                filter.and("qttype.id", "=", qtTypeIdList.get(0));
            } else {
                filter.and("qttype.id", "in", qtTypeIdList);
            }
        }
        if (customFilter != null) {
            filter.and(customFilter);
        }
        DynamicObject[] dynamicObjectArray;
        // An empty select string loads full objects; otherwise only the listed fields are queried.
        if (WTCStringUtils.isEmpty(selectField)) {
            dynamicObjectArray = lineDetailDao.loadDynamicObjectArray(filter.toArray());
        } else {
            dynamicObjectArray = lineDetailDao.query(selectField, filter.toArray());
        }
        // Arrays.asList gives a fixed-size list here, unlike the growable list from the early
        // return, so callers cannot add to it.
        return Arrays.asList(dynamicObjectArray);
    }

    /**
     * Loads details matching any of the logical keys by joining each key's filter with OR into one
     * query.
     */
    public static List<QTLineDetail> loadDetailByLK(Collection<DetailLogicKey> keyList) {
        QFilter filter = null;
        for (DetailLogicKey key : keyList) {
            if (filter == null) {
                filter = key.toQFilter();
            } else {
                filter.or(key.toQFilter());
            }
        }
        // An empty key collection leaves filter null, so no query runs and an empty list comes
        // back.
        if (filter != null) {
            DynamicObject[] arr = lineDetailDao.loadDynamicObjectArray(filter.toArray());
            return Arrays.stream(arr)
                    .map(QTLineDetailDBService::parseFromDyn)
                    .collect(Collectors.toList());
        }
        return new ArrayList<>(16);
    }

    /**
     * Builds a pool for one logical key with every SELECT field loaded, so parseFromDyn finds all
     * the columns it reads.
     */
    public static QTPool loadPool(DetailLogicKey key) {
        // 加载QTPool时 一次性加载所有字段
        DynamicObject[] arr = lineDetailDao.query(String.join(",", SELECT), key.toQFilter().toArray());
        // Each row becomes a QTLineDetail; a key with no rows yields a pool with an empty detail
        // list.
        List<QTLineDetail> collect = Arrays.stream(arr)
                .map(QTLineDetailDBService::parseFromDyn)
                .collect(Collectors.toList());
        QTPool qtPool = new QTPool();
        qtPool.setLineDetailList(collect);
        qtPool.setAttFileBoId(key.getAttFileBoId());
        qtPool.setQtTypeId(key.getQtTypeId());
        return qtPool;
    }

    /**
    * @Description 批量加载QTPool
     */
    public static List<QTPool> loadPoolBatch(Collection<Long> attFileBoId, Collection<Long> qtTypeIdList, QFilter condition) {
        // Files and types are both matched with "in", so the result covers every listed file
        // crossed with every listed type.
        QFilter filter = new QFilter("attfilebo", "in", attFileBoId).and("qttype", "in", qtTypeIdList);
        if (condition != null) {
            filter.and(condition);
        }

        DynamicObject[] query = lineDetailDao.query(String.join(",", SELECT), filter.toArray());
        // Expected map size is twice the file count, for example 50 file ids give room for 100
        // entries.
        int size = attFileBoId.size() * 2;
        Map<Long, QTPool> map = Maps.newHashMapWithExpectedSize(size);
        // Rows are grouped by attfilebo.id only, so one pool per file holds the details of all
        // requested types, and qtTypeId is not set on these pools.
        for (DynamicObject row : query) {
            Long attBoId = row.getLong("attfilebo.id");
            QTPool qtPool = map.get(attBoId);
            // The first row of a file creates its pool and list; later rows of that file are
            // appended to the same list.
            if (null == qtPool) {
                qtPool = new QTPool();
                qtPool.setAttFileBoId(attBoId);
                QTLineDetail qtLineDetail = parseFromDyn(row);
                List<QTLineDetail> qtLineDetails = Lists.newArrayListWithExpectedSize(3);
                qtLineDetails.add(qtLineDetail);
                qtPool.setLineDetailList(qtLineDetails);
                map.put(attBoId, qtPool);
            } else {
                QTLineDetail qtLineDetail = parseFromDyn(row);
                qtPool.getLineDetailList().add(qtLineDetail);
            }
        }

        // Files with no matching rows get no pool, so the result may be shorter than attFileBoId.
        return new ArrayList<>(map.values());
    }


    /**
     * Parses every full detail object for one file whose use period meets the optional dates.
     */
    public static List<QTLineDetail> loadLineDetail(long attFileBoId, Collection<Long> qtTypeIdList, Date startDate, Date endDate) {
        List<DynamicObject> dynamicObjects = queryLineDetail(null, attFileBoId, qtTypeIdList, startDate, endDate);
        return dynamicObjects.stream()
                .map(QTLineDetailDBService::parseFromDyn)
                .collect(Collectors.toList());
    }

    public static List<DynamicObject> queryLineDetail(String selectKey, long attFileBoId, Collection<Long> qtTypeIdList, Date startDate, Date endDate) {
        return queryLineDetail(selectKey, attFileBoId, qtTypeIdList, startDate, endDate, null);
    }

    /**
     * Selects details of one file and the given types whose use period overlaps the start to end
     * dates; a null date leaves that side open.
     */
    public static List<DynamicObject> queryLineDetail(String selectKey, long attFileBoId, Collection<Long> qtTypeIdList, Date startDate, Date endDate, QFilter customFilter) {
        QFilter qFilter = new QFilter("attfilebo", "=", attFileBoId)
                .and("qttype", "in", qtTypeIdList);
        // Overlap test: with start day 10 and end day 20, a row used from day 1 to day 15 passes
        // since 15 >= 10 and 1 <= 20, while a row ending on day 9 fails.
        if (startDate != null) {
            qFilter.and("useenddate", ">=", startDate);
        }
        if (endDate != null) {
            qFilter.and("usestartdate", "<=", endDate);
        }
        if (customFilter != null) {
            qFilter.and(customFilter);
        }
        DynamicObject[] dynArr;
        // Only null selects full objects here; an empty string is passed to query as is.
        if (selectKey == null) {
            dynArr = lineDetailDao.loadDynamicObjectArray(qFilter.toArray());
        } else {
            dynArr = lineDetailDao.query(selectKey, qFilter.toArray());
        }
        return Arrays.asList(dynArr);
    }

    /**
     * Loads one detail by primary key; if the load yields null, parseFromDyn returns null.
     */
    public static QTLineDetail loadLineDetail(Long pk) {
        QFilter qFilter = new QFilter("id", "=", pk);
        DynamicObject dyn = lineDetailDao.loadDynamicObject(qFilter);
        return parseFromDyn(dyn);
    }

    public static DynamicObject loadLineDetailDyn(Long pk) {
        QFilter qFilter = new QFilter("id", "=", pk);
        return lineDetailDao.loadDynamicObject(qFilter);
    }


    /**
     * Loads several details in one "in" query and keys them by id; ids with no row are absent from
     * the map.
     */
    public static Map<Long, QTLineDetail> loadLineDetail(Collection<Long> pkList) {
        QFilter qFilter = new QFilter("id", "in", pkList);
        DynamicObject[] arr = lineDetailDao.loadDynamicObjectArray(qFilter.toArray());
        Map<Long, QTLineDetail> res = new HashMap<>(arr.length);
        for (DynamicObject dyn : arr) {
            // Null entries in the loaded array are skipped so they never reach parseFromDyn or the
            // map.
            if (dyn != null) {
                QTLineDetail detail = parseFromDyn(dyn);
                res.put(dyn.getLong("id"), detail);
            }
        }
        return res;
    }

    /**
     * Same lookup as above but keeps the raw objects, which saveOrUpdateLineDetail then edits and
     * updates in place.
     */
    public static Map<Long, DynamicObject> loadLineDetailDyn(Collection<Object> pkList) {
        QFilter qFilter = new QFilter("id", "in", pkList);
        DynamicObject[] arr = lineDetailDao.loadDynamicObjectArray(qFilter.toArray());
        Map<Long, DynamicObject> res = new HashMap<>(arr.length);
        for (DynamicObject dyn : arr) {
            if (dyn != null) {
                res.put(dyn.getLong("id"), dyn);
            }
        }
        return res;
    }

    public static void saveLineDetail(QTLineDetail detail) {
        saveLineDetail(Collections.singletonList(detail));
    }

    /**
     * Converts the details to new DynamicObjects, saves them in one batch, then copies the ids
     * from the saved objects back onto the details.
     */
    public static void saveLineDetail(Collection<QTLineDetail> detailList) {
        DynamicObject[] dyn = detailList.stream().map(QTLineDetailDBService::parseFromEntity)
                .toArray(DynamicObject[]::new);
        lineDetailDao.save(dyn);
        // The ids are matched by position, so this loop depends on detailList iterating in the
        // same order as the stream that built dyn.
        int i = 0;
        for (QTLineDetail detail : detailList) {
            detail.setId(dyn[i].getLong("id"));
            i++;
        }
    }

    /**
     * Inserts a detail with id 0 or one whose id has no stored row; otherwise copies its fields
     * onto the stored object and updates that single row.
     */
    public static void saveOrUpdateLineDetail(QTLineDetail detail) {
        if (detail.getId() == 0) {
            saveLineDetail(detail);
        } else {
            DynamicObject dbDetail = loadLineDetailDyn(detail.getId());
            if (dbDetail == null) {
                saveLineDetail(detail);
            } else {
                // Copying onto the loaded object rather than a new one updates the existing row
                // under the same id.
                copyAttr(detail, dbDetail);
                lineDetailDao.updateOne(dbDetail);
            }
        }
    }

    /**
     * 根据主键删除明细
     */
    public static void deleteByPK(Collection<Long> pkList) {
        // Archives the rows for the given keys into the history table and then deletes them from
        // the live table with the same filter.
        QFilter qFilter = new QFilter("id", "in", pkList);
        DynamicObject[] srcObj = lineDetailDao.loadDynamicObjectArray(qFilter.toArray());
        // 原表 -> 历史表
        DynamicObject[] needSaveObj = new DynamicObject[srcObj.length];
        // 对象赋值
        for (int i = 0; i < srcObj.length; i++) {
            // Each archive object starts empty from the history entity and is filled by copying
            // every value of the source row.
            needSaveObj[i] = lineDetailDaoHis.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(srcObj[i], needSaveObj[i]);
        }
        // 1. 保存到历史表
        lineDetailDaoHis.save(needSaveObj);
        // 2. 删除原数据
        lineDetailDao.deleteByFilter(qFilter.toArray());
    }


    /**
     * Splits details into inserts (id 0) and updates, loads every update target in one query, then
     * performs one batch save and one batch update.
     */
    public static void saveOrUpdateLineDetail(Collection<QTLineDetail> detailList) {
        List<QTLineDetail> shouldSaveDetailList = detailList.stream().filter(ele -> ele.getId() == 0)
                .collect(Collectors.toList());// 先抽取出ID=0的元素 进行保存
        // 剩下的是需要update的
        List<QTLineDetail> wantUpdateDetailList = detailList.stream().filter(ele -> ele.getId() != 0)
                .collect(Collectors.toList());
        // 需要update的批量map方式加载出来
        List<Object> wantUpdateDetailIDList = wantUpdateDetailList.stream()
                .map(QTLineDetail::getId).collect(Collectors.toList());
        // Ids whose rows are missing from the database come back absent from this map, which the
        // loop below uses to detect them.
        Map<Long, DynamicObject> dbDetailMap = loadLineDetailDyn(wantUpdateDetailIDList);
        List<DynamicObject> shouldUpdateDetailList = new ArrayList<>(16);
        Iterator<QTLineDetail> iterator = wantUpdateDetailList.iterator();
        while (iterator.hasNext()) {
            QTLineDetail detail = iterator.next();
            DynamicObject dbDetail = dbDetailMap.get(detail.getId());
            // A detail with an id that has no stored row is moved from the update list to the save
            // list and inserted like a new one.
            if (dbDetail == null) {
                shouldSaveDetailList.add(detail);
                iterator.remove();
            } else {
                copyAttr(detail, dbDetail);
                shouldUpdateDetailList.add(dbDetail);
            }
        }

        // Inserts run first and write generated ids back onto their details; the update batch may
        // be empty.
        saveLineDetail(shouldSaveDetailList);
        lineDetailDao.update(shouldUpdateDetailList.toArray(new DynamicObject[0]));

    }

    /**
     * Maps a DynamicObject to a new QTLineDetail; null input gives null.
     */
    public static QTLineDetail parseFromDyn(DynamicObject dyn) {
        if (dyn == null) {
            return null;
        }
        QTLineDetail detail = new QTLineDetail();
        copyAttr(dyn, detail);
        return detail;
    }


    /**
     * Maps a dataset Row to a QTLineDetail; a failure while copying logs the row's field list and
     * values, then rethrows the same exception.
     */
    public static QTLineDetail parseFromDateSet(Row dyn) {
        if (dyn == null) {
            return null;
        }
        QTLineDetail detail = new QTLineDetail();
        try {
            copyAttr(dyn, detail);
        } catch (Exception e) {
            // The cast to AbstractRow is needed only to read the field metadata for this log line.
            Field[] fields = ((AbstractRow) dyn).getRowMeta().getFields();
            log.info("parseFromDateSet_error_fields_{}_rowMap_{} ", fields, RowUtil.toMap(dyn));
            log.error(e);
            throw e;
        }
        return detail;
    }

    /**
     * Creates a new object of the wtp_qtlinedetail type and fills it from the entity; null input
     * gives null.
     */
    public static DynamicObject parseFromEntity(QTLineDetail entity) {
        if (entity == null) {
            return null;
        }
        DynamicObject res = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtp_qtlinedetail"));
        copyAttr(entity, res);
        return res;
    }

    /**
     * Reads each column into the entity; reference fields are read through their ".id" paths, so
     * the object has to contain those properties, as full loads and the SELECT list do.
     */
    private static void copyAttr(DynamicObject from, QTLineDetail to) {
        to.setId(from.getLong("id"));
        to.setOrgId(from.getLong("org.id"));
        to.setAttFileBoId(from.getLong("attfilebo.id"));
        to.setAttFileVid(from.getLong("attfileid.id"));
        to.setQtTypeId(from.getLong("qttype.id"));
        to.setpCycleId(from.getLong("periodcircleid.id"));
        // Period number is read with getInt here, while the Row version reads it with getInteger.
        to.setPeriodNum(from.getInt("periodnum"));
        to.setGenStartDate(from.getDate("genstartdate"));
        to.setGenEndDate(from.getDate("genenddate"));
        to.setUseStartDate(from.getDate("usestartdate"));
        to.setUseEndDate(from.getDate("useenddate"));
        to.setSource(from.getString("source"));
        to.setGenValue(from.getBigDecimal("genvalue"));
        to.setOwnValue(from.getBigDecimal("ownvalue"));
        to.setOwnOdValue(from.getBigDecimal("ownodvalue"));
        to.setNoUseGenValue(from.getBigDecimal("nousegenvalue"));
        to.setPastValue(from.getBigDecimal("pastvalue"));
        to.setBalance(from.getBigDecimal("balance"));
        to.setCarryDownedValue(from.getBigDecimal("cdedvalue"));
        to.setUsableValue(from.getBigDecimal("usablevalue"));
        to.setFreezeValue(from.getBigDecimal("freezevalue"));
        to.setUsedValue(from.getBigDecimal("usedvalue"));
        to.setCanBeOdValue(from.getBigDecimal("canbeodvalue"));
        to.setFrozenOdValue(from.getBigDecimal("frozenodvalue"));
        to.setUseOdValue(from.getBigDecimal("useodvalue"));
        to.setGenValueId(from.getLong("genvalueid.id"));
        to.setOwnValueId(from.getLong("ownvalueid.id"));
        to.setOwnOdValueId(from.getLong("ownodvalueid.id"));
        to.setNoUseGenValueId(from.getLong("nousegenvalueid.id"));
        to.setPastValueId(from.getLong("pastvalueid.id"));
        to.setBalanceId(from.getLong("balanceid.id"));
        to.setCarryDownedValueId(from.getLong("cdedvalueid.id"));
        // Vest type comes from the carried-down value reference, next to that reference's own id
        // above.
        to.setVestType(from.getString("cdedvalueid.vesttype"));
        to.setUsableValueId(from.getLong("usablevalueid.id"));
        to.setFreezeValueId(from.getLong("freezevalueid.id"));
        to.setUsedValueId(from.getLong("usedvalueid.id"));
        to.setCanBeOdValueId(from.getLong("canbeodvalueid.id"));
        to.setUseOdValueId(from.getLong("useodvalueid.id"));
        to.setGenItemBid(from.getLong("genvalueid.sourceattitemid"));
        to.setOwnValueItemBid(from.getLong("ownvalueid.sourceattitemid"));
        // Cross dates come from the generated value reference and carried-down dates from the
        // carried-down reference, not from this row's own date columns.
        to.setCrossStartdate(from.getDate("genvalueid.crossstartdate"));
        to.setCrossEnddate(from.getDate("genvalueid.crossenddate"));
        to.setUsablevalueItemBid(from.getLong("usablevalueid.sourceattitemid"));
        to.setCarryDownedStart(from.getDate("cdedvalueid.usestartdate"));
        to.setCarryDownedend(from.getDate("cdedvalueid.useenddate"));
        to.setDepartValue(from.getBigDecimal("departvalue"));
        to.setDepartValueItemId(from.getLong("departvalueid.id"));
        to.setQtDetailAddId(from.getLong("qtdetailaddid.id"));
        to.setBusstatus(from.getString("busstatus"));
        to.setModifyTime(from.getDate("modifytime"));
        to.setDetailSourceId(from.getLong("detailsourceid.id"));
    }


    /**
     * Same mapping as the DynamicObject reader but for dataset rows; every listed column must
     * exist in the row, otherwise the call throws, which parseFromDateSet logs.
     */
    private static void copyAttr(Row from, QTLineDetail to) {
        to.setId(from.getLong("id"));
        to.setOrgId(from.getLong("org.id"));
        to.setAttFileBoId(from.getLong("attfilebo.id"));
        to.setAttFileVid(from.getLong("attfileid.id"));
        to.setQtTypeId(from.getLong("qttype.id"));
        to.setpCycleId(from.getLong("periodcircleid.id"));
        to.setPeriodNum(from.getInteger("periodnum"));
        to.setGenStartDate(from.getDate("genstartdate"));
        to.setGenEndDate(from.getDate("genenddate"));
        to.setUseStartDate(from.getDate("usestartdate"));
        to.setUseEndDate(from.getDate("useenddate"));
        to.setSource(from.getString("source"));
        to.setGenValue(from.getBigDecimal("genvalue"));
        to.setOwnValue(from.getBigDecimal("ownvalue"));
        to.setOwnOdValue(from.getBigDecimal("ownodvalue"));
        to.setNoUseGenValue(from.getBigDecimal("nousegenvalue"));
        to.setPastValue(from.getBigDecimal("pastvalue"));
        to.setBalance(from.getBigDecimal("balance"));
        to.setCarryDownedValue(from.getBigDecimal("cdedvalue"));
        to.setVestType(from.getString("cdedvalueid.vesttype"));
        to.setUsableValue(from.getBigDecimal("usablevalue"));
        to.setFreezeValue(from.getBigDecimal("freezevalue"));
        to.setUsedValue(from.getBigDecimal("usedvalue"));
        to.setCanBeOdValue(from.getBigDecimal("canbeodvalue"));
        to.setFrozenOdValue(from.getBigDecimal("frozenodvalue"));
        to.setUseOdValue(from.getBigDecimal("useodvalue"));
        to.setGenValueId(from.getLong("genvalueid.id"));
        to.setOwnValueId(from.getLong("ownvalueid.id"));
        to.setOwnOdValueId(from.getLong("ownodvalueid.id"));
        to.setNoUseGenValueId(from.getLong("nousegenvalueid.id"));
        to.setPastValueId(from.getLong("pastvalueid.id"));
        to.setBalanceId(from.getLong("balanceid.id"));
        // When the plain "cdedvalueid" column is 0 the id stays 0 and "cdedvalueid.id" is not
        // read; otherwise that nested id is used.
        to.setCarryDownedValueId(from.getLong("cdedvalueid")==0?0:from.getLong("cdedvalueid.id"));
        to.setUsableValueId(from.getLong("usablevalueid.id"));
        to.setFreezeValueId(from.getLong("freezevalueid.id"));
        to.setUsedValueId(from.getLong("usedvalueid.id"));
        to.setCanBeOdValueId(from.getLong("canbeodvalueid.id"));
        to.setUseOdValueId(from.getLong("useodvalueid.id"));
        to.setGenItemBid(from.getLong("genvalueid.sourceattitemid"));
        to.setOwnValueItemBid(from.getLong("ownvalueid.sourceattitemid"));
        to.setUsablevalueItemBid(from.getLong("usablevalueid.sourceattitemid"));
        to.setCrossStartdate(from.getDate("genvalueid.crossstartdate"));
        to.setCrossEnddate(from.getDate("genvalueid.crossenddate"));
        to.setCarryDownedStart(from.getDate("cdedvalueid.usestartdate"));
        to.setCarryDownedend(from.getDate("cdedvalueid.useenddate"));
        to.setDepartValue(from.getBigDecimal("departvalue"));
        to.setDepartValueItemId(from.getLong("departvalueid.id"));
        to.setQtDetailAddId(from.getLong("qtdetailaddid.id"));
        to.setBusstatus(from.getString("busstatus"));
        to.setModifyTime(from.getDate("modifytime"));
        to.setDetailSourceId(from.getLong("detailsourceid.id"));
    }

    /**
     * Writes the entity into a DynamicObject, setting reference fields by plain id value; it also
     * sets id, so an update target keeps its key.
     */
    public static void copyAttr(QTLineDetail from, DynamicObject to) {
        to.set("id", from.getId());
        to.set("org", from.getOrgId());
        to.set("attfilebo", from.getAttFileBoId());
        to.set("attfileid", from.getAttFileVid());
        to.set("qttype", from.getQtTypeId());
        to.set("periodcircleid", from.getpCycleId());
        to.set("periodnum", from.getPeriodNum());
        to.set("genstartdate", from.getGenStartDate());
        to.set("genenddate", from.getGenEndDate());
        to.set("usestartdate", from.getUseStartDate());
        to.set("useenddate", from.getUseEndDate());
        to.set("source", from.getSource());
        to.set("genvalue", from.getGenValue());
        to.set("ownvalue", from.getOwnValue());
        to.set("ownodvalue", from.getOwnOdValue());
        to.set("nousegenvalue", from.getNoUseGenValue());
        to.set("pastvalue", from.getPastValue());
        to.set("balance", from.getBalance());
        to.set("cdedvalue", from.getCarryDownedValue());
        to.set("usablevalue", from.getUsableValue());
        to.set("freezevalue", from.getFreezeValue());
        to.set("usedvalue", from.getUsedValue());
        to.set("canbeodvalue", from.getCanBeOdValue());
        to.set("frozenodvalue", from.getFrozenOdValue());
        to.set("useodvalue", from.getUseOdValue());
        to.set("genvalueid", from.getGenValueId());
        to.set("ownvalueid", from.getOwnValueId());
        to.set("ownodvalueid", from.getOwnOdValueId());
        to.set("nousegenvalueid", from.getNoUseGenValueId());
        to.set("pastvalueid", from.getPastValueId());
        to.set("balanceid", from.getBalanceId());
        to.set("cdedvalueid", from.getCarryDownedValueId());
        to.set("usablevalueid", from.getUsableValueId());
        to.set("freezevalueid", from.getFreezeValueId());
        to.set("usedvalueid", from.getUsedValueId());
        to.set("canbeodvalueid", from.getCanBeOdValueId());
        to.set("useodvalueid", from.getUseOdValueId());
        to.set("departvalue", from.getDepartValue());
        to.set("departvalueid",from.getDepartValueItemId());
        to.set("qtdetailaddid", from.getQtDetailAddId());
        to.set("busstatus", from.getBusstatus());
        to.set("detailsourceid", from.getDetailSourceId());
        // 同时设置对应的 _id 字段
        to.set("periodcircleid_id", from.getpCycleId());
        to.set("usablevalueid_id", from.getUsableValueId());
        to.set("ownvalueid_id", from.getOwnValueId());
    }

}
