/*
 * Project status codes: 0 active, 1 archived.
 */
package cn.fenvefen.xsqlite.cv;

public class CVProject {
    //项目状态
    public static final int PROJECT_STATUS_ACTIVE = 0;
    public static final int PROJECT_STATUS_ARCHIVE = 1;
}
