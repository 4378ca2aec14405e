/*
 * Names the origin a deduction draws from: empty, pool or parent.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

public enum DeductSource {

    /**
     * 空
     */
    empty,


    /**
     * 补充池
     */
    pool,


    /**
     * 父级
     */
    parent
}
