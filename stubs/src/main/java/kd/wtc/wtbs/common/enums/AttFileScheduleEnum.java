// Stand-in for the sibling module's AttFileScheduleEnum, written from this project's calls: the thirteen
// kinds of attendance-file schedule. Each names its entity (page id) wtp_<key>schedule, the file property
// it takes (key), whether it is a time history (bsed/bsled versions; WS, PERIOD and CARD) or a plain
// history (startdate/enddate rows), the file type it belongs to (every file, or full attendance files
// only) and the containers of the file page that show it.
package kd.wtc.wtbs.common.enums;

import kd.wtc.wtbs.common.enums.file.FileTypeEnum;

public enum AttFileScheduleEnum {
    WS("ws", true, FileTypeEnum.ALLFILE, "工作日历"),
    PERIOD("period", true, FileTypeEnum.ATTFILE, "考勤周期"),
    MODE("mode", false, FileTypeEnum.ALLFILE, "考勤方式"),
    CARD("card", true, FileTypeEnum.ALLFILE, "考勤卡号"),
    TZ("tz", false, FileTypeEnum.ATTFILE, "时区"),
    VP("vp", false, FileTypeEnum.ATTFILE, "休假方案"),
    TP("tp", false, FileTypeEnum.ALLFILE, "出差方案"),
    OTP("otp", false, FileTypeEnum.ALLFILE, "加班方案"),
    EX("ex", false, FileTypeEnum.ALLFILE, "异常方案"),
    AD("ad", false, FileTypeEnum.ALLFILE, "补签方案"),
    IDP("idp", false, FileTypeEnum.ALLFILE, "增减方案"),
    ATT("att", false, FileTypeEnum.ALLFILE, "考勤方案"),
    QT("qt", false, FileTypeEnum.ATTFILE, "定额方案");

    private final String key;

    private final boolean timeHis;

    private final FileTypeEnum fileType;

    private final String scheduleName;

    AttFileScheduleEnum(String key, boolean timeHis, FileTypeEnum fileType, String scheduleName) {
        this.key = key;
        this.timeHis = timeHis;
        this.fileType = fileType;
        this.scheduleName = scheduleName;
    }

    /** The entity that holds this kind of schedule. */
    public String getPageId() {
        return "wtp_" + key + "schedule";
    }

    /** The property of the file, and of the schedule, that holds the scheduled value. */
    public String getKey() {
        return key;
    }

    public boolean isTimeHis() {
        return timeHis;
    }

    public String getFileType() {
        return fileType.getFileType();
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public String getOutFlexKey() {
        return key + "outflex";
    }

    public String getInnerFlexKey() {
        return key + "innerflex";
    }

    public String getCardFlexKey() {
        return key + "cardflex";
    }

    /** The kind whose entity is the given page id, or null. */
    public static AttFileScheduleEnum getAttFileScheduleEnumByPageId(String pageId) {
        for (AttFileScheduleEnum value : values()) {
            if (value.getPageId().equals(pageId)) {
                return value;
            }
        }
        return null;
    }

    /** The start (true) or end date property of the kind whose entity is the page id. */
    public static String getDateStrByPageId(boolean start, String pageId) {
        AttFileScheduleEnum value = getAttFileScheduleEnumByPageId(pageId);
        if (value != null && value.timeHis) {
            return start ? "bsed" : "bsled";
        }
        return start ? "startdate" : "enddate";
    }

    public static String getScheduleNameByPageId(String pageId) {
        AttFileScheduleEnum value = getAttFileScheduleEnumByPageId(pageId);
        return value == null ? null : value.scheduleName;
    }
}
