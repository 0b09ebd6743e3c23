/*
 * Field names and integer codes for user-account messages: an action code selects the request and
 * a status code reports its outcome. The class holds only constants.
 */
package net.renretix.olddatatrans;

public class CVDUserWeb {
	/**
	 * "action" carries one of the Value_Action codes, and "status" carries one of the Value_Status
	 * codes.
	 */
	public static final String Tag_Action = "action";
	public static final String Tag_Status = "status";

	public static final String Tag_WebId = "user_id";
	public static final String Tag_Name = "name";
	public static final String Tag_Email = "email";
	public static final String Tag_Intro = "intro";

	public static final String Tag_DevOs = "dev_os";
	public static final String Tag_DevId = "dev_id";
	public static final String Tag_DevName = "dev_name";
	public static final String Tag_Token ="token";

	public static final String Tag_Password = "pw";
	public static final String Tag_PasswordOld = "pw_old";
	public static final String Tag_PasswordNew = "pw_new";

	public static final int Value_Action_GetInfo = 1;
	public static final int Value_Action_ModifyInfo = 2;

	/**
	 * 1 means success; each other value from 2 to 9 names a distinct outcome, and 7 and 8 match
	 * the token codes in CVDSync.
	 */
	public static final int Value_Status_Sucess = 1;
	public static final int Value_Status_UnknownFailure = 2;
	public static final int Value_Status_EmailOccupied = 3;
	public static final int Value_Status_NameOccupied = 4;
	public static final int Value_Status_WrongPw = 5;
	public static final int Value_Status_WrongAccount = 6;

	public static final int Value_Status_TokenExpired = 7;
	public static final int Value_Status_TokenAccountDiscord = 8;
	public static final int Value_Status_ChangPw_WrongPw = 9;
}
