/*
 * Lists the request kinds that the platform network layer can issue, one constant per server call,
 * including product lists, login and order checks, billing, avatar uploads and app info.
 */
package com.obvanix.sdk.channel.platform.network;

public enum NetworkAction
{
  PRODUCT_LIST, VERIFY_LOGIN_RESULT, CREATE_ORDER_FROM_SERVER, VERIFY_ORDER, ORDER_LIST, HOST,
  GET_FIRST_SCREEN, PAY_NOTIFY, PAY_YYBBENFIT, HW_AUTH, GET_NEW_VERSION, VERIFY_LOGIN_RESULT_REAL,
  GET_BILLING_CONNECT, CUSTOMER_SERVICE_LOGIN, GET_BILLING_KEY, PLATFORM_PROPERTY, GET_CHANNELINFO,
  AAS_FROM_SERVER, GET_NOTICENODE, CHECK_ACTIVATION, PAY_LIMIT, QQ_GROUP, CHANNEL_TRANS,
  UPLOAD_AVATER, GET_WXMINIPARAM, UPLOAD_AVATER_TO_ZLONG, ALIYUN_SLS, STICK_FACE, YIDUN_CHECK, GET_APPINFO;

  private NetworkAction() {}
}
