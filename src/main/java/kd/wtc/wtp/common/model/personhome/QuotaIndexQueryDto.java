/*
 * Serves as both request and result of a person-home quota index query. The caller fills the
 * person, the date range, the quota name and the index-to-item map, and the query then writes the
 * value map and the detail map back into the same object. The maps are held by reference as given,
 * so a change made by either side is seen by the other.
 */
package kd.wtc.wtp.common.model.personhome;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 个人主页定额指标查询：请求为人员、日期范围、定额类型名称和指标 -> 特征项 boid 列表，
 * 结果为指标 -> 汇总值和指标 -> 参与汇总的明细 id
 */
public class QuotaIndexQueryDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long personId;

    private Date startDate;

    private Date endDate;

    private String quotaName;

    /**
     * Keyed by index id, and each list names the attendance item boids whose quota details are
     * summed into that index.
     */
    private Map<Long, List<Long>> indexIdAndAttItemIdListMap;

    /**
     * Holds one summed value per index id, kept as BigDecimal so that decimal amounts keep their
     * scale.
     */
    private Map<Long, BigDecimal> indexIdAndValueMap;

    /**
     * Despite the name, this is a Set, so a detail id that feeds an index is held only once.
     */
    private Map<Long, Set<Long>> indexIdAndQuotaDetailIdListMap;

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getQuotaName() {
        return quotaName;
    }

    public void setQuotaName(String quotaName) {
        this.quotaName = quotaName;
    }

    public Map<Long, List<Long>> getIndexIdAndAttItemIdListMap() {
        return indexIdAndAttItemIdListMap;
    }

    public void setIndexIdAndAttItemIdListMap(Map<Long, List<Long>> indexIdAndAttItemIdListMap) {
        this.indexIdAndAttItemIdListMap = indexIdAndAttItemIdListMap;
    }

    public Map<Long, BigDecimal> getIndexIdAndValueMap() {
        return indexIdAndValueMap;
    }

    public void setIndexIdAndValueMap(Map<Long, BigDecimal> indexIdAndValueMap) {
        this.indexIdAndValueMap = indexIdAndValueMap;
    }

    public Map<Long, Set<Long>> getIndexIdAndQuotaDetailIdListMap() {
        return indexIdAndQuotaDetailIdListMap;
    }

    public void setIndexIdAndQuotaDetailIdListMap(Map<Long, Set<Long>> indexIdAndQuotaDetailIdListMap) {
        this.indexIdAndQuotaDetailIdListMap = indexIdAndQuotaDetailIdListMap;
    }
}
