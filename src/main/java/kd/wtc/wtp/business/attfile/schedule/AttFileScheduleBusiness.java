/*
 * Prepares and checks the schedule items that hang off attendance files. It fills default dates on
 * schedule items and builds new schedule item objects from a file version, picking the group
 * through AttFileScheduleEnum. It also turns work-schedule items into string maps for the roster
 * sync. getSyncRosterParam produces the maps that fileSyncRoster takes. fileSyncRoster first loads
 * the stored work-schedule items of the files involved and checks them through
 * AttFileWorkScheduleService, then calls the remote syncRosterByAttFile service. All methods are
 * static and share no state apart from the logger.
 */
package kd.wtc.wtp.business.attfile.schedule;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.business.workschedule.AttFileWorkScheduleService;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchCheckReq;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchCheckRes;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class AttFileScheduleBusiness {

	private static final Log LOG = LogFactory.getLog(AttFileScheduleBusiness.class);


	/**
	 * 排班项设置默认结束日期
	 *
	 * @param scheduleDy 排班项动态对象
	 */
	public static void setPlanEndDate(DynamicObject scheduleDy) {
		// Only an empty end date is replaced with the open-ended maximum date, so an end date that
		// is already set is kept.
		Date currEndDate = scheduleDy.getDate("enddate");
		if(currEndDate == null){
			scheduleDy.set("enddate", WTCDateUtils.getMaxEndDate());
		}
	}

	/**
	 * 排班项设置开始日期/结束日期
	 *
	 * @param attFileGroupMap 档案map <档案boid,List<档案vid>>
	 * @param scheduleDy       排班项动态对象
	 */
	public static void setStartEndDate(Map<Long, List<DynamicObject>> attFileGroupMap, DynamicObject scheduleDy) {
		// Versions are looked up by the file's bo id, and the first one flagged as the current
		// version supplies the dates. If there are no versions or none is current, scheduleDy is
		// left unchanged.
		long attFileId = scheduleDy.getLong("attfileid.id");
		List<DynamicObject> attFileVidList = attFileGroupMap.get(attFileId);
		if (!CollectionUtils.isEmpty(attFileVidList)) {
			List<DynamicObject> boDyList = attFileVidList.stream().filter(info -> Boolean.TRUE.equals(info.getBoolean("iscurrentversion"))).collect(Collectors.toList());
			if(!CollectionUtils.isEmpty(boDyList)){
				DynamicObject attFileDy = boDyList.get(0);
				if(attFileDy != null){
					// 设置attFile开始日期
					if (scheduleDy.getDate("bsed") == null) {
						scheduleDy.set("bsed", attFileDy.getDate("startdate"));
					}
					// 设置attFile结束日期
					if (scheduleDy.getDate("bsled") == null) {
						scheduleDy.set("bsled", attFileDy.getDate("enddate"));
					}
				}
			}
		}
	}


	/***
	 * 排班项根据结束日期获取attFileVId
	 * @param attFileGroupMap 档案map <档案boid,List<档案vid>>
	 * @param scheduleDy 排班项
	 */
	public static void setEndDateAttFileVid(Map<Long, List<DynamicObject>> attFileGroupMap, DynamicObject scheduleDy,String pageId) {
		// Finds the non-current file version whose bsed..bsled range contains the schedule item's
		// end date and links it as attfilevid. Both bounds are inclusive, so an end date equal to
		// a version's bsled still matches. When nothing matches, attfilevid keeps its old value.
		HRBaseServiceHelper fileHRBaseServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
		long attFileBoId = scheduleDy.getLong("attfileid.id");
		List<DynamicObject> attFileDyList = attFileGroupMap.get(attFileBoId);
		if (!CollectionUtils.isEmpty(attFileDyList)) {
			// The false flag selects the end-date field name for this pageId, because the date
			// field names differ between schedule groups.
			Date endDate = scheduleDy.getDate(AttFileScheduleEnum.getDateStrByPageId(false,pageId));
			List<DynamicObject> attFileVidList = attFileDyList.stream()
					.filter(info -> Boolean.FALSE.equals(info.getBoolean("iscurrentversion")))
					.filter(item -> endDate.compareTo(item.getDate("bsed")) >= 0 &&
							endDate.compareTo(item.getDate("bsled")) <= 0).collect(Collectors.toList());
			if (!CollectionUtils.isEmpty(attFileVidList)) {
				// A reference object of type wtp_attfilebase that carries only the id is enough to
				// set the basedata field. If several versions match, the first one in list order
				// wins.
				DynamicObject dynamicObject = fileHRBaseServiceHelper.generateEmptyDynamicObject();
				dynamicObject.set("id", attFileVidList.get(0).getLong("id"));
				scheduleDy.set("attfilevid", dynamicObject);
			}
		}
	}


	/**
	 * 生成新的排班项的动态
	 *
	 * @param scheduleEnum 排班项分组
	 * @param genLongId    新行id
	 * @param fileEntity   档案vid
	 * @return 排班项动态对象
	 */
	public static DynamicObject genNewFileSchDy(AttFileScheduleEnum scheduleEnum, long genLongId, DynamicObject fileEntity) {
		// Returns null when the file entity has no property for the group's key, when that value
		// is null, or, for the CARD group, when the key holds an empty string. Otherwise it
		// returns a new item typed by the group's page metadata.
		long orgId = WTCDynamicObjectUtils.getBaseDataId(fileEntity, "org");
		if (fileEntity.getDataEntityType().getProperties().containsKey(scheduleEnum.getKey())
				&& fileEntity.get(scheduleEnum.getKey()) != null) {

			// 刷卡记录且卡别字段取值不存在
			if (scheduleEnum == AttFileScheduleEnum.CARD
					&& HRStringUtils.isEmpty((String) fileEntity.get(scheduleEnum.getKey()))) {
				return null;
			}

			DynamicObject scheduleDy = new DynamicObject(
					MetadataServiceHelper.getDataEntityType(scheduleEnum.getPageId()));
			Object sch = fileEntity.get(scheduleEnum.getKey());
			IDataEntityProperty iDataEntityProperty = scheduleDy.getDataEntityType().getProperties()
					.get(scheduleEnum.getKey());
			// A raw Long id held in a basedata field is wrapped in an empty object of the
			// referenced entity that carries that id. Any other value is copied across unchanged.
			if (iDataEntityProperty instanceof BasedataProp) {
				if (sch instanceof Long) {
					String baseEntityId = ((BasedataProp) iDataEntityProperty).getBaseEntityId();
					HRBaseServiceHelper schServiceHelper = new HRBaseServiceHelper(baseEntityId);
					DynamicObject emptyDynamicObject = schServiceHelper.generateEmptyDynamicObject();
					emptyDynamicObject.set("id", sch);
					sch = emptyDynamicObject;
				}
			}
			scheduleDy.set(scheduleEnum.getKey(), sch);
			// The item's start and end field names come from the page id, with true for start and
			// false for end. Both are filled from the file version's bsed and bsled.
			scheduleDy.set(AttFileScheduleEnum.getDateStrByPageId(true, scheduleEnum.getPageId()), fileEntity.getDate("bsed"));
			scheduleDy.set(AttFileScheduleEnum.getDateStrByPageId(false, scheduleEnum.getPageId()), fileEntity.getDate("bsled"));
			scheduleDy.set("id", genLongId);

			// org 为基础资料时设置基础资料对象，否则直接设置组织id
			IDataEntityProperty orGDataEntityProperty = scheduleDy.getDataEntityType().getProperties()
					.get("org");
			if (orGDataEntityProperty instanceof BasedataProp) {
				String baseEntityId = ((BasedataProp) orGDataEntityProperty).getBaseEntityId();
				HRBaseServiceHelper orgServiceHelper = new HRBaseServiceHelper(baseEntityId);
				DynamicObject emptyDynamicObject = orgServiceHelper.generateEmptyDynamicObject();
				emptyDynamicObject.set("id", orgId);
				scheduleDy.set("org", emptyDynamicObject);
			}else {
				scheduleDy.set("org", orgId);
			}

			// Only groups that are not time-history get busistatus "1". For time-history groups
			// the field is left as created.
			if (!scheduleEnum.isTimeHis()) {
				scheduleDy.set("busistatus", "1");
			}
			HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
			DynamicObject fileDySet = hrBaseServiceHelper.generateEmptyDynamicObject();
			// attfileid points at the file's bo id, not at the version id, and it carries the
			// file's org.
			fileDySet.set("id", fileEntity.getLong("boid"));
			fileDySet.set("org", fileEntity.get("org"));
			scheduleDy.set("attfileid", fileDySet);


			//设置文件Vid
			long fileId = fileEntity.getLong("id");
			// A version with id 0 gets a freshly generated id that is written back into
			// fileEntity. The item and the file version then hold the same vid.
			if(fileId == 0L){
				fileEntity.set("id",ID.genLongId());
			}
			// Here attfilevid is set as a plain long, whereas setEndDateAttFileVid sets a
			// reference object.
			scheduleDy.set("attfilevid", fileEntity.getLong("id"));

			//设置排班项考勤状态
			scheduleDy.set("attendstatus",fileEntity.getString("atttag.attendstatus"));

			return scheduleDy;
		}
		return null;
	}


	/**
	 * @description 获取同步排班表的参数集合
	 */
	public static List<Map<String, String>> getSyncRosterParam(DynamicObject[] attFileSchDys){
		// A null array gives an empty list. Items whose entity name does not start with the
		// work-schedule page id are skipped.
		List<Map<String, String>> dataList = new ArrayList<>();
		if (attFileSchDys != null) {
			for (DynamicObject dataEntity : attFileSchDys) {
				if (dataEntity.getDataEntityType().getName().startsWith(AttFileScheduleEnum.WS.getPageId())) {
					Map<String, String> map = Maps.newHashMap();
					map.put("attFileBoId", String.valueOf(WTCDynamicObjectUtils.getBaseDataId(dataEntity, "attfileid")));
					map.put("orgId", String.valueOf(WTCDynamicObjectUtils.getBaseDataId(dataEntity, "attfileid.org")));
					// Dates are sent as yyyy-MM-dd strings, and every id is sent as its string
					// form.
					map.put("startDate", WTCDateUtils.date2Str(dataEntity.getDate("bsed"), "yyyy-MM-dd"));
					map.put("endDate", WTCDateUtils.date2Str(dataEntity.getDate("bsled"), "yyyy-MM-dd"));
					map.put("workSchId", String.valueOf(WTCDynamicObjectUtils.getBaseDataId(dataEntity, AttFileScheduleEnum.WS.getKey())));
					dataList.add(map);
				}
			}
		}

		return dataList;
	}

	/**
	 * With a null or empty list the method returns null and calls nothing. Otherwise the
	 * validation runs first, and any KDBizException it throws stops the remote call.
	 */
	public static Object fileSyncRoster(boolean async,List<Map<String, String>> reqDataMap){
		if (WTCCollections.isNotEmpty(reqDataMap)){
			// 同步排班前校验档案工作班次
			Set<Long> attFileBoId = reqDataMap.stream().map(map -> map.get("attFileBoId")).map(Long::parseLong).collect(Collectors.toSet());
			validateWs(attFileBoId);

			// Returns whatever the remote schedule service returns.
			return WTCServiceHelper.invokeWtcWtsBizService(
					"IScheduleService", "syncRosterByAttFile",
					new Object[]{async, reqDataMap}
			);
		}
		return null;
	}


	/**
	 * Builds one list of check requests per file bo id from that file's stored work-schedule
	 * items.
	 */
	private static void validateWs(Set<Long> attFileBoIds) {
		Map<Long, List<DynamicObject>> attFileWsDyMap = queryAttFileIfFirstAddWs(attFileBoIds);
		Map<Long, String> nameMap = Maps.newHashMapWithExpectedSize(attFileWsDyMap.size());
		Map<Long, List<AttFileWorkSchCheckReq>> workSchCheckReqsMap = Maps.newHashMapWithExpectedSize(attFileBoIds.size());
		for (Map.Entry<Long, List<DynamicObject>> attFileWsEntry : attFileWsDyMap.entrySet()) {
			List<AttFileWorkSchCheckReq> attFileWorkSchCheckReqs = workSchCheckReqsMap.computeIfAbsent(attFileWsEntry.getKey(), key -> Lists.newArrayList());
			for (DynamicObject dataEntity : attFileWsEntry.getValue()) {
				// nameMap keeps the file number from the last row of each file. All rows of a file
				// share that number, so the error text names the file.
				nameMap.put(attFileWsEntry.getKey(), dataEntity.getString("attfileid.number"));
				long wsId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, AttFileScheduleEnum.WS.getKey());
				AttFileWorkSchCheckReq attFileWorkSchCheckReq = new AttFileWorkSchCheckReq();
				attFileWorkSchCheckReq.setScheduleId(wsId);
				attFileWorkSchCheckReq.setStartDate(dataEntity.getDate("bsed"));
				Date bsled = dataEntity.getDate("bsled");
				attFileWorkSchCheckReq.setEndDate(bsled);
				// An item whose end date is missing or equals the fixed open-ended literal is
				// marked as the latest period.
				if (bsled == null || "2999-12-31".equals(WTCDateUtils.date2Str(bsled,"yyyy-MM-dd"))){
					attFileWorkSchCheckReq.setLatest(true);
				}


				attFileWorkSchCheckReqs.add(attFileWorkSchCheckReq);
			}
		}
		// The checker returns one result per file bo id, and those results are turned into a
		// single error.
		Map<Long, AttFileWorkSchCheckRes> validateResMap = AttFileWorkScheduleService.getInstance().checkAttFileWorkSchedule(workSchCheckReqsMap);

		handleValidateResMap(validateResMap, nameMap);
	}

	/**
	 * 处理校验结果
	 * @param validateResMap 校验结果
	 * @param nameMap 档案编号
	 */
	public static void handleValidateResMap(Map<Long, AttFileWorkSchCheckRes> validateResMap, Map<Long, String> nameMap) {
		// A failed result that has no messages is ignored. Each other failure adds one line: the
		// file number, a localized colon, then only its first message. For example, two failed
		// files produce two lines joined by a newline in one exception. A file missing from
		// nameMap shows as "null".
		List<String> errMsgs = Lists.newArrayList();
		for (Map.Entry<Long, AttFileWorkSchCheckRes> entry : validateResMap.entrySet()) {
			if (!entry.getValue().isSuccess()) {
				List<String> messages = entry.getValue().getMessages();
				if (CollectionUtils.isEmpty(messages)) {
					continue;
				}
				errMsgs.add(MessageFormat.format("{0}{1}{2}", nameMap.get(entry.getKey()), ResManager.loadKDString("：","AbstractValidator_0","bos-entity-metadata", new Object[0]),
						messages.get(0)));
			}
		}
		if (WTCCollections.isNotEmpty(errMsgs)) {
			throw new KDBizException(String.join("\n", errMsgs));
		}
	}


	/**
	 * 根据档案boid集合查询是否第一次维护工作班次
	 *
	 * @param attFileBoIdSet 档案boid集合
	 * @return 工作班次排班项动态对象
	 */
	private static Map<Long, List<DynamicObject>> queryAttFileIfFirstAddWs(Set<Long> attFileBoIdSet) {
		// Loading is switched off, and only ws, the file name and number, attfileid, bsed and
		// bsled are requested. validateWs reads the result as keyed by file bo id.
		AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
		attFileScheduleQueryParam.setLoad(Boolean.FALSE);
		attFileScheduleQueryParam.setFileBoIdSet(attFileBoIdSet);
		attFileScheduleQueryParam.setProperties("ws,attfileid.name  name, attfileid.number ,attfileid,bsed,bsled");
		return kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.WS, attFileScheduleQueryParam);
	}

}
