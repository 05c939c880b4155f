/*
 * Single-method listener that receives a result already formatted as one string.
 */
package com.obvanix.pd.Callback;

public interface OnPDHandleCallback {
   public void onCommonResult(String result);
}
