/*
 * Shares one Play logger, named after this class, used by the websocket actor and registration
 * code.
 */
package com.draradex.noms.websocket;

import play.Logger;

public class ClientLogger {
  public static final Logger.ALogger logger = Logger.of(ClientLogger.class);
}
