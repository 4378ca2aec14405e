package kd.wtc.wtp.business.cumulate.trading.model;

/**
 * The constant names are used as they stand. Renaming one changes its name() string wherever that
 * string is stored or compared.
 */
public enum DealOperate {

    /**
     * 冻结
     */
    frozen,

    /**
     * 解冻
     */
    unfrozen,

    /**
     * 扣减
     */
    deduct,

    /**
     * 退回
     */
    refund,

    /**
     * 修改
     */
    amend,

    /**
     * 锁定
     */
    lock,

    /**
     * 解锁
     */
    unlock;

}
