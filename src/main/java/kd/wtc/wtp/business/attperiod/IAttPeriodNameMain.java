package kd.wtc.wtp.business.attperiod;

/**
 *    <p>
 *        考勤期间-名称生成规则
 *    </p>
 */
public interface IAttPeriodNameMain {
    /**
     * 根据规则代码获动态生成考勤期间名称
     * @param numVal 值
     */
    String generateNameMain(String numVal);
}
