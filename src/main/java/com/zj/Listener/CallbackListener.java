/*
 * Callbacks that report a result code, and for some events a payload, for each SDK operation.
 */
package com.zj.Listener;

public interface CallbackListener {
  void onInitSDK(int code,Object obj);

  void onPay(int code);
  void onLogout(int code);
  void onLogin(int code,Object obj);

  void onUpdateRole(int code,Object obj);

  void onExit(int code);

}
