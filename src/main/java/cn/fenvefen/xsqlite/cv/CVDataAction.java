/*
 * Names local broadcast actions and the extra keys for table id and edit mode; XMRecord sends the
 * record-changed action with both keys.
 */
package cn.fenvefen.xsqlite.cv;

public class CVDataAction {
    //广播事件
    public static final String Action_TeamDataChanged = "net.renretix.fdtodolist.action_teamdatachanged";
    public static final String Action_OperateRecordChanged = "net.renretix.fdtodolist.action_operaterecordchanged";

    public static final String ExtraDataKey_EditMode = "editmode";
    public static final String ExtraDataKey_TableId = "tableid";
}
