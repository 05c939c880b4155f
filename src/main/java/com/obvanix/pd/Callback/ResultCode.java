package com.obvanix.pd.Callback;

/**
 * Outcome of an SDK job; PDMessage turns it into the state code of each kind of result.
 */
public enum ResultCode {
    RESULT_CODE_SUCCESS,
    RESULT_CODE_FAIL,
    RESULT_CODE_CANCEL
}
