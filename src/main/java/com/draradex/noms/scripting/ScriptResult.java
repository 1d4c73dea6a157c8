package com.draradex.noms.scripting;

public class ScriptResult {

  private String timeTook;

  /**
   * Every accessor returns a fixed value; only timeTook is stored.
   */
  public String getValue() {
    return null;
  }

  public boolean isSuccess() {
    return false;
  }

  public String getMessage() {
    return "";
  }

  @Override
  public String toString() {
    return "NULL";
  }

  public String getTimeTook() {
    return timeTook;
  }

  public void setTimeTook(String timeTook) {
    this.timeTook = timeTook;
  }

}
