/*
 * Fills a new attendance file record from rule engine results driven by a coordination
 * configuration, and lists the input parameters each rule scene accepts. getCoordinationMatchRes
 * loads the configuration's policy rows and resolves each row's type to a scene number. It then
 * calls callRuleEngine once per nonzero policy. Each call adds column values to a shared map and
 * updates a shared result map, and only after all calls are the values copied onto the record.
 * outParam2fileColumn turns rule output parameter keys into record column names for both result
 * paths, and getSceneInputParam calls the scene parameter service once per scene id.
 */
package kd.wtc.wtp.business.coordination;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.enums.coordination.CoordinationConfTypeEnums;

public class CoordinationService {

    /**
     * Eagerly created shared instance; the class has no instance fields, and per-call state lives
     * in maps passed between methods.
     */
    private static final CoordinationService cs = new CoordinationService();

    public static CoordinationService getInstance() {

        return cs;
    }

    /**
     * Used only as a HashMap initial capacity; it equals the number of entries placed in
     * outParam2fileColumn below.
     */
    private static final int SCENENUM = 17;

    private static final Log LOG = LogFactory.getLog(CoordinationService.class);

    /**
     * Keys are rule engine output parameter names and values are attendance file column names,
     * e.g. wtbd_workschedule maps to the key of AttFileScheduleEnum.WS; filled once in the static
     * block and only read afterwards.
     */
    private static Map<String, String> outParam2fileColumn = new HashMap<>();

    private static HRBaseServiceHelper CONF_HELPER = new HRBaseServiceHelper("wtp_coordinationconf");

    static {
        outParam2fileColumn.put("hbss_empgroup", "empgroup");
        outParam2fileColumn.put("bd_country", "dependency");
        outParam2fileColumn.put("hbss_workplace", "workplace");
        outParam2fileColumn.put("wtbd_attendtag", "atttag");
        outParam2fileColumn.put("wtbd_workschedule", AttFileScheduleEnum.WS.getKey());
        outParam2fileColumn.put("wtp_attperiod", "period");
        outParam2fileColumn.put("card", "card");
        outParam2fileColumn.put("mode", "mode");
        outParam2fileColumn.put("inte_timezone", AttFileScheduleEnum.TZ.getKey());
        outParam2fileColumn.put("wtp_vacationplan", AttFileScheduleEnum.VP.getKey());
        outParam2fileColumn.put("wtp_taplan", AttFileScheduleEnum.TP.getKey());
        outParam2fileColumn.put("wtp_otplan", AttFileScheduleEnum.OTP.getKey());
        outParam2fileColumn.put("wtp_suppleplan", AttFileScheduleEnum.AD.getKey());
        outParam2fileColumn.put("wtp_incdecplan", AttFileScheduleEnum.IDP.getKey());
        outParam2fileColumn.put("wtp_attendplan", AttFileScheduleEnum.ATT.getKey());
        outParam2fileColumn.put("wtp_qtscheme", AttFileScheduleEnum.QT.getKey());
        outParam2fileColumn.put("wtp_exscheme", AttFileScheduleEnum.EX.getKey());
    }

    /**
     * Scene ids of all CoordinationConfTypeEnums constants, computed once at class load and used
     * to limit the brm_scene query.
     */
    private static List<Long> sceneIds = Arrays.stream(CoordinationConfTypeEnums.values())
            .map(CoordinationConfTypeEnums::getSceneId).collect(Collectors.toList());


    /**
     * @return java.util.Map<java.lang.String, java.lang.Object>
     * @Description: 校验单个coordination model里面参数对应的规则
     */
    public Map<String, Object> getCoordinationMatchRes(Long configId, Map<String, Object> paramMap, DynamicObject newAttFile) {

        Map<String, Object> result = new HashMap<>(3);

        //1、处理policyId->fileColumn
        DynamicObject configDyn = CONF_HELPER.loadSingle(configId);
        // Each row pairs a policy id with a type code; if a policy id appears in two rows, only
        // the later row's type is kept.
        DynamicObjectCollection entryentity = configDyn.getDynamicObjectCollection("entryentity");

        Map<Long, String> policyId2ColumnType = new HashMap<>(SCENENUM);
        entryentity.forEach(dyn -> policyId2ColumnType.put(dyn.getLong("policy"), dyn.getString("type")));

        //2、本地获取场景信息
        HRBaseServiceHelper helperOfScene = new HRBaseServiceHelper("brm_scene");
        DynamicObject[] sceneDyns = helperOfScene.query("id,number",
                new QFilter[]{new QFilter("id", "in", sceneIds)});

        // groupingBy with a first-element collector gives an id to number map, keeping the first
        // row if an id repeats.
        Map<Long, String> sceneId2Number = Arrays.stream(sceneDyns).collect(
                Collectors.groupingBy(dyn -> dyn.getLong("id"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0).getString("number"))));


        Map<String, Object> column2Value = new HashMap<>();


        Iterator<Map.Entry<Long, String>> iterator = policyId2ColumnType.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, String> next = iterator.next();
            Long policyId = next.getKey();
            //为空的不查询
            if (policyId == 0L) {
                continue;
            }
            // An unknown type code makes requireNonNull throw NullPointerException and abort the
            // whole match; a scene id that the brm_scene query did not return leaves sceneNumber
            // null in the request.
            String sceneNumber = sceneId2Number.get(Objects.requireNonNull(CoordinationConfTypeEnums.getEnumByCode(next.getValue())).getSceneId());

            // One request per policy, each naming exactly one policy id; callRuleEngine's log
            // reads that single id back with get(0).
            Map<String, Object> requestMap = new HashMap<>(5);
            requestMap.put("bizApp", "wtp");
            requestMap.put("sceneNumber", sceneNumber);
            requestMap.put("buNumber", configDyn.getString("org.number"));
            List<Long> policyIds = new ArrayList<>(1);
            policyIds.add(policyId);
            requestMap.put("executePolicyIds", policyIds);
            requestMap.put("inputParams", paramMap);

            // All calls share column2Value, so when two policies write the same column the later
            // one wins.
            callRuleEngine(column2Value, requestMap, result);
        }

        //3、存放到DynamicObject考勤档案里面
        column2Value.forEach(newAttFile::set);
        // The record is returned even if every call failed; responseCode is present in result only
        // when at least one call succeeded.
        result.put("data", newAttFile);
        return result;
    }

    public void callRuleEngine(Map<String, Object> column2Value, Map<String, Object> requestMap, Map<String, Object> result) {

        // Unchecked cast: the brm service is expected to return a map holding responseCode,
        // responseDesc and, on success, policyResults.
        Map<String, Object> responseMap = (Map<String, Object>) WTCServiceHelper.invokeHRMPService("brm", "IBRMRuleService", "callRuleEngine", new Object[]{requestMap});

        // String.valueOf lets responseCode arrive as either the number 200 or the string 200.
        if (HRStringUtils.equals(String.valueOf(responseMap.get("responseCode")), "200")) {

            List<Map<String, Object>> policyResults = (List<Map<String, Object>>) responseMap.get("policyResults");
            // Logs before the empty check; a null policyResults is logged with size 0.
            LOG.info("CoordinationService.callRuleEngine:sceneNumber={},policyId={},policyResults.size={}", requestMap.get("sceneNumber"), ((List<?>) requestMap.get("executePolicyIds")).get(0), policyResults == null ? 0 : policyResults.size());

            if (WTCCollections.isNotEmpty(policyResults)) {
                // Only the first policy result and, inside it, the first rule result are used;
                // further entries are ignored.
                List<Map<String, Object>> ruleResults = (List<Map<String, Object>>) policyResults.get(0).get("ruleResults");

                if (ruleResults != null && ruleResults.size() > 0) {
                    Map<String, Object> ruleResult = ruleResults.get(0);
                    putRes(column2Value, ruleResult);

                } else {
                    // When no rule matched, the policy's defaultResults are copied instead, with
                    // keys translated as in putRes.
                    Map<String, Object> defaultResults = (Map<String, Object>) policyResults.get(0).get("defaultResults");
                    defaultResults.forEach((key, value) -> column2Value.put(outParam2fileColumn.get(key), value));
                }
            }
        }
        // responseCode is only ever set to 200 and never cleared, so across the calls in
        // getCoordinationMatchRes one success keeps it; responseDesc is overwritten on every call,
        // so the last call's text wins.
        if (HRStringUtils.equals("200", String.valueOf(responseMap.get("responseCode")))) {
            result.put("responseCode", "200");
        }
        result.put("responseDesc", responseMap.get("responseDesc"));
    }

    private void putRes(Map<String, Object> column2Value, Map<String, Object> ruleResult) {
        // Copies each matched output value under its file column name, e.g. a wtp_taplan value
        // lands under the key of AttFileScheduleEnum.TP.
        Map<String, Object> matchResults = (Map<String, Object>) ruleResult.get("matchResults");
        matchResults.forEach((key, value) -> column2Value.put(outParam2fileColumn.get(key), value));
    }

    /**
     * @return java.util.Map<java.lang.String, java.util.Set < java.lang.String>>
     * @Description: 获取系统内所有场景对应的可用参数
     */
    public Map<String, Set<String>> getSceneInputParam() {
        // Builds the same scene id list as the static sceneIds field.
        List<Long> sceneIds = Arrays.stream(CoordinationConfTypeEnums.values())
                .map(CoordinationConfTypeEnums::getSceneId).collect(Collectors.toList());

        Map<String, Set<String>> res = new HashMap<>(SCENENUM);

        for (Long sceneId : sceneIds) {
            List<Map<String, Object>> response = (List<Map<String, Object>>) WTCServiceHelper.invokeHRMPService("brm", "IBRMSceneParamService", "getSceneInputParams", new Object[]{sceneId});
            for (Map<String, Object> map : response) {

                String number = (String) map.get("number");
                // Only parameters whose inputobject is a DynamicObject contribute property numbers
                // from inputdynprop; all others are recorded with an empty set.
                if (map.get("inputobject") != null && map.get("inputobject") instanceof DynamicObject) {

                    List<Map<String, String>> inputdynprop = (List<Map<String, String>>) map.get("inputdynprop");

                    // computeIfAbsent merges property numbers when the same parameter number
                    // appears in several scenes.
                    Set<String> propColumns = res.computeIfAbsent(number, e -> new HashSet<>());
                    for (Map<String, String> prop : inputdynprop) {
                        propColumns.add(prop.get("number"));
                    }
                    res.put(number, propColumns);
                } else {
                    // Replaces any set already gathered for this number by an earlier scene, so
                    // the last scene seen decides whether it ends up empty.
                    res.put(number, new HashSet<>());
                }
            }
        }
        LOG.info("CoordinationService.getSceneInputParam:{}", JSON.toJSONString(res));
        return res;
    }

}
