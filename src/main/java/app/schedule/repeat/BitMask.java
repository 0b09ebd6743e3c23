package app.schedule.repeat;

public class BitMask {
    /**
     * The three masks cover bits 9-12, 6-8 and 3-5. They do not overlap, and all lie inside the 13
     * bits kept by lowBits.
     */
    public static final int ROLE_MASK = Integer.parseInt("1111000000000", 2);
    public static final int PRIORITY_MASK = Integer.parseInt("111000000", 2);
    public static final int STATUS_MASK = Integer.parseInt("111000", 2);

    public static int lowBits(int value) {
        // low 13 bits
        return value % 8192;
    }

    /**
     * @param value the bits has accepted.
     * @param mask  the masking of the bits.
     * @return 返回已除去偏移量的标志位
     */
    public static int extractBits(int value, int mask) {
        int bits = (value & mask);
        // A mask of 0 always exits here, so the log below never sees 0.
        if (bits != 0) {
            // mask & -mask keeps only the lowest set bit, and its base-2 log is the shift. E.g.
            // value 320 with PRIORITY_MASK (448): 320 & 448 = 320, lowest bit 64, shift 6, result
            // 5.
            return (bits >> (int) (Math.log10(mask & -mask) / Math.log10(2)));
        }
        return 0;
    }

    /**
     * @param value the bits has accepted.
     * @param mask  the masking of the bits.
     * @return 是否包含 flag bits
     */
    public static boolean hasFlag(int value, int mask, int flag) {
        // flag is given in shifted-down units, e.g. flag 4 with PRIORITY_MASK tests bit 8 of
        // value.
        int flags = extractBits(value, mask);
        return containsAll(flags, flag);
    }

    /**
     * 该方法判断位枚举任务标志是否包含了期望的值，目的是为了取得枚举的值
     * 期望的值可能是单个也可以是联合值（若干个联合到一起的标志值）
     * 如果 flags 中含有 flag的标识位，就算做通过了检查
     *
     * @param flags：传入的某些特征值，被认为是真
     * @param flag： 期望被检测的值。可能包含多个特征位
     * @return 如果期望被检测的值都符合要求返回 true, 否则返回 false
     */
    public static boolean containsAll(int flags, int flag) {
        // A flag of 0 always passes.
        return (flags & flag) == flag;
    }
}
