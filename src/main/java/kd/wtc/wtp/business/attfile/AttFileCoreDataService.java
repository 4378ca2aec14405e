/*
 * Builds attendance-file data from HR employment records and writes it onto an attendance file
 * entity. getFileSaveDtoMapByEmpIds loads the requested position-organisation relation records and
 * keeps only the primary ones. It then fetches the contract work-location history of those persons
 * and packs each record into a FileSaveDto, choosing the agreed location whose range covers the
 * relation's start date. initFileByFileSaveDto copies one such DTO onto a file, either through a
 * form data model or straight onto the entity. Reference fields are filled with stub objects that
 * carry only an id.
 */
package kd.wtc.wtp.business.attfile;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.HRPIEntityPropertyConst;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.common.model.file.FileSaveDto;

import org.apache.commons.lang3.StringUtils;

public class AttFileCoreDataService {

    public static AttFileCoreDataService getInstance() {
        return WTCAppContextHelper.getBean(AttFileCoreDataService.class);
    }

    /**
     * Empty input returns an empty map without any query. Records whose isprimary flag is false
     * are dropped, so an id that points at a non-primary relation produces no entry. The result is
     * keyed by each record's depemp_id value, not by the ids that were passed in.
     */
    public Map<Long, FileSaveDto> getFileSaveDtoMapByEmpIds(List<Long> empPosOrgRelIdList) {
        if (CollectionUtils.isEmpty(empPosOrgRelIdList)) {
            return Collections.emptyMap();
        }
        List<DynamicObject> empPosOrgRelDyListAll =
            HRPIMServiceImpl.getInstance().listInfoById(empPosOrgRelIdList, "hrpi_empposorgrel");
        List<DynamicObject> empPosOrgRelDyList = empPosOrgRelDyListAll.stream()
                .filter(dy -> dy.getBoolean("isprimary"))
                .collect(Collectors.toList());
        List<Long> personIdList =
                empPosOrgRelDyList.stream()
                        .map(emp -> emp.getLong("person.id"))
                        .collect(Collectors.toList());
        // One call fetches the location rows of all persons at once. The window runs from
        // WTCHisServiceHelper's min end date to its max end date, so rows across the whole history
        // are candidates for the start-date match below.
        List<DynamicObject> contrWorkLocArr = HRPIMServiceImpl.getInstance()
                .listIntersectBusinessInfo("hrpi_contrworkloc",
                        StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.CONTRWORKLOC_FIELDS),
                        ","), WTCHisServiceHelper.getMinEndDate(), WTCHisServiceHelper.getMaxEndDate(), personIdList, null,
                        null);
        // Grouping by person id lets each relation find its own location rows with a map lookup
        // instead of scanning the full list.
        Map<Long, List<DynamicObject>> contrWorkLocArrGroupBy =
                contrWorkLocArr.stream().collect(Collectors.groupingBy(d -> d.getLong("person.id")));
        Map<Long, FileSaveDto> fileSaveDtoHashMap = Maps.newHashMapWithExpectedSize(empPosOrgRelDyList.size());
        for (DynamicObject empPosOrgRelDy : empPosOrgRelDyList) {
            FileSaveDto fileSaveDto = new FileSaveDto();
            fileSaveDto.setPersonId(empPosOrgRelDy.getLong("person.id"));
            fileSaveDto.setPersonNumber(empPosOrgRelDy.getString("person.number"));
            fileSaveDto.setPersonName(empPosOrgRelDy.getString("person.name"));
            fileSaveDto.setEmployeeId(empPosOrgRelDy.getLong("employee.id"));
            fileSaveDto.setCmpempId(empPosOrgRelDy.getLong("cmpemp.id"));
            fileSaveDto.setDepempId(empPosOrgRelDy.getLong("depemp.id"));
            fileSaveDto.setAdminOrgId(empPosOrgRelDy.getLong("adminorg.id"));
            fileSaveDto.setCompanyId(empPosOrgRelDy.getLong("company.id"));
            fileSaveDto.setJobId(empPosOrgRelDy.getLong("job.id"));
            fileSaveDto.setPositionId(empPosOrgRelDy.getLong("position.id"));
            fileSaveDto.setManagingScopeId(empPosOrgRelDy.getLong("cmpemp.managingscope.id"));
            fileSaveDto.setWorkPlaceId(empPosOrgRelDy.getLong("workplace.id"));
            Date empPosOrgRelStartDate = empPosOrgRelDy.getDate("startdate");
            fileSaveDto.setEmpStartDate(empPosOrgRelStartDate);
            fileSaveDto.setEmpPosOrgRelId(empPosOrgRelDy.getLong("id"));
            // The DTO is put into the map before its agreed location is set below. The map holds
            // the same object, so the entry still ends up with the location.
            fileSaveDtoHashMap.put(empPosOrgRelDy.getLong("depemp_id"), fileSaveDto);
            List<DynamicObject> contrWorkLocDyList =
                    contrWorkLocArrGroupBy.get(empPosOrgRelDy.getLong("person.id"));
            // A person with no location rows, or with none covering the start date, gets 0.
            long agreedLocationId = getAgreeLocation(contrWorkLocDyList, empPosOrgRelStartDate);
            fileSaveDto.setAgreedLocation(agreedLocationId);
        }
        return fileSaveDtoHashMap;
    }

    /**
     * Scans the rows in list order and returns the agreedlocation id of the first row whose
     * startdate to enddate span contains the given date, as judged by WTCDateUtils.betweenDay. If
     * two rows overlap that date, the earlier one in the list wins. Example: with rows A→11 and
     * B→12, a start date inside A gives 11, a date inside only B gives 12, and a date outside both
     * gives 0.
     */
    private long getAgreeLocation(List<DynamicObject> contrWorkLocDyList, Date empPosOrgRelStartDate) {
        if (CollectionUtils.isEmpty(contrWorkLocDyList)) {
            return 0;
        }
        for (DynamicObject contrWorkLocDy : contrWorkLocDyList) {
            Date dateStart = contrWorkLocDy.getDate("startdate");
            Date dateEnd = contrWorkLocDy.getDate("enddate");
            if (WTCDateUtils.betweenDay(empPosOrgRelStartDate, dateStart, dateEnd)) {
                return contrWorkLocDy.getLong("agreedlocation.id");
            }
        }
        return 0;
    }

    /**
     * When model is non-null, every write goes through model.setValue so the form sees the change;
     * otherwise values are set directly on fileDynamicObject.
     */
    public void initFileByFileSaveDto(FileSaveDto fileSaveDto, DynamicObject fileDynamicObject, IDataModel model) {
        DynamicObject personDy = getDy("hrpi_person", fileSaveDto.getPersonId());
        // When the current person field is a loaded object with a personindexid property, that
        // value is copied onto the fresh person stub, which would otherwise not carry it.
        Object personObj=fileDynamicObject.get("person");
        if (personObj instanceof DynamicObject &&
                ((DynamicObject) personObj).getDataEntityType().getProperties().containsKey("personindexid")) {
            personDy.set("personindexid",fileDynamicObject.getLong("person.personindexid"));
        }
        personDy.set("number", fileSaveDto.getPersonNumber());
        setDataEntity(model, fileDynamicObject, "personnum", fileSaveDto.getPersonNumber());
        setDataEntity(model, fileDynamicObject, "person", personDy);
        setDataEntity(model, fileDynamicObject, "name", fileSaveDto.getPersonName());
        setDataEntity(model, fileDynamicObject, "employee",
                getDy("hrpi_employee", fileSaveDto.getEmployeeId()));
        setDataEntity(model, fileDynamicObject, "cmpemp",
                getDy("hrpi_cmpemp", fileSaveDto.getCmpempId()));
        setDataEntity(model, fileDynamicObject, "depemp",
                getDy("hrpi_depemp", fileSaveDto.getDepempId()));
        // Workplace is filled only when the file has none and the DTO has an id, so a workplace
        // already on the file is kept.
        if (HRObjectUtils.isEmpty(fileDynamicObject.getDynamicObject("workplace"))
                && fileSaveDto.getWorkPlaceId() != null) {
            setDataEntity(model, fileDynamicObject, "workplace",
                    getDy("hbss_workplace", fileSaveDto.getWorkPlaceId()));
        }

        // Same keep-existing rule: an affiliate admin org already on the file is not overwritten.
        if (HRObjectUtils.isEmpty(fileDynamicObject.getDynamicObject("affiliateadminorg"))) {
            setDataEntity(model, fileDynamicObject, "affiliateadminorg",
                    getDy("haos_adminorghr", fileSaveDto.getAdminOrgId()));
        }
        // Company is stored as a haos_adminorghr reference, the same entity type used for
        // adminorg.
        setDataEntity(model, fileDynamicObject, "company",
                getDy("haos_adminorghr", fileSaveDto.getCompanyId()));
        setDataEntity(model, fileDynamicObject, "adminorg",
                getDy("haos_adminorghr", fileSaveDto.getAdminOrgId()));
        setDataEntity(model, fileDynamicObject, "position",
                getDy("hbpm_positionhr", fileSaveDto.getPositionId()));
        setDataEntity(model, fileDynamicObject, "job",
                getDy("hbjm_jobhr", fileSaveDto.getJobId()));
        setDataEntity(model, fileDynamicObject, "managingscope",
                getDy("hbss_managingscope", fileSaveDto.getManagingScopeId()));
        // Agreed location is a hbss_workplace reference; when no covering location row was found,
        // its id is 0.
        setDataEntity(model, fileDynamicObject, "agreedlocation",
                        getDy("hbss_workplace", fileSaveDto.getAgreedLocation()));
        // 先清空旧的任职关系
        if (model != null) {
            model.setValue("hrpiempposorgrel", null);
            model.setValue("empposorgrel", null);
        }

        // Both relation fields take the same EmpPosOrgRelId, once as an hrpi_empposorgrel
        // reference and once as a wtp_depempjob reference.
        setDataEntity(model, fileDynamicObject, "hrpiempposorgrel",
                getDy("hrpi_empposorgrel", fileSaveDto.getEmpPosOrgRelId()));
        setDataEntity(model, fileDynamicObject, "empposorgrel",
                getDy("wtp_depempjob", fileSaveDto.getEmpPosOrgRelId()));
        // bsed follows the relation start date on every call.
        setDataEntity(model, fileDynamicObject, "bsed", fileSaveDto.getEmpStartDate());
        // An id of 0 marks a file that has not been saved yet. Only then are startdate and enddate
        // set, with enddate open-ended at the max end date, so saved files keep their existing
        // validity range.
        if (0 == fileDynamicObject.getLong("id")) {
            setDataEntity(model, fileDynamicObject, "startdate", fileSaveDto.getEmpStartDate());
            setDataEntity(model, fileDynamicObject, "enddate", WTCHisServiceHelper.getMaxEndDate());
        }
    }

    /**
     * Each call builds a fresh empty object of the named entity type and sets only its id. Nothing
     * is loaded, so every other property stays at its default.
     */
    private DynamicObject getDy(String entity, Long id) {
        HRBaseServiceHelper affiliateAdminOrgHelper = new HRBaseServiceHelper(entity);
        DynamicObject dy = affiliateAdminOrgHelper.generateEmptyDynamicObject();
        dy.set("id", id);
        return dy;
    }

    private void setDataEntity(IDataModel model,DynamicObject fileDataEntity, String key, Object value) {
        if (model != null) {
            model.setValue(key, value);
        } else {
            fileDataEntity.set(key, value);
        }
    }
}
