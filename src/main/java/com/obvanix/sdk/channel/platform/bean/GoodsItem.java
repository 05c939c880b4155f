package com.obvanix.sdk.channel.platform.bean;

/**
 * 商品信息, as the game hands it to pay.
 */
public class GoodsItem {
    private final String goodsName;
    private final String goodsNumber;
    private final String goodsId;
    private final String goodsRegisterId;
    private final Double goodsPrice;

    public GoodsItem(String goodsName, String goodsNumber, String goodsId, String goodsRegisterId, Double goodsPrice) {
        this.goodsName = goodsName;
        this.goodsNumber = goodsNumber;
        this.goodsId = goodsId;
        this.goodsRegisterId = goodsRegisterId;
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsRegisterId() {
        return goodsRegisterId;
    }

    public Double getGoodsPrice() {
        return goodsPrice;
    }
}
