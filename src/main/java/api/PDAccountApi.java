package api;

import api.account.AccountApi;

/**
 * The account requests under the name the relogin screen uses.
 */
public class PDAccountApi extends AccountApi {
}
