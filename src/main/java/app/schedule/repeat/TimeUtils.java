/*
 * Converts millisecond timestamps to ticks by multiplying by 100000; for example, 2 ms gives
 * 200000.
 */
package app.schedule.repeat;

public class TimeUtils {
    public static long currentTicks() {
        return toTicks(System.currentTimeMillis());
    }

    public static long toTicks(long jsTimestamp) {
        return jsTimestamp * 100000;
    }

    public static long removeOffset(long ticks) {
        return ticks - 360000000000L;
    }

    /**
     *  函数用于规范时间戳, 过去日期使用当前时间
     *  外部必须保证传入正确精度的时间戳
     *
     * @return 当前时间(ticks)
     */
    public static long normalizeTicks(long ticks) {
        // A value later than now gets 300000000 added; a value at or before now is replaced by the
        // current ticks.
        if (ticks > System.currentTimeMillis() * 100000) {
            return ticks + 300000000L;
        }
        return TimeUtils.currentTicks();
    }
}
