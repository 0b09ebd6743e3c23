/*
 * Shared codes for the record log. They cover privacy levels spaced by tens from all to private,
 * and edit modes 1 to 3. They also cover result codes from an upload sync, including the conflict
 * cases.
 */
package cn.fenvefen.xsqlite.cv;

public class CVRecord {
    //同步权限常量
    public static final int PRIVACY_SYNC_ALL = 0;//所有人可见
    public static final int PRIVACY_SYNC_PARTICIPATE = 10;//所有参与人可见
    public static final int PRIVACY_SYNC_ADMIN = 20;//管理员可见
    public static final int PRIVACY_SYNC_PRIVATE = 30;//私人

    //同步日志中的编辑动作
    public static final int EDIT_MODE_NEW = 1;
    public static final int EDIT_MODE_MODIFY = 2;
    public static final int EDIT_MODE_DELETE = 3;

   //Sync返回结果

   public static final int UPSYNC_REUSLT_NORMAL = 0;//更新成功


    //更新同步/冲突标志
    public static final int UPSYNC_REUSLT_SERVER_TIME_NEWER = 1;
    public static final int UPSYNC_REUSLT_SERVER_ENTROPY_NEWER = 2;
    public static final int UPSYNC_REUSLT_DEL_A_DELETED = 3;
    public static final int UPSYNC_REUSLT_QUIT_THE_TEAM = 9;

    public static final int UPSYNC_REUSLT_DEL_NONEXIST = 12;
    public static final int UPSYNC_REUSLT_LOCAL_ENTROPY_NEWER = 11;
    public static final int UPSYNC_REUSLT_EDIT_NONEXIST = 13;

    public static final int UPSYNC_REUSLT_HASH_CONFLICT = 21;


}
