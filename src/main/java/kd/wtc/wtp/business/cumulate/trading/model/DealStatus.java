/*
 * Maps deal states to the string codes stored on records, and gives frozen and used each a locked
 * variant. toLock and unLock switch between a base state and its locked twin, and the static
 * helpers test raw codes without resolving them to a constant.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

public enum DealStatus{

    FROZEN("A"),
    USED("B"),
    FROZEN_LOCK("AA"),
    USED_LOCK("BA")
    ;

    public final String code;

    DealStatus(String code) {
        this.code = code;
    }

    public static boolean isLock(String code) {
        return FROZEN_LOCK.code.equals(code) || USED_LOCK.code.equals(code);
    }

    // 是否被锁定
    public boolean isLock() {
        return this == FROZEN_LOCK || this == USED_LOCK;
    }

    // 解锁
    public DealStatus unLock() {
        if (!this.isLock()) return this;
        if (this == FROZEN_LOCK) return FROZEN;
        return USED;
    }

    public DealStatus toLock() {
        if (this.isLock()) return this;
        if (this == FROZEN) return FROZEN_LOCK;
        return USED_LOCK;
    }

    public static boolean isFrozen(String code) {
        return FROZEN.code.equals(code) || FROZEN_LOCK.code.equals(code);
    }

    /**
     * Checks the four constants in turn and throws IllegalArgumentException for an unknown or null
     * code instead of returning null.
     */
    public static DealStatus get(String code) {
        for (DealStatus value : DealStatus.values()) {
            if (value.code.equals(code)) return value;
        }
        throw new IllegalArgumentException("Argument:code can not be "+ code);
    }
}
