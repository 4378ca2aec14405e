package kd.wtc.wtp.common.constants;

/**
 * <p>
 * 考勤档案常量
 * </p>
 * The attendance-file services implement this interface to read its constants.
 */
public interface AttFileConstants {

    /**
     * 用工关系状态“已终止”的id: the labour-relation status the HR layer reports once employment has ended.
     */
    Long LABRELSTATUSPRD_STOP_ID = 1030L;
}
