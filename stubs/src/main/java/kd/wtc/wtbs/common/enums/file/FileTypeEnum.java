// Stand-in for the sibling module's FileTypeEnum, written from this project's calls: the types of file. A
// schedule kind of type ATTFILE belongs to every file; ALLFILE is a full attendance file, VCFILE a
// vacation-only file.
package kd.wtc.wtbs.common.enums.file;

public enum FileTypeEnum {
    ATTFILE("0"),
    ALLFILE("1"),
    VCFILE("2");

    private final String fileType;

    FileTypeEnum(String fileType) {
        this.fileType = fileType;
    }

    public String getFileType() {
        return fileType;
    }
}
