/*
 * Holds one deduct rule read from a stored record: its id, category, unit, a lower limit, the
 * ordered list of types to deduct from, and its sort rules. parse builds it in one pass. It
 * defaults a missing lower limit to zero, maps each entryentity row through QTType.parse and turns
 * orderentity rows into OrderRule pairs.
 */
package kd.wtc.wtp.business.cumulate.calculate.model;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class QTDeductRule {

    /**
     * A sort field and its sort rule, taken from one orderentity row. parse keeps a pair only when
     * both are non-empty.
     */
    public static class OrderRule {
        String sortField;
        String sortRule;

        public OrderRule(String sortField, String sortRule) {
            this.sortField = sortField;
            this.sortRule = sortRule;
        }

        public String getSortField() {
            return sortField;
        }

        public String getSortRule() {
            return sortRule;
        }
    }

    public static QTDeductRule parse(DynamicObject dyn) {
        QTDeductRule res = new QTDeductRule();
        res.setId(dyn.getLong("id"));
        res.setCategory(dyn.getString("category"));
        res.setUnit(dyn.getString("unit"));
        BigDecimal lowerLimitFromDB = dyn.getBigDecimal("lowerlimit");
        if (lowerLimitFromDB == null){
            // A null limit becomes zero, so rules built by parse never return null from
            // getLowerLimit.
            lowerLimitFromDB = BigDecimal.ZERO;
        }
        res.setLowerLimit(lowerLimitFromDB);
        // 解析扣减顺序
        List<QTType> collect = dyn.getDynamicObjectCollection("entryentity").stream().map(row -> {
            DynamicObject qttype = row.getDynamicObject("qttype");
            return QTType.parse(qttype);
        }).collect(Collectors.toList());
        res.setDeductOrder(collect);

        // 解析排序规则
        List<OrderRule> orderRule = dyn.getDynamicObjectCollection("orderentity").stream().map(row -> {
            return new OrderRule(row.getString("sortfield"), row.getString("sortrule"));
        }).filter(ele -> WTCStringUtils.isNotEmpty(ele.getSortField()) && WTCStringUtils.isNotEmpty(ele.getSortRule())).collect(Collectors.toList());
        res.setOrderRuleList(orderRule);

        return res;
    }

    private long id;
    private String category;
    private String unit;
    private BigDecimal lowerLimit;
    private List<QTType> deductOrder;
    private List<OrderRule> orderRuleList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getLowerLimit() {
        return lowerLimit;
    }

    public void setLowerLimit(BigDecimal lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public List<QTType> getDeductOrder() {
        return deductOrder;
    }

    public void setDeductOrder(List<QTType> deductOrder) {
        this.deductOrder = deductOrder;
    }

    public List<OrderRule> getOrderRuleList() {
        return orderRuleList;
    }

    public void setOrderRuleList(List<OrderRule> orderRuleList) {
        this.orderRuleList = orderRuleList;
    }

    @Override
    public String toString() {
        // The text leaves out lowerLimit and orderRuleList.
        return "QTDeductRule{" + "id=" + id + ", category='" + category + '\'' + ", unit='" + unit + '\'' + ", deductOrder=" + deductOrder + '}';
    }
}
