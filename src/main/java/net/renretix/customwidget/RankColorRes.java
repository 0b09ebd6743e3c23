/*
 * Holds integer resource ids for four ranks, each with a base, a dark and a light entry.
 * MultiStateRlBt passes the dark and light ids to getColor.
 */
package net.renretix.customwidget;

public final class RankColorRes {
    public static final int lib_fd_r1 = 2131034236;
    public static final int lib_fd_r1_dark = 2131034237;
    public static final int lib_fd_r1_light = 2131034238;
    public static final int lib_fd_r2 = 2131034239;
    public static final int lib_fd_r2_dark = 2131034240;
    public static final int lib_fd_r2_light = 2131034241;
    public static final int lib_fd_r3 = 2131034242;
    public static final int lib_fd_r3_dark = 2131034243;
    public static final int lib_fd_r3_light = 2131034244;
    public static final int lib_fd_r4 = 2131034245;
    public static final int lib_fd_r4_dark = 2131034246;
    public static final int lib_fd_r4_light = 2131034247;
}
