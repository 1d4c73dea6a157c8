/*
 * Holds the fixed texts GenFileHelper returns when an error file is missing or empty.
 */
package com.draradex.gen.conv;

public class ErrorMessages {

  public static final String EmptyErrFile = "Empty Error file!";
  public static final String FileDeosNotExist = "Error File Does Not Exist";

}
