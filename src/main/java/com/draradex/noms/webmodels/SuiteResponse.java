package com.draradex.noms.webmodels;

import com.fasterxml.jackson.databind.JsonNode;

import play.libs.Json;

/**
 * The JSON reply of the suite: title, msg, status and data. Subclasses add their own public
 * fields, which toJson includes.
 */
public class SuiteResponse<T> {

  private String title;
  private String msg;
  private SuiteResponseStatus status = SuiteResponseStatus.SUCCESS;
  private T data;

  public SuiteResponse() {
  }

  public SuiteResponse(String title, String msg) {
    this.title = title;
    this.msg = msg;
  }

  public JsonNode toJson() {
    return Json.toJson(this);
  }

  @Override
  public String toString() {
    return Json.stringify(toJson());
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getMsg() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public SuiteResponseStatus getStatus() {
    return status;
  }

  public void setStatus(SuiteResponseStatus status) {
    this.status = status;
  }

  public T getData() {
    return data;
  }

  public void setData(T data) {
    this.data = data;
  }
}
