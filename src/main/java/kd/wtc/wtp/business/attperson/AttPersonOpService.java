/*
 * Upserts attendance person records and deletes persons together with their related attendance
 * data. The constructor orders the validators by validate index. It orders the delete operations
 * by execution index and cuts them into runs of neighbours that share a database route key.
 * Deletion builds one shared context, runs every validator and merges their results. Only if all
 * validators pass does it run each run of operations in its own new transaction, in order. A
 * licence release follows a fully successful delete, and any exception becomes a failed result
 * instead of propagating.
 */
package kd.wtc.wtp.business.attperson;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.license.CertControlType;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.attperson.impl.onbrd.AttCalDataRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.AttCalDetailRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.AttCalSumRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.AttDataRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.AttDataRollBackValidateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.AttFileRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.AttPersonRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.AttRecordCountMsgRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.AttRecordRollBackValidateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.AttRecordTrimRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.BizTripBillRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.BizTripBillValidateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.CardLackRecordRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.CardMatchTaskRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.ExRecordRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.OtBillRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.OtBillRollBackValidateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.PersonPeriodRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.PersonPeriodTaskRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.QuotaRecordRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.QuotaTaskRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.RosterRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.SettleRecordRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.SettleTaskRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.SignCardApplyRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.SignCardRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.SupSignRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.VaBillRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.VaBillRollBackValidateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.ValidCardRollBackOperateImpl;
import kd.wtc.wtp.business.attperson.impl.onbrd.ValidCardRollBackValidateImpl;
import kd.wtc.wtp.common.model.attperson.WTCPersonContext;
import kd.wtc.wtp.common.model.attperson.WTCPersonOperationResult;
import kd.wtc.wtp.common.model.attperson.WTCPersonValidateResult;

/**
 * @Description: 人员操作服务
 */
public class AttPersonOpService {

    private static final Log LOG = LogFactory.getLog(AttPersonOpService.class);

    /**
     * All of these run on every delete and their results are merged, so one failing check does not
     * skip the later ones.
     */
    private List<AttPersonValidateService> deleteValidateServices = new ArrayList<>();

    /**
     * Each inner list is one transaction unit. Operations with the same route key share a group
     * only when they sit next to each other after sorting.
     */
    private List<List<AttPersonOperate>> deleteOperateServiceGroups = new ArrayList<>();

    /**
     * Returns the bean from the application context. The constructor is also public, so calling
     * new gives a separate instance with its own lists.
     */
    public static AttPersonOpService getInstance() {
        return WTCAppContextHelper.getBean(AttPersonOpService.class);
    }

    public AttPersonOpService() {
        deleteValidateServices.add(new AttDataRollBackValidateImpl());
        deleteValidateServices.add(new AttRecordRollBackValidateImpl());
        deleteValidateServices.add(new BizTripBillValidateImpl());
        deleteValidateServices.add(new OtBillRollBackValidateImpl());
        deleteValidateServices.add(new VaBillRollBackValidateImpl());
        deleteValidateServices.add(new ValidCardRollBackValidateImpl());
        // List.sort is stable, so validators with equal indices keep the order they were added in.
        deleteValidateServices.sort(Comparator.comparing(AttPersonValidateService::getValidateIndex));

        // Sized for the 25 operations added below.
        List<AttPersonOperate> deleteOperateServices = Lists.newArrayListWithExpectedSize(25);
        deleteOperateServices.add(new AttCalDataRollBackOperateImpl());
        deleteOperateServices.add(new AttCalDetailRollBackOperateImpl());
        deleteOperateServices.add(new AttCalSumRollBackOperateImpl());
        deleteOperateServices.add(new AttDataRollBackOperateImpl());
        deleteOperateServices.add(new AttFileRollBackOperateImpl());
        deleteOperateServices.add(new AttPersonRollBackOperateImpl());
        deleteOperateServices.add(new AttRecordCountMsgRollBackOperateImpl());
        deleteOperateServices.add(new AttRecordTrimRollBackOperateImpl());
        deleteOperateServices.add(new BizTripBillRollBackOperateImpl());
        deleteOperateServices.add(new CardLackRecordRollBackOperateImpl());
        deleteOperateServices.add(new CardMatchTaskRollBackOperateImpl());
        deleteOperateServices.add(new ExRecordRollBackOperateImpl());
        deleteOperateServices.add(new OtBillRollBackOperateImpl());
        deleteOperateServices.add(new PersonPeriodRollBackOperateImpl());
        deleteOperateServices.add(new PersonPeriodTaskRollBackOperateImpl());
        deleteOperateServices.add(new QuotaRecordRollBackOperateImpl());
        deleteOperateServices.add(new QuotaTaskRollBackOperateImpl());
        deleteOperateServices.add(new RosterRollBackOperateImpl());
        deleteOperateServices.add(new SettleRecordRollBackOperateImpl());
        deleteOperateServices.add(new SettleTaskRollBackOperateImpl());
        deleteOperateServices.add(new SignCardApplyRollBackOperateImpl());
        deleteOperateServices.add(new SignCardRollBackOperateImpl());
        deleteOperateServices.add(new SupSignRollBackOperateImpl());
        deleteOperateServices.add(new VaBillRollBackOperateImpl());
        deleteOperateServices.add(new ValidCardRollBackOperateImpl());
        // The sort is stable, so operations with equal execution indices keep their registration
        // order before grouping.
        deleteOperateServices.sort(Comparator.comparing(AttPersonOperate::getExeIndex));
        // Walks the sorted list and starts a new group whenever the route key differs from the
        // previous operation's key. For example, keys A, A, B, A give the groups [A, A], [B], [A]:
        // the last A runs in a third transaction, not with the first two.
        if (!deleteOperateServices.isEmpty()) {
            deleteOperateServiceGroups.add(Lists.newArrayList(deleteOperateServices.get(0)));
            for (int i = 1; i < deleteOperateServices.size(); i++) {
                if (HRStringUtils.equals(deleteOperateServices.get(i).getDBRouteKey(), deleteOperateServices.get(i -1).getDBRouteKey())) {
                    deleteOperateServiceGroups.get(deleteOperateServiceGroups.size() - 1).add(deleteOperateServices.get(i));
                } else {
                    deleteOperateServiceGroups.add(Lists.newArrayList(deleteOperateServices.get(i)));
                }
            }
        }
    }

    /**
     * Upserts by id into the entity named by entityName. Records whose id is found are updated,
     * and all others are inserted. A null or empty array does nothing.
     */
    public void synOpAttPersonData(DynamicObject[] dataEntities, String entityName) {
        if (dataEntities != null && dataEntities.length > 0) {
            HRBaseServiceHelper attPersonHelper = new HRBaseServiceHelper(entityName);
            // Ids of 0 are left out of the lookup, so entities with id 0 never match and always go
            // to the insert list.
            Set<Long> pendingIdSet = Arrays.stream(dataEntities).filter(data -> data.getLong("id") != 0).map(data -> data.getLong("id")).collect(Collectors.toSet());
            DynamicObject[] existDys = attPersonHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", pendingIdSet)});
            // If the query returns the same id twice, the first object is kept.
            Map<Long, DynamicObject> existMap = Arrays.stream(existDys).collect(Collectors.toMap(ex -> ex.getLong("id"),
                    Function.identity(), (a, b) -> a));
            List<DynamicObject> insertDyData = Lists.newArrayListWithExpectedSize(dataEntities.length);
            List<DynamicObject> updateDyData = Lists.newArrayListWithExpectedSize(dataEntities.length);
            // Excluding id from the copy keeps the loaded record's own id.
            Set<String> ignoreProperties = Sets.newHashSetWithExpectedSize(16);
            ignoreProperties.add("id");
            for (DynamicObject dataEntity : dataEntities) {
                long id = dataEntity.getLong("id");
                if (existMap.get(id) != null) {
                    // update
                    DynamicObject dynamicObject = existMap.get(id);
                    // The incoming values are copied onto the loaded object, and the loaded object
                    // is the one saved. The incoming entity itself is not written for updates.
                    HRDynamicObjectUtils.copy(dataEntity, dynamicObject, ignoreProperties);
                    updateDyData.add(dynamicObject);
                } else {
                    // insert
                    insertDyData.add(dataEntity);
                }
            }
            // Inserts are saved before updates, each as one batch, and each batch is skipped when
            // its list is empty.
            if (!CollectionUtils.isEmpty(insertDyData)) {
                attPersonHelper.save(insertDyData.toArray(new DynamicObject[0]));
            }
            if (!CollectionUtils.isEmpty(updateDyData)) {
                attPersonHelper.update(updateDyData.toArray(new DynamicObject[0]));
            }
        }
    }

    /**
     * Catches every Exception, logs it at warn level and returns a failed result with its message,
     * so callers never get the exception. Groups whose transactions finished before the failure
     * are not undone here.
     */
    public WTCPersonOperationResult deletePersons(List<Long> personIds) {
        try {
            return handleDeletePersons(personIds);
        } catch (Exception ex) {
            LOG.warn("deletePersons.error", ex);
            return WTCPersonOperationResult.fail(ex.getMessage());
        }
    }

    private WTCPersonOperationResult handleDeletePersons(List<Long> personIds) {
        // The context is built once, and the same instance is passed to every validator and every
        // operation.
        WTCPersonContext wtcPersonContext = getWTCPersonContext(personIds);
        WTCPersonValidateResult deleteValidateResult = new WTCPersonValidateResult();
        for (AttPersonValidateService deleteValidateService : deleteValidateServices) {
            deleteValidateResult.merge(deleteValidateService.validate(wtcPersonContext));
        }
        // A failed validation returns before any delete operation runs, so nothing is changed.
        if (deleteValidateResult.isSuccess()) {
            // Starts as success and merges in each operation's result. An operation that returns a
            // failure, rather than throwing, does not stop the loop or roll anything back, and
            // later groups still run.
            WTCPersonOperationResult wtcPersonOperationResult = WTCPersonOperationResult.success();
            for (List<AttPersonOperate> group : deleteOperateServiceGroups) {
                if (WTCCollections.isNotEmpty(group)) {
                    // requiresNew opens a fresh transaction for this group alone, so its rollback
                    // does not reach groups that ran earlier.
                    TXHandle txHandle = TX.requiresNew();
                    try {
                        for (AttPersonOperate deleteOperateService : group) {
                            LOG.info("handleDeletePersons.{}.start", deleteOperateService.getClass().getSimpleName());
                            wtcPersonOperationResult.merge(deleteOperateService.execute(wtcPersonContext));
                            LOG.info("handleDeletePersons.{}.end", deleteOperateService.getClass().getSimpleName());
                        }
                    } catch (Exception ex) {
                        LOG.error("handleDeletePersons.error", ex);
                        // The group's transaction is flagged for rollback before the exception is
                        // rethrown. The close in finally ends the handle on both the success path
                        // and the failure path.
                        txHandle.markRollback();
                        throw ex;
                    } finally {
                        txHandle.close();
                    }
                }
            }
            // The licence release under wtp_attfilebase happens only when every merged operation
            // result is a success, and it covers the original person id list.
            if (wtcPersonOperationResult.isSuccess()) {
                CertService.certControl("wtp", "wtp_attfilebase", wtcPersonContext.getAttPersonIdList(), CertControlType.VALIDATORANDRELEASE);
            }
            return wtcPersonOperationResult;
        }
        return WTCPersonOperationResult.fail(deleteValidateResult);
    }

    /**
     * Loads what the validators and operations need: the current attendance files of the persons
     * and the person records, both found through the deduplicated id set. The context keeps the
     * caller's original list, including any duplicate ids.
     */
    private WTCPersonContext getWTCPersonContext(List<Long> personIds) {
        HashSet<Long> personIdSet = new HashSet<>(personIds);
        WTCPersonContext wtcPersonContext = new WTCPersonContext();
        wtcPersonContext.setAttPersonIdList(personIds);
        AttFileQueryParam fileQueryParam = new AttFileQueryParam();
        fileQueryParam.setAttPersonSetIds(personIdSet);
        // Passes null for status, turns off the permission check and asks only for current
        // records.
        fileQueryParam.setAttStatus(null);
        fileQueryParam.setAuthCheck(Boolean.FALSE);
        fileQueryParam.setBeCurrent(Boolean.TRUE);
        List<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(fileQueryParam);
        // toMap has no merge function here, so two files with the same boid throw
        // IllegalStateException, which deletePersons turns into a failed result.
        Map<Long, Long> fileBoIdPersonIdMap = attFileDys.stream().collect(Collectors.toMap(dy -> dy.getLong("boid"),
                dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attperson")));
        wtcPersonContext.setFileBoIdPersonIdMap(fileBoIdPersonIdMap);
        // Groups the files by person id, so one person can map to several files.
        wtcPersonContext.setAttFileDyMap(attFileDys.stream()
                .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attperson"))));
        DynamicObject[] personDys = AttendPersonServiceImpl.getInstance().batchQueryAttendPersonByPersonIds(personIdSet, null);
        // The same rule applies here: two person records with the same id throw
        // IllegalStateException.
        wtcPersonContext.setAttPersonDyMap(Arrays.stream(personDys).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity())));
        fileQueryParam.setBeCurrent(Boolean.FALSE);
        return wtcPersonContext;
    }
}
