/*
 * Holds an account id, a real name and an ID card number as plain strings defaulting to "".
 * Nothing here masks or encrypts the ID card value.
 */
package com.obvanix.pd.model;

public class UserInfo {
    private String accountId = "";
    private String realName = "";
    private String idCard = "";

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
