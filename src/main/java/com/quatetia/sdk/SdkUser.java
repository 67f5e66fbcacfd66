/*
 * Holds a logged-in user's data parsed from a JSONObject and writes it back out as a JSON string
 * with the same six keys; thirdType and loginMethod have no setters, so only the constructor sets
 * them.
 */
package com.quatetia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUser {
  private String accountId;
  private String token;
  private String email;
  private int isRegister;
  private String thirdType;
  private int loginMethod;

  /**
   * Missing keys give "" for the string fields and 0 for isRegister and loginMethod, which are the
   * fallback values of optString and optInt.
   */
  public SdkUser(JSONObject jsonObject) {
    accountId = jsonObject.optString("accountId");
    token = jsonObject.optString("token");
    email = jsonObject.optString("email");
    isRegister = jsonObject.optInt("isRegister");
    thirdType = jsonObject.optString("thirdType");
    loginMethod = jsonObject.optInt("loginMethod");
  }

  public String getAccountId(){
    return accountId;
  }


  public String getEmail(){
    return email;
  }

  public int getIsRegister(){
    return isRegister;
  }

  public int getLoginMethod(){
    return loginMethod;
  }

  public String getThirdType(){
    return thirdType;
  }

  public String getToken(){
    return token;
  }

  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setIsRegister(int isRegister) {
    this.isRegister = isRegister;
  }

  public void setToken(String token) {
    this.token = token;
  }

  /**
   * Builds a fresh object on each call; null string fields are left out because put with null
   * removes the key, and a JSONException is only printed, returning what was added before it.
   */
  public String toJSONString() {
    JSONObject jsonObject = new JSONObject();
    try{
      jsonObject.put("accountId", accountId);
      jsonObject.put("token", token);
      jsonObject.put("email", email);
      jsonObject.put("isRegister", isRegister);
      jsonObject.put("thirdType", thirdType);
      jsonObject.put("loginMethod", loginMethod);
    }catch (JSONException e){
      e.printStackTrace();
    }
    return jsonObject.toString();
  }
}
