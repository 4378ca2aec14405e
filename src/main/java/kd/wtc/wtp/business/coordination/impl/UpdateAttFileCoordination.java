/*
 * Builds and saves an updated attendance file when a person's information changes. dataMapping
 * takes the current file from initCurrentFile, copies it into a fresh wtp_attfilebase object,
 * adjusts fields by subscription code, sets the new validity range and returns it under ATT_FILE.
 * coordinationExecute then takes that list and passes it to updateAttFile. The map from
 * dataMapping is the input of coordinationExecute, so dataMapping must run first.
 */
package kd.wtc.wtp.business.coordination.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.enums.AttendEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;
import kd.wtc.wtp.enums.coordination.SubscribeEnum;

/**
 * 信息变更时的属性变化协同
 */
public class UpdateAttFileCoordination extends AttFileCoordination {

    private static final Log LOG = LogFactory.getLog(UpdateAttFileCoordination.class);

    @Override
    public Map<String, List<DynamicObject>> dataMapping(DynamicObject dy, TranChangeWrapper tranChangeWrapper) {
        DynamicObject currentAttFile = initCurrentFile(tranChangeWrapper);
        String msgSubNo = tranChangeWrapper.getMsgSubNo();
        Map<String, List<DynamicObject>> dyMap = Maps.newHashMapWithExpectedSize(1);
        // With no current file the map stays empty, and coordinationExecute then returns an empty
        // result list.
        if (null != currentAttFile) {
            DynamicObject updateAttFile;
            HRBaseServiceHelper attFileServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
            updateAttFile = attFileServiceHelper.generateEmptyDynamicObject();
            // Keys in the history ignore set are left out of the copy, so those fields keep
            // whatever the empty object holds.
            HRDynamicObjectUtils.copy(currentAttFile, updateAttFile, WTCHisServiceHelper.getHisIgnoreKeysSet());
            if (SubscribeEnum.RESIGN.getCode().equals(msgSubNo)) {
                HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtbd_attendtag");
                // A resignation points the file at the attendance tag whose id is
                // AttendEnum.LEAVE.
                DynamicObject attend = hrBaseServiceHelper.loadSingle(AttendEnum.LEAVE.getId());
                updateAttFile.set("atttag", attend);
            } else if (SubscribeEnum.PERSON_ATTACHE_INFO_MDF.getCode().equals(msgSubNo)) {
                updateAttFile.set("name", tranChangeWrapper.getHrPiPerson().get("name"));
            }
            LOG.info("coordination log attFileId: {0} endDate: {1}",
                    currentAttFile.getLong("id"), currentAttFile.getDate("enddate"));
            // The new version starts at the change's effect time and keeps the current file's end
            // date.
            updateAttFile.set("bsed", tranChangeWrapper.getEffectTime());
            updateAttFile.set("bsled", currentAttFile.getDate("enddate"));
            dyMap.put(ATT_FILE, Collections.singletonList(updateAttFile));
        }
        return dyMap;
    }

    @Override
    public List<OperationResult> coordinationExecute(DynamicObject dy, TranChangeWrapper tranChangeWrapper, Map<String, List<DynamicObject>> dyMap) {
        List<OperationResult> resultList = Lists.newArrayListWithExpectedSize(1);
        // An empty map, or a missing or empty ATT_FILE list, yields an empty result list rather
        // than an error.
        if (WTCCollections.isNotEmpty(dyMap)) {
            List<DynamicObject> attFileList = dyMap.get(ATT_FILE);
            if (WTCCollections.isNotEmpty(attFileList)) {
                resultList.add(updateAttFile(attFileList));
            }
        }
        return resultList;
    }
}
