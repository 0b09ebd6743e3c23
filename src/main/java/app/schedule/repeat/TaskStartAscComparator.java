/*
 * Orders task rows by start_at ascending, grouped by day. When two rows fall on the same day as
 * isSameDay reckons it, an all-day row (is_all_day 1) goes before a timed row, and two all-day
 * rows are ordered by rank ascending. Timed rows keep start order, with rank breaking exact ties.
 * Rows on different days follow start_at alone.
 */
package app.schedule.repeat;

import java.util.Comparator;
import java.util.Map;

public class TaskStartAscComparator implements Comparator<Map<String, String>> {
    /// <返回值>
    /// * 结果小于0， x在y前,  1 倒序, -1 正序
    /// * 结果等于0， x、y位置不变
    /// * 结果大于0， y在x前, -1 倒序, 1 正序
    /// 时间升序
    /// <返回值>
    @Override
    public int compare(Map<String, String> x, Map<String, String> y) {
        // A null or non-numeric start_at, rank or is_all_day throws inside the try, lands in the
        // catch and makes the method return 0.
        try {
            long ts1 = Long.parseLong(x.get("start_at"));
            int r1 = Integer.parseInt(x.get("rank"));
            int ad1 = Integer.parseInt(x.get("is_all_day"));

            long ts2 = Long.parseLong(y.get("start_at"));
            int r2 = Integer.parseInt(y.get("rank"));
            int ad2 = Integer.parseInt(y.get("is_all_day"));

            if (ts1 > ts2) {
                if (isSameDay(ts1, ts2)) {
                    // Same day but x starts later. For example, an all-day x at 5000 against a
                    // timed y at 4000 on that day returns -1, so the all-day row comes first
                    // despite its later start.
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
                        // 同一天, 都不是全天事件, 较晚的时间任务靠后
                        return 1;
                    }
                }
                // 不是同一天
                return 1;
            } else if (ts1 == ts2) {
                // Equal starts go straight to the all-day and rank rules; no isSameDay check is
                // needed, since identical timestamps share a day.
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
                        // 同一天, 都不是全天事件, 较早的时间任务靠前
                        return -1;
                    }
                }
                // 不是同一天
                return -1;
            }
        }
        catch (Exception ignored) {}
        return 0;
    }

    // 判断是否是同一天
    private boolean isSameDay(long time1, long time2) {
        // Adds 28800 to each value and integer-divides by 86400, so two values share a day when
        // they land in the same block. For example, 0 and 57599 both give 0, but 57600 gives 1.
        return (time1 + 28800) / 86400 == (time2 + 28800) / 86400;
    }
}
