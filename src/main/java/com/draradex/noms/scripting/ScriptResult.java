/*
 * Carries the outcome of one script run: the returned value, a success flag, an error message and
 * the elapsed time as text.
 */
package com.draradex.noms.scripting;

public class ScriptResult {

  private String value;
  private boolean success;
  /**
   * Starts empty, so a successful run reports an empty message rather than null.
   */
  private String message = "";
  private String timeTook;

  /**
   * The value the script returned, as text; null when it failed or returned nothing.
   */
  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  @Override
  public String toString() {
    // A success with no value prints the text null, and a failure prints ERROR: followed by the
    // message.
    return success ? String.valueOf(value) : "ERROR: " + message;
  }

  public String getTimeTook() {
    return timeTook;
  }

  public void setTimeTook(String timeTook) {
    this.timeTook = timeTook;
  }

}
