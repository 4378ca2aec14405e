package kd.wtc.wtp.common.enums;

/**
 * 考勤状态信息操作类型; the op type names the operation in the state-info logs.
 */
public enum AttStateInfoOpEnum {
    /**
     * 冻结
     */
    OP_FROZEN("frozen"),
    /**
     * 解冻
     */
    OP_UNFROZEN("unfrozen"),
    /**
     * 锁定至
     */
    OP_LOCK_TO("lockTo"),
    /**
     * 解锁至
     */
    OP_UNLOCK_TO("unlockTo");

    private final String opType;

    AttStateInfoOpEnum(String opType) {
        this.opType = opType;
    }

    /**
     * Returns the camel-case code, not name(): OP_LOCK_TO gives "lockTo".
     */
    public String getOpType() {
        return opType;
    }
}
