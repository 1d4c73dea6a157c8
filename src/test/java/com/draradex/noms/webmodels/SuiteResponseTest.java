package com.draradex.noms.webmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draradex.noms.app.auth.GlobalController;
import com.draradex.noms.webmodels.swagger.TokenUserResponse;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.Test;

import play.libs.Json;
import play.mvc.Result;
import play.test.Helpers;

public class SuiteResponseTest {

  @Test
  public void jsonReplyCarriesTitleMessageStatusAndData() {
    Result ok = GlobalController.response(Helpers.fakeRequest().build(), "Report", "Saved", Map.of("id", 7), SuiteErrorType.NOERROR);
    JsonNode json = Json.parse(Helpers.contentAsString(ok));
    assertEquals(200, ok.status());
    assertEquals("Report", json.get("title").asText());
    assertEquals("Saved", json.get("msg").asText());
    assertEquals("success", json.get("status").asText());
    assertEquals(7, json.get("data").get("id").asInt());

    Result bad = GlobalController.response(Helpers.fakeRequest().build(), "Report", "Name missing", Map.of("id", 7), SuiteErrorType.INPUT);
    json = Json.parse(Helpers.contentAsString(bad));
    assertEquals(400, bad.status());
    assertEquals("error", json.get("status").asText());
    assertEquals("Name missing", json.get("msg").asText());
    assertTrue(json.get("data").isNull());
  }

  @Test
  public void subclassFieldsAreInTheJson() {
    TokenUserResponse response = new TokenUserResponse();
    response.setTitle("login");
    response.token = "abc";
    JsonNode json = response.toJson();
    assertEquals("abc", json.get("token").asText());
    assertEquals("login", json.get("title").asText());
  }
}
