/*
 * Handles a message that carries an org id and a JSON string of system parameters. It compares
 * three keys (iscult, belong, customday) with the copy last stored for that org in
 * wtp_sysparamrecord, then overwrites that copy with the new parameters. When any of the three
 * keys changed, person attendance periods are rebuilt from job data. The message is acked once the
 * comparison and the save succeed, and denied if parsing or storage fails.
 */
package kd.wtc.wtp.business.attperiod;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <p>
 * 人员考勤期间-消息处理，人员考勤期间的参数判定
 * </p>
 */
public class PerAttPeriodParamMsgConsumer implements MessageConsumer {
    private static final Log LOG = LogFactory.getLog(PerAttPeriodParamMsgConsumer.class);

    @Override
    public void onMessage(Object message, String messageId, boolean retryFlag, MessageAcker messageAcker) {
        LOG.info("PerAttPeriodParamMsgConsumer.onMessage message={}, messageId{}, retryFlag={}", message, messageId, retryFlag);
        Long orgId;
        boolean hasChange;
        // Parsing, comparing and storing all sit inside the try, so any failure there denies the
        // message and rethrows. The sync below runs only after the ack, so an exception from it is
        // never turned into a deny.
        try {
            Map<String, Object> map = (Map) message;
            String data = (String) map.get("data");
            Map<String, Object> sysParam = (Map<String, Object>) SerializationUtils.fromJsonString(data, Map.class);
            // orgId must already be a Long in the map. Any other numeric type throws
            // ClassCastException, which leads to the deny path.
            orgId = (Long) map.get("orgId");
            hasChange = judgeSysParamHasChange(sysParam, orgId);
            messageAcker.ack(messageId);
        } catch (Exception exp) {
            LOG.warn("PerAttPeriodParamMsgConsumer consumer error:", exp);
            messageAcker.deny(messageId);
            throw new KDBizException(exp, new ErrorCode("PerAttPeriodParamMsgConsumer.onMessage error", "PerAttPeriodParamMsgConsumer.onMessage error"));
        }
        // The first message for an org only stores a baseline and reports no change, so no sync
        // runs for it.
        if (hasChange && orgId != null) {
            LOG.info("PerAttPeriodParamMsgConsumer start syncPerAttPeriod, orgI{}", orgId);
            PerAttPeriodDataService.getInstance().processPerAttPeriodFromJobData();
        }
    }

    /**
     * Returns true when iscult, belong or customday differ from the stored value, for example a
     * stored belong of "1" against a new "2". Objects.equals treats two nulls as equal, so a key
     * that is missing from both copies counts as unchanged.
     */
    private boolean judgeSysParamHasChange(Map<String, Object> sysParam, Long orgId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_sysparamrecord");
        DynamicObject sysParamRecord = helper.loadDynamicObject(new QFilter("orgid", "=", orgId));
        if (sysParamRecord == null) {
            sysParamRecord = helper.generateEmptyDynamicObject();
            sysParamRecord.set("orgid", orgId);
            sysParamRecord.set("data", SerializationUtils.toJsonString(sysParam));
            sysParamRecord.set("createtime", new Date());
            sysParamRecord.set("modifytime", new Date());
            helper.saveOne(sysParamRecord);
            return false;
        }
        String oldData = sysParamRecord.getString("data");
        Map<String, Object> oldSysParam = (Map<String, Object>) SerializationUtils.fromJsonString(oldData, Map.class);
        Object isCultNewValue = sysParam.get("iscult");
        Object belongNewValue = sysParam.get("belong");
        Object customDayNewValue = sysParam.get("customday");
        Object isCultOldValue = oldSysParam.get("iscult");
        Object belongOldValue = oldSysParam.get("belong");
        Object customDayOldValue = oldSysParam.get("customday");
        // The full new map replaces the stored copy before the result is returned. A repeated
        // identical message then compares equal and returns false.
        sysParamRecord.set("data", SerializationUtils.toJsonString(sysParam));
        sysParamRecord.set("modifytime", new Date());
        helper.updateDataOne(sysParamRecord);
        return !Objects.equals(isCultNewValue, isCultOldValue) || !Objects.equals(belongNewValue, belongOldValue)
                || !Objects.equals(customDayNewValue, customDayOldValue);
    }
}
