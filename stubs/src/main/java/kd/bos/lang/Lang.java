// Stand-in for the host platform's Lang, written from this project's calls: the language of the current
// user, here always zh_CN.
package kd.bos.lang;

public enum Lang {
    zh_CN,
    zh_TW;

    public static Lang get() {
        return zh_CN;
    }
}
