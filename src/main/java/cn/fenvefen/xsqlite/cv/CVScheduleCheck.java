/*
 * Score values for a schedule check and their mapping to letter ranks.
 */
package cn.fenvefen.xsqlite.cv;

public class CVScheduleCheck {
    /**
     * 评分
     */
    public static final int Score_None = -1;
    public static final int Score_A = 100;
    public static final int Score_B = 80;
    public static final int Score_C = 60;
    public static final int Score_D = 30;

    /**
     * Maps only the exact values 100, 80, 60 and 30 to A through D; any other score, such as
     * Score_None or 90, returns defaultScore unchanged.
     */
    public static final String getScoreRank(int score, String defaultScore){
        switch (score){
            case Score_A:
                return "A";
            case Score_B:
                return "B";
            case Score_C:
                return "C";
            case Score_D:
                return "D";
            default:
                return defaultScore;
        }
    }
}
