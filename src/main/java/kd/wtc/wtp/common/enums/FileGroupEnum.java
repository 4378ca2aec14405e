package kd.wtc.wtp.common.enums;

/**
 * 档案分组: attendance files (ATT) and vacation files (VA), each with its file form, its file entity and
 * the app that owns them.
 */
public enum FileGroupEnum {

    /**
     * 考勤档案
     */
    ATT("wtp_attfile", "wtp_attfilebase", "wtam"),

    /**
     * 休假档案
     */
    VA("wtp_vafile", "wtp_vafilebase", "wtabm");

    private final String pageId;

    private final String filePageId;

    private final String appId;

    FileGroupEnum(String pageId, String filePageId, String appId) {
        this.pageId = pageId;
        this.filePageId = filePageId;
        this.appId = appId;
    }

    public String getPageId() {
        return pageId;
    }

    public String getFilePageId() {
        return filePageId;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The group whose form or file entity is the given entity number; any other entity belongs to the
     * attendance files.
     */
    public static FileGroupEnum of(String entityNumber) {
        // The constant is on the left of equals, so null is safe and falls through to ATT, like
        // any unknown number; of("wtp_vafilebase") gives VA.
        if (VA.pageId.equals(entityNumber) || VA.filePageId.equals(entityNumber)) {
            return VA;
        }
        return ATT;
    }
}
