package kd.wtc.wtp.enums.coordination;

/**
 * 协同规则可配置的考勤档案字段: each type is the attendance-file field it fills (its code), its name and the
 * rule-engine scene whose policies decide it.
 */
public enum CoordinationConfTypeEnums {

    /**
     * Scene ids run from 70001 to 70017 in declaration order. Each code names the attendance-file
     * field the type fills.
     */
    EMPGROUP("empgroup", "归属雇佣组织", 70001L),
    DEPENDENC("dependency", "国家/地区", 70002L),
    WORKPLACE("workplace", "工作地", 70003L),
    ATTTAG("atttag", "考勤标签", 70004L),
    WS("ws", "工作日历", 70005L),
    PERIOD("period", "考勤周期", 70006L),
    CARD("card", "考勤卡号", 70007L),
    MODE("mode", "考勤方式", 70008L),
    TZ("tz", "时区", 70009L),
    VP("vp", "休假方案", 70010L),
    QT("qt", "定额方案", 70011L),
    TP("tp", "出差方案", 70012L),
    OTP("otp", "加班方案", 70013L),
    EX("ex", "异常方案", 70014L),
    AD("ad", "补签方案", 70015L),
    IDP("idp", "增减方案", 70016L),
    ATT("att", "考勤方案", 70017L);

    private final String code;

    private final String name;

    private final Long sceneId;

    CoordinationConfTypeEnums(String code, String name, Long sceneId) {
        this.code = code;
        this.name = name;
        this.sceneId = sceneId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public Long getSceneId() {
        return sceneId;
    }

    /**
     * 根据编码获取类型, null when no type has the code.
     */
    public static CoordinationConfTypeEnums getEnumByCode(String code) {
        for (CoordinationConfTypeEnums type : values()) {
            // A type's code is never null, so a null argument returns null instead of throwing.
            // With duplicate codes, the first declared type would win.
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
