/*
 * Check flag values: 0 unchecked, 1 checked.
 */
package cn.fenvefen.xsqlite.cv;

public class CVCheck {
    //check状态
    public static final int STATUS_UNCHECK = 0; // 0未check
    public static final int STATUS_CHECKED = 1; // 1已check
}
