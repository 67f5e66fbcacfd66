/*
 * Holds the fields of one purchase request as strings and converts them to and from a JSONObject.
 * A caller either builds one with the four-argument constructor and fills the rest through
 * setters, or rebuilds one from JSON with the second constructor. toJSON writes each field under a
 * key equal to its field name, which is the key the JSON constructor reads back. The round trip is
 * not exact: put with a null value leaves the key out, and optString returns "" for a missing key,
 * so a null field comes back as "".
 */
package com.quatetia.sdk;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentParam {
  private String productId;
  private String extra;
  private String amount;
  private String currencyCode;
  private String orderId;
  private String accountId;
  private String serverId;
  private String serverName;
  private String roleId;
  private String roleName;
  private String transactionId;
  private String token;
  private String purchaseId;
  private String payload;
  /**
   * Starts as the string "false" for objects made with the four-argument constructor; the JSON
   * constructor overwrites it, so JSON without an isPending key yields "" rather than "false".
   */
  private String isPending = "false";

  private String originalCurrencyCode;
  private String originalAmount;


  /**
   * Sets only the four purchase fields; every other field stays null until its setter runs, except
   * isPending, which keeps "false".
   */
  public PaymentParam(String productId, String amount, String currencyCode, String extra) {
    this.productId = productId;
    this.amount = amount;
    this.currencyCode = currencyCode;
    this.extra = extra;
  }

  public String getAccountId() {
    return accountId;
  }

  public String getAmount() {
    return amount;
  }

  public String getCurrencyCode() {
    return currencyCode;
  }

  public String getExtra() {
    return extra;
  }

  public String getIsPending() {
    return isPending;
  }

  public String getOrderId() {
    return orderId;
  }

  public String getOriginalAmount() {
    // Turns both null and "" into "", so callers never get null here, unlike the plain getters,
    // which return null for unset fields.
    if(TextUtils.isEmpty(originalAmount)){
      return "";
    }
    return originalAmount;
  }

  public String getOriginalCurrencyCode() {
    // Same null-to-empty rule as getOriginalAmount.
    if(TextUtils.isEmpty(originalCurrencyCode)){
      return "";
    }
    return originalCurrencyCode;
  }

  public String getPayload() {
    return payload;
  }

  public String getProductId() {
    return productId;
  }

  public String getPurchaseId() {
    return purchaseId;
  }

  public String getRoleId() {
    return roleId;
  }

  public String getRoleName() {
    return roleName;
  }

  public String getServerId() {
    return serverId;
  }

  public String getServerName() {
    return serverName;
  }

  public String getToken() {
    return token;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }

  public void setAmount(String amount) {
    this.amount = amount;
  }

  public void setCurrencyCode(String currencyCode) {
    this.currencyCode = currencyCode;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }

  public void setIsPending(String isPending) {
    this.isPending = isPending;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  public void setOriginalAmount(String originalAmount) {
    this.originalAmount = originalAmount;
  }

  public void setOriginalCurrencyCode(String originalCurrencyCode) {
    this.originalCurrencyCode = originalCurrencyCode;
  }

  public void setPayload(String payload) {
    this.payload = payload;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  public void setPurchaseId(String purchaseId) {
    this.purchaseId = purchaseId;
  }

  public void setRoleId(String roleId) {
    this.roleId = roleId;
  }

  public void setRoleName(String roleName) {
    this.roleName = roleName;
  }

  public void setServerId(String serverId) {
    this.serverId = serverId;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  /**
   * Null fields drop out of the result, so an object from the four-argument constructor with no
   * setters called yields at most five keys: isPending plus whichever constructor values are
   * non-null.
   */
  public JSONObject toJSON(){
    JSONObject object = new JSONObject();
    try {
      object.put("productId", productId);
      object.put("extra", extra);
      object.put("amount", amount);
      object.put("currencyCode", currencyCode);
      object.put("orderId", orderId);
      object.put("accountId", accountId);
      object.put("serverId", serverId);
      object.put("serverName", serverName);
      object.put("roleId", roleId);
      object.put("roleName", roleName);
      object.put("transactionId", transactionId);
      object.put("token", token);
      object.put("purchaseId", purchaseId);
      object.put("payload", payload);
      object.put("isPending", isPending);
      object.put("originalCurrencyCode", originalCurrencyCode);
      object.put("originalAmount", originalAmount);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return object;
  };

  /**
   * optString never returns null for a missing key, so absent keys become "" here, including
   * isPending, whose "false" default is overwritten.
   */
  public PaymentParam(JSONObject jsonObject){
    productId = jsonObject.optString("productId");
    extra = jsonObject.optString("extra");
    amount = jsonObject.optString("amount");
    currencyCode = jsonObject.optString("currencyCode");
    originalAmount = jsonObject.optString("originalAmount");
    originalCurrencyCode = jsonObject.optString("originalCurrencyCode");
    orderId = jsonObject.optString("orderId");
    accountId = jsonObject.optString("accountId");
    serverId = jsonObject.optString("serverId");
    serverName = jsonObject.optString("serverName");
    roleId = jsonObject.optString("roleId");
    roleName = jsonObject.optString("roleName");
    transactionId = jsonObject.optString("transactionId");
    token = jsonObject.optString("token");
    purchaseId = jsonObject.optString("purchaseId");
    payload = jsonObject.optString("payload");
    isPending = jsonObject.optString("isPending");
  }
}
