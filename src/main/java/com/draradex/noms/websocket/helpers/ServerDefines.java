/*
 * Collects the string constants of the client protocol. CMD_ values name request methods, STATUS_
 * values are the strings that ClientRequest.isPing and isSucess compare against, and
 * HEADER_CLIENT_TOKEN names the HTTP header that carries a client token.
 */
package com.draradex.noms.websocket.helpers;

public class ServerDefines {

	/**
	 * The values are matched as exact strings, so changing one changes what both sides must send.
	 */
	public final static String CMD_WELCOME = "welcome";
	public final static String CMD_AUTH = "auth";
	public final static String CMD_DISCONNECT = "disconnect";
	public final static String CMD_ERRORMSG = "error";
	public final static String CMD_UPDATE = "update";

	public final static String CMD_GETLOCALFILE = "getlocalfile";
	public final static String CMD_GETLOCALFOLDER = "getlocalfolder";
	public final static String CMD_CHECKLOCALFILE = "checklocalfile";
	public final static String CMD_CHECKLOCALFOLDER = "checklocalfolder";
	public final static String CMD_ARCHIVEFILE = "archivefile";
	public final static String CMD_SAVESETTINGS = "savesettings";
	public final static String CMD_CHECKUPDATE = "checkupdate";
	public final static String CMD_PRINTERSLIST = "printerslist";
	public final static String CMD_PRINTFILE = "printfile";
	public final static String CMD_SENDMAIL = "sendmail";

	public final static String CMD_BROWSEDIR = "browsedir";
	public final static String CMD_LAUNCHFILE = "launchfile";
	public final static String CMD_RUNMACRO = "runmacro";
	
	public final static String CMD_FORCEDISCONNECT = "forcedisconnect";
	public final static String CMD_AUTOLOGIN = "autologin";
	public final static String CMD_WIZARDOPEN = "wizardopen";
	
	public final static String HEADER_CLIENT_TOKEN = "X-CLIENT-TOKEN";

	/**
	 * Status comparisons are exact and case-sensitive.
	 */
	public final static String STATUS_FAILED = "failed";
	public final static String STATUS_SUCCESS = "success";
	public final static String STATUS_PING = "ping";
}
