package com.obvanix.pd.config;

import java.io.Serializable;

/**
 * A purchase the game asks for; it travels to the cashier in the intent's "pdpayItem" extra. The
 * game's order id goes to the pay server as the order's callback info.
 */
public class PDPayItem implements Serializable {
    private final String goodsName;
    private final String goodsNumber;
    private final String goodsId;
    private final String goodsRegisterId;
    private final Double goodsPrice;
    private final String callbackInfo;

    public PDPayItem(String goodsName, String goodsNumber, String goodsId, String goodsRegisterId,
                     Double goodsPrice, String callbackInfo) {
        this.goodsName = goodsName;
        this.goodsNumber = goodsNumber;
        this.goodsId = goodsId;
        this.goodsRegisterId = goodsRegisterId;
        this.goodsPrice = goodsPrice;
        this.callbackInfo = callbackInfo;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public Double getGoodsPrice() {
        return goodsPrice;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }
}
