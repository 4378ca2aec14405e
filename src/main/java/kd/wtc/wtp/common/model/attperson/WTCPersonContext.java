package kd.wtc.wtp.common.model.attperson;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 人员操作上下文: the attendance persons an operation works on, their current attendance files (by file boid
 * and by person) and their person records.
 */
public class WTCPersonContext {

    /**
     * Every field is null until set; the setters keep the given collections, not copies.
     */
    private List<Long> attPersonIdList;

    private Map<Long, Long> fileBoIdPersonIdMap;

    private Map<Long, List<DynamicObject>> attFileDyMap;

    private Map<Long, DynamicObject> attPersonDyMap;

    public List<Long> getAttPersonIdList() {
        return attPersonIdList;
    }

    public void setAttPersonIdList(List<Long> attPersonIdList) {
        this.attPersonIdList = attPersonIdList;
    }

    /** File boid -> attendance person id. */
    public Map<Long, Long> getFileBoIdPersonIdMap() {
        return fileBoIdPersonIdMap;
    }

    public void setFileBoIdPersonIdMap(Map<Long, Long> fileBoIdPersonIdMap) {
        this.fileBoIdPersonIdMap = fileBoIdPersonIdMap;
    }

    /** The file boids of the context: the keys of {@link #getFileBoIdPersonIdMap()}. */
    public Set<Long> getAttFileBoIdSet() {
        // A live key-set view: removing from it removes the map entry, and it throws
        // NullPointerException before the map is set.
        return fileBoIdPersonIdMap.keySet();
    }

    /** Attendance person id -> its attendance files. */
    public Map<Long, List<DynamicObject>> getAttFileDyMap() {
        return attFileDyMap;
    }

    public void setAttFileDyMap(Map<Long, List<DynamicObject>> attFileDyMap) {
        this.attFileDyMap = attFileDyMap;
    }

    public void setAttPersonDyMap(Map<Long, DynamicObject> attPersonDyMap) {
        this.attPersonDyMap = attPersonDyMap;
    }
}
