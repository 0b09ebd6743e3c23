/*
 * Derives a small permission bit set from a privacy value and a role. Each role base is a run of
 * set bits that picks one group of privacy bits. getPermission masks that group and shifts it down
 * so its lowest bit lines up with PERMISSION_READ, and hasPermission then tests the result against
 * the PERMISSION_ flags.
 */
package cn.fenvefen.xsqlite.util;

public class Access {
	public static final int PERMISSION_NONE = 0;
	
	public static final int PERMISSION_READ = 1;
	public static final int PERMISSION_PARTICIPATE = 2;
	public static final int PERMISSION_EDIT = 4;
	public static final int PERMISSION_OPERATE = 8;
	
	public static final int PRIVACY_A_a_P_r_M_n_O_n_CloseP = 6720;
	
	public static final int PRIVACY_A_a_P_r_M_r_O_n_CloseP = 6728;
	
	public static final int PRIVACY_A_a_P_rp_M_rp_O_n_OpenP = 7896;
	
	public static final int PRIVACY_A_a_P_rp_M_rp_O_rp_OpenP = 7899;
	
	public static final int ROLE_FACTOR = 8192;
	
	public static final int ROLE_BASE_ADMIN = Integer.parseInt("1111000000000", 2);
	public static final int ROLE_BASE_MANAGER = Integer.parseInt("111000000000", 2);
	public static final int ROLE_BASE_PARTICIPANT = Integer.parseInt("111000000", 2);
	public static final int ROLE_BASE_MEMBER = Integer.parseInt("111000", 2);
	public static final int ROLE_BASE_OUTSIDER = Integer.parseInt("111", 2);
	
	/**
	 * Example: ROLE_BASE_MEMBER is 111000 (56) and its lowest set bit is 8, so shift is 3. A
	 * privacy with 011000 in those bits gives 24 >> 3 = 3, which is READ plus PARTICIPATE. If the
	 * two share no bits, the result is PERMISSION_NONE.
	 */
	public static int getPermission(int privacy, int role){
		int permission = PERMISSION_NONE;
		int temp_permission = privacy & role;
		if(temp_permission!=0){
			// shift by the position of the lowest set bit of the role
			int shift = (int) (Math.log10((-role) & role)/Math.log10(2));
			permission = temp_permission >> shift; 
		}
		return permission;
	}
	
	/**
	 * True only when every bit of targetPermission is set, so a combined target such as READ|EDIT
	 * needs both bits. A target of 0 is always true.
	 */
	public static boolean hasPermission(int permissionResult, int targetPermission){
				return (permissionResult&targetPermission)==targetPermission;
	}
	
	public static boolean hasPermission(int privacy, int role, int targetPermission){
				int permissionResult = getPermission(privacy, role);
				return hasPermission(permissionResult, targetPermission);
	}
	
	/**
	 * Keeps only the part below ROLE_FACTOR (2^13); for example 2*8192+56 gives 56.
	 */
	public static int getBaseRole(int role){
		return role %ROLE_FACTOR;
	}


}
