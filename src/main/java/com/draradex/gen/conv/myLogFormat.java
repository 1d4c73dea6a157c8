/*
 * Formats each java.util.logging record as one line: the time as [hh:mm:ss.SSS], the source method
 * name padded to 20 characters by GenLog.fixedLengthString, then the message.
 */
package com.draradex.gen.conv;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class myLogFormat extends Formatter {

  @Override
  public String format(LogRecord record) {
    Date date = new Date(record.getMillis());
    // hh is the 12-hour clock, and no AM/PM marker is added.
    SimpleDateFormat dt1 = new SimpleDateFormat("[hh:mm:ss.SSS]");
    StringBuffer sb = new StringBuffer();
    sb.append(dt1.format(date));
    sb.append(" - ");
    sb.append(GenLog.fixedLengthString(record.getSourceMethodName(), 20));
    sb.append(" - ");
    // getMessage returns the unformatted message, so any {0} parameters are not substituted.
    sb.append(record.getMessage());
    sb.append("\n"); // add a new line
    return sb.toString();
  }

}
