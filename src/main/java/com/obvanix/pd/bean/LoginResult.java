package com.obvanix.pd.bean;

import model.ApiResponse;

/**
 * The reply of a login request in the com.obvanix.pd.account requests: the same status, info, data
 * and message as every ApiResponse.
 */
public class LoginResult extends ApiResponse {
}
