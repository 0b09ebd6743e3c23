package app.schedule.repeat.mask;

import app.schedule.repeat.BitMask;

/**
 * BitMask's role codes, plus NOROLE for a row whose role is missing or unreadable: its low bits
 * match neither ROLE_MASK nor STATUS_MASK.
 */
public class RoleMask extends BitMask {
    public static final int NOROLE = 0;
}
