/*
 * Codes for attached content: 1 review, 2 remark.
 */
package cn.fenvefen.xsqlite.cv;

public class CVAttachContent {

    //备注类型
    public static final int CONTENT_TYPE_REVIEW = 1;//点评
    public static final int CONTENT_TYPE_REMARK = 2;//备注
}
