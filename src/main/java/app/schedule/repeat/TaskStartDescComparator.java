/*
 * Orders task rows by start_at descending, so later rows come first. Within one day as isSameDay
 * reckons it, all-day rows (is_all_day 1) still go before timed rows, and pairs that reach the
 * all-day or equal-start branches are ordered by rank ascending, not reversed. Rows on different
 * days follow start_at alone. A missing or unparsable start_at, rank or is_all_day makes the pair
 * compare as equal.
 */
package app.schedule.repeat;

import java.util.Comparator;
import java.util.Map;

public class TaskStartDescComparator implements Comparator<Map<String, String>> {

    /// <返回值>
    /// 结果小于0， x在y前,  1 倒序, -1 正序
    /// 结果等于0， x、y位置不变
    /// 结果大于0， y在x前, -1 倒序, 1 正序
    /// 时间降序
    /// <返回值>
    @Override
    public int compare(Map<String, String> x, Map<String, String> y) {
        try {
            long ts1 = Long.parseLong(x.get("start_at"));
            int r1 = Integer.parseInt(x.get("rank"));
            int ad1 = Integer.parseInt(x.get("is_all_day"));

            long ts2 = Long.parseLong(y.get("start_at"));
            int r2 = Integer.parseInt(y.get("rank"));
            int ad2 = Integer.parseInt(y.get("is_all_day"));

            // x starts later, so it goes first unless the all-day rule applies on the same day.
            // For example, a timed x at 5000 against an all-day y at 4000 on one day returns 1,
            // placing y first.
            if (ts1 > ts2) {
                // 同一天, 都不是全天事件, 时间戳较大较靠前
                if (isSameDay(ts1, ts2)) {
                    if (ad1 == 1 || ad2 == 1) {
                        if (ad1 == ad2) {
                            if (r1 < r2) {
                                return -1;
                            } else if (r1 == r2) {
                                return 0;
                            } else {
                                return 1;
                            }
                        } else if (ad1 == 1 && ad2 != 1) {
                            return -1;
                        }
                        return 1;
                    } else {
                        return -1;
                    }
                }
                return -1;
            } else if (ts1 == ts2){
                if (ad1 == 1 || ad2 == 1) {
                    if (ad1 == ad2) {
                        if (r1 < r2) {
                            return -1;
                        } else if (r1 == r2) {
                            return 0;
                        } else {
                            return 1;
                        }
                    } else if (ad1 == 1 && ad2 != 1) {
                        return -1;
                    }
                    return 1;
                } else {
                    // 同一天, 都不是全天事件, 时间戳相等, 则比较权重
                    if (r1 < r2) {
                        return -1;
                    } else if (r1 == r2) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            } else {    // ts1 < ts2
                // x starts earlier, so it goes after y unless the all-day rule orders them on the
                // same day.
                if (isSameDay(ts1, ts2)) {  // 同一天
                    if (ad1 == 1 || ad2 == 1) {
                        if (ad1 == ad2) {
                            if (r1 < r2) {
                                return -1;
                            } else if (r1 == r2) {
                                return 0;
                            } else {
                                return 1;
                            }
                        } else if (ad1 == 1 && ad2 != 1) {
                            return -1;
                        }
                        return 1;
                    } else {
                        // 同一天, 都不是全天事件, 较早的时间任务靠后
                        return 1;
                    }
                }
                // 不是同一天
                return 1;
            }
        }
        catch (Exception ignored) {}
        return 0;
    }

    /**
     * Same day test as the ascending comparator: add 28800 to both values, then integer-divide by
     * 86400 and compare.
     */
    private boolean isSameDay(long time1, long time2) {
        return (time1 + 28800) / 86400 == (time2 + 28800) / 86400;
    }
}
