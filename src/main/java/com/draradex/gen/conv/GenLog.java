/*
 * Routes log text either to a Play logger or, once newlogger is set, to that logback logger while
 * also keeping info lines and debug or error lines in two static lists. The lists are shared by
 * all callers and only grow.
 */
package com.draradex.gen.conv;

import java.io.IOException;
import java.util.ArrayList;

import play.Logger;

public class GenLog {

  private final static Logger.ALogger logger = Logger.of(GenLog.class);
  public static ch.qos.logback.classic.Logger newlogger = null;

  public static String DEBUG = "debug";
  public static String INFO = "info";
  public static String ERROR = "error";
  private static final ArrayList<String> genInfoLog = new ArrayList<String>();
  private static final ArrayList<String> genDebugLog = new ArrayList<String>();

  public static final String UPFATE_TIME_DATE = "16/04/2015 - 10:00";

  /**
   * To set the String Fixed length with adding spaces
   */
  public static String fixedLengthString(String string, int length) {
    // Pads on the left to the given width, e.g. ("run", 6) gives "   run"; a longer string is
    // returned whole.
    return String.format("%1$" + length + "s", string);
  }

  public static void myLog(String mlvl, String logStr) throws IOException {

    // Without newlogger every level goes to the Play logger at debug level and nothing is stored
    // in the lists.
    if (newlogger == null) {
      logger.debug(logStr);
    } else {
      // A level other than the three constants logs nothing. Error text is kept in the debug list,
      // as there is no separate error list.
      if (mlvl.equals(INFO)) {
        newlogger.info(logStr);
        add2InfoLog(logStr);
      }
      if (mlvl.equals(DEBUG)) {
        newlogger.debug(logStr);
        add2DebugLog(logStr);
      }
      if (mlvl.equals(ERROR)) {
        newlogger.error(logStr);
        add2DebugLog(logStr);
      }

    }

  }

  public static void add2InfoLog(String strLog) {
    synchronized (genInfoLog) {
      genInfoLog.add(strLog);
    }
  }

  public static void add2DebugLog(String strLog) {
    synchronized (genDebugLog) {
      genDebugLog.add(strLog);
    }
  }

  /**
   * Adds are synchronized on the list itself, and both getters return the live shared lists, not
   * copies.
   */
  public static ArrayList<String> getGenInfoLog() {
    return genInfoLog;
  }

  public static ArrayList<String> getGenDebugLog() {
    return genDebugLog;
  }

}
