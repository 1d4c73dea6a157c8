/*
 * Holds the two connection status strings, online and offline.
 */
package com.draradex.noms.websocket.helpers;

public class ClientStatus {
	
	public final static String ONLINE = "online";
	public final static String OFFLINE = "offline";
	
}
