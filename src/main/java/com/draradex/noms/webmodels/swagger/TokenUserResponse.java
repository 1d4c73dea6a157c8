/*
 * Suite response with a String payload type that also carries a token and the user.
 */
package com.draradex.noms.webmodels.swagger;

import com.draradex.noms.webmodels.SuiteResponse;

import models.users.User;

public class TokenUserResponse extends SuiteResponse<String> {
  public String token;
  public User user;
}
