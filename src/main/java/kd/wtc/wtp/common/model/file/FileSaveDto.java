/*
 * Carries one person's employment data, which the core data service reads from the primary
 * position relation and then copies onto an attendance file. It is a serializable bean of boxed
 * ids, names and one start date with plain accessors. Nothing is validated here, so every field
 * may be null until the filling code sets it.
 */
package kd.wtc.wtp.common.model.file;

import java.io.Serializable;
import java.util.Date;

/**
 * 档案核心数据: the person and employment data that a new attendance file takes from the HR position relation.
 */
public class FileSaveDto implements Serializable {

    /**
     * A fixed version id keeps serialized instances readable after compatible field changes,
     * instead of relying on a computed id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 人员id
     */
    private Long personId;

    /**
     * 人员编号
     */
    private String personNumber;

    /**
     * 人员姓名
     */
    private String personName;

    /**
     * 用工关系id
     */
    private Long employeeId;

    /**
     * 公司人员id
     */
    private Long cmpempId;

    /**
     * 组织人员id
     */
    private Long depempId;

    /**
     * 行政组织id
     */
    private Long adminOrgId;

    /**
     * 公司id
     */
    private Long companyId;

    /**
     * 职位id
     */
    private Long jobId;

    /**
     * 岗位id
     */
    private Long positionId;

    /**
     * 管理范围id
     */
    private Long managingScopeId;

    /**
     * 工作地id
     */
    private Long workPlaceId;

    /**
     * 约定工作地id
     */
    private Long agreedLocation;

    /**
     * 任职开始日期
     */
    private Date empStartDate;

    /**
     * 任职经历id
     */
    private Long empPosOrgRelId;

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getPersonNumber() {
        return personNumber;
    }

    public void setPersonNumber(String personNumber) {
        this.personNumber = personNumber;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getCmpempId() {
        return cmpempId;
    }

    public void setCmpempId(Long cmpempId) {
        this.cmpempId = cmpempId;
    }

    public Long getDepempId() {
        return depempId;
    }

    public void setDepempId(Long depempId) {
        this.depempId = depempId;
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(Long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public Long getManagingScopeId() {
        return managingScopeId;
    }

    public void setManagingScopeId(Long managingScopeId) {
        this.managingScopeId = managingScopeId;
    }

    /**
     * initFileByFileSaveDto writes this into a new file whose work place is empty (521 in the
     * attendance file test), while a stored file shown on a form keeps its own work place.
     */
    public Long getWorkPlaceId() {
        return workPlaceId;
    }

    public void setWorkPlaceId(Long workPlaceId) {
        this.workPlaceId = workPlaceId;
    }

    /**
     * The core data service fills 0 rather than null when no agreed location exists, as the
     * attendance file test asserts for entry 222.
     */
    public Long getAgreedLocation() {
        return agreedLocation;
    }

    public void setAgreedLocation(Long agreedLocation) {
        this.agreedLocation = agreedLocation;
    }

    /**
     * Becomes the startdate of a new file, for example 2023-01-01 in the test, while a stored file
     * shown on a form keeps its own start and effective dates.
     */
    public Date getEmpStartDate() {
        return empStartDate;
    }

    public void setEmpStartDate(Date empStartDate) {
        this.empStartDate = empStartDate;
    }

    /**
     * Written to both hrpiempposorgrel and empposorgrel of a new file, so both read 301 for the
     * seeded person.
     */
    public Long getEmpPosOrgRelId() {
        return empPosOrgRelId;
    }

    public void setEmpPosOrgRelId(Long empPosOrgRelId) {
        this.empPosOrgRelId = empPosOrgRelId;
    }
}
