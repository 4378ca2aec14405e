/*
 * Wraps another comparator and negates its result, turning an ascending order into a descending
 * one, as done for sort rules other than "A".
 */
package kd.wtc.wtp.business.cumulate.trading.comparator;

import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;

public class QTReversalComparator implements QTLineDetailComparator {

    private final QTLineDetailComparator comparator;

    public QTReversalComparator(QTLineDetailComparator qtLineDetailComparator) {
        this.comparator = qtLineDetailComparator;
    }

    @Override
    public int compare(AffluentQTLineDetail o1, AffluentQTLineDetail o2) {
        return - comparator.compare(o1, o2);
    }
}
