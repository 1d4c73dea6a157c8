/*
 * Tracks when a connection last pinged: the constructor and updatePing store the current time, and
 * isPingTimeout reports more than 120 seconds since then.
 */
package com.draradex.noms.websocket;

import java.sql.Timestamp;
import java.util.Date;

public class UserPing {

  private Timestamp lastping;

  public UserPing() {
    this.updatePing();
  }

  private Timestamp getLastping() {
    return lastping;
  }

  public void setLastping(Timestamp lastping) {
    this.lastping = lastping;
  }
  
  public void updatePing() {
    java.util.Date date = new java.util.Date();
    Timestamp timestamp = new java.sql.Timestamp(date.getTime());
    this.setLastping(timestamp);
  }
  
  public int  lastPingBeforeSec() {
    java.util.Date date = new java.util.Date();
    Timestamp timestamp = new java.sql.Timestamp(date.getTime());
    
    if (this.getLastping() != null) {
      long diff = timestamp.getTime()-this.getLastping().getTime();
      // The cast binds before the division, so the millisecond difference becomes an int and then
      // whole seconds rounded down, e.g. 125400 ms gives 125.
      return (int) diff/1000;
    }
    
    return 0;
  }
  
  public boolean isPingTimeout() {
    // Strictly greater than: exactly 120 seconds is not yet a timeout.
    return (lastPingBeforeSec() > 120);
  }
}
