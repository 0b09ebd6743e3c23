package cn.fenvefen.xsqlite.cv;

public class CVTeam {
    //团队类型
    public static final int TEAM_TYPE_PRIVATE = 1;
    public static final int TEAM_TYPE_PUBLIC = 11;

    //成员角色
    public static final int TEAM_USER_ROLE_ADMIN = 0x1E00;
    /**
     * 0x1E00 & 0x38 is 0, so the two role values share no bits.
     */
    public static final int TEAM_USER_ROLE_PARTICIPATE = 0x38;

    //团队状态
    public static final int TEAM_STATUS_WILL_DEL = -1;//将要删除
    public static final int TEAM_STATUS_NORMAL = 0;//正常
    public static final int TEAM_STATUS_NOT_PAY = 1;//未付费
    public static final int TEAM_STATUS_NEAR_EXPIRE = 2;//即将到期
    public static final int TEAM_STATUS_EXPIRED = 3;//过期

    //用户加入状态
    public static final int TEAM_USER_JOIN_STATUS_IN = 0;//已加入  或 邀请状态
    /**
     * Each join status covers two cases, so 0 alone cannot tell joined from invited.
     */
    public static final int TEAM_USER_JOIN_STATUS_QUIT = 1; //退出 或 拒绝邀请
}
