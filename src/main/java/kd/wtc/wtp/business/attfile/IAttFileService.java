package kd.wtc.wtp.business.attfile;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.cache.PageCache;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;

/**
 * <p>
 * 考勤档案对外服务接口
 * </p>
 */
public interface IAttFileService {

    /**
     * 新增考勤档案
     *
     * @param fileDyArr
     */
    void addAttFile(DynamicObject[] fileDyArr, Long userId);

    /**
     * 批量更新考勤档案
     *
     * @param attFiles 考勤档案对象
     */
    void updateAttFile(DynamicObject[] attFiles, Long userId, boolean isPlat, boolean isProcess);

    /**
     * 根据考勤档案ID打开档案表单
     *
     * @param view
     */
    void openFileHeader(IFormView view, Long attFileId, Long fileWrite, String permItem);

    /**
     * 根据参数打开档案排班表单
     *
     * @param view     表单对象
     * @param paramMap 参数
     */
    void openFileSchedule(IFormView view, Map<String, Object> paramMap, String accordType);

    /**
     * 更新档案名称
     *
     * @param attFileDyArr
     */
    void updateFileName(List<DynamicObject> attFileDyArr);

    /**
     * 考勤档案特性-组织业务单元权限取值
     *
     * @param showParameter 入参
     * @param withSubOrg    查询下级
     */
    void genPermOrgResultWithSubCache(ListShowParameter showParameter, boolean withSubOrg, String permItem,
        PageCache pageCache);

    /**
     * 截断考勤档案的基础及规则排班
     * 
     * @param files
     * @param scheduleItems
     * @param fileWriteId
     */
    void cutAllBaseAndRuleSchedule(List<DynamicObject> files, Set<AttFileScheduleEnum> scheduleItems, Long fileWriteId);

    /**
     * 考勤档案修订
     * 
     * @param oldAttFiles 旧考勤档案
     */
    void attFileRevise(DynamicObject[] oldAttFiles);
}
