/*
 * Turns a deduct rule into an ordered chain of comparators and sorts line details by running a
 * stable List.sort once per comparator. With no order rules only the default comparator is used.
 * Otherwise each order rule becomes a type-order or date comparator, and a modify-time comparator
 * is added at the front or the back depending on reversalComparator. Example with rules [use start
 * date, use end date]: with reversal false the final order is by modify time, ties broken by end
 * date, then start date; with reversal true it is by start date, then end date, then modify time.
 */
package kd.wtc.wtp.business.cumulate.trading.comparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.calculate.model.QTType;
import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;

public class DetailComparatorPackage {

    private final List<QTLineDetailComparator> comparatorList;

    public DetailComparatorPackage(QTDeductRule deductRule, boolean reversalComparator) {
        // Type ids in deduct order; their positions become the ranks used by the type comparators.
        List<Long> qtTypeId = deductRule.getDeductOrder().stream().map(QTType::getId).collect(Collectors.toList());
        List<QTDeductRule.OrderRule> orderRuleList = deductRule.getOrderRuleList();
        if (WTCCollections.isEmpty(orderRuleList)) {
            // The default comparator already breaks ties by modify time, so none is added here.
            comparatorList = Collections.singletonList(new QTDefaultComparator());
        } else {
            if (reversalComparator) {
                comparatorList = new ArrayList<>(orderRuleList.size());
                // Modify time is applied first here, so it only breaks ties left by every rule;
                // the rules follow in reverse, making the first rule the last sort and thus the
                // primary key.
                comparatorList.add(new QTDateAscComparator(ele -> ele.getSrc().getModifyTime()));
                for (int i = orderRuleList.size() - 1; i >= 0; i--) {
                    QTDeductRule.OrderRule orderRule = orderRuleList.get(i);
                    comparatorList.add(parse2Comparator(orderRule, qtTypeId));
                }
            } else {
                comparatorList = orderRuleList.stream().map(orderRule -> parse2Comparator(orderRule, qtTypeId)).collect(Collectors.toList());
                // Applied last, modify time becomes the primary key and the rules only break its
                // ties.
                comparatorList.add(new QTDateAscComparator(ele -> ele.getSrc().getModifyTime()));
            }
        }
    }

    // Stable sorts in sequence: the last comparator applied decides the primary order.
    public void sort(List<AffluentQTLineDetail> list) {
        for (QTLineDetailComparator comparator : comparatorList) {
            list.sort(comparator);
        }
    }

    /**
     * Sort field "A" sorts by type position, ascending for sort rule "A" and descending otherwise;
     * fields "B" to "E" pick use start, use end, generation start or generation end date. Any sort
     * rule other than "A", null included, reverses a date comparator.
     */
    private static QTLineDetailComparator parse2Comparator(QTDeductRule.OrderRule orderRule, List<Long> qtTypeId) {
        String sortField = orderRule.getSortField();
        String sortRule = orderRule.getSortRule();
        if ("A".equals(sortField)) {
            if ("A".equals(sortRule)) {
                return new QTTypeASCComparator(qtTypeId);
            } else {
                return new QTTypeDESCComparator(qtTypeId);
            }
        }

        QTLineDetailComparator comparator;
        if ("B".equals(sortField)) {
            comparator = new QTDateAscComparator(ele -> ele.getSrc().getUseStartDate());
        } else if ("C".equals(sortField)) {
            comparator = new QTDateAscComparator(ele -> ele.getSrc().getUseEndDate());
        } else if ("D".equals(sortField)) {
            comparator = new QTDateAscComparator(ele -> ele.getSrc().getGenStartDate());
        } else if ("E".equals(sortField)) {
            comparator = new QTDateAscComparator(ele -> ele.getSrc().getGenEndDate());
        } else {
            // Any other sort field, null included, rejects the whole rule.
            throw new KDBizException("illegal deduct rule.entry");
        }
        if ("A".equals(sortRule)) {
            return comparator;
        } else {
            return new QTReversalComparator(comparator);
        }
    }
}
