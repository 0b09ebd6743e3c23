/*
 * Constants for tasks: marker ids for no position or no project, status filter values, attached
 * content types and priority ranks 0 to 4.
 */
package cn.fenvefen.xsqlite.cv;

public class CVTask {

    public final static String  TASK_POSITION_NONE_ID = "";//无点位
    public final static String  TASK_PROJECT_NONE_ID = "";//无项目

    //状态status: -1全部;0:未完成;1:已完成
    public final static int Task_Status_Unfinished = 0;
    public final static int Task_Status_Finished = 1;
    public final static int Task_Status_All = -1;

    //附加表单类型 1点评,2备注内容
    public final static int TASK_ATTACHED_CONTENT_REVIEW = 1;
    public final static int TASK_ATTACHED_CONTENT_REMARK = 2;

    //任务优先级
    public final static int TASK_RANK_0 = 0;
    public final static int TASK_RANK_1 = 1;
    public final static int TASK_RANK_2 = 2;
    public final static int TASK_RANK_3 = 3;
    public final static int TASK_RANK_4 = 4;
}
