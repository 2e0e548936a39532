/*
 * Carries one purchase: who buys it (uid, serverId), which item (the caller's order id, the game
 * and store goods ids), its price and unit, and extra caller data. Both full constructors set the
 * same seven fields. The seven-argument form fixes the price unit to "USD", while the
 * eight-argument form takes the unit from the caller with no check, so a null unit is kept.
 * orderId, purchaseCode and purchaseData are set by no constructor and stay null until their
 * setters run.
 */
package com.welridor.sdk.data.model;

public class OrderInfo {
    private String cpOrderId;
    private String extData;
    private String gameGoodsId;
    /**
     * A float, so a decimal price such as 0.99 is stored as the nearest float value rather than
     * exactly.
     */
    private float goodsPrice;
    private String goodsPriceUnit;
    private String googleGoodsId;
    private String orderId;
    private String purchaseCode;
    private String purchaseData;
    private String serverId;
    private String uid;

    /**
     * Leaves every String null and the price at 0.0f, including the unit that the seven-argument
     * constructor would set to USD.
     */
    public OrderInfo() {
    }

    /**
     * Arguments run uid, serverId, caller order id, game goods id, store goods id, price, extra
     * data; the five Strings before the price share one type, so two swapped ids still compile.
     */
    public OrderInfo(String uid, String serverId, String cpOrderId, String gameGoodsId, String googleGoodsId, float goodsPrice, String extData) {
        this.uid = uid;
        this.serverId = serverId;
        this.cpOrderId = cpOrderId;
        this.gameGoodsId = gameGoodsId;
        this.googleGoodsId = googleGoodsId;
        this.goodsPrice = goodsPrice;
        this.extData = extData;
        // A caller that gives no unit gets USD; any other currency needs the eight-argument
        // constructor.
        this.goodsPriceUnit = "USD";
    }

    public OrderInfo(String uid, String serverId, String cpOrderId, String gameGoodsId, String googleGoodsId, float goodsPrice, String extData, String goodsPriceUnit) {
        this.uid = uid;
        this.serverId = serverId;
        this.cpOrderId = cpOrderId;
        this.gameGoodsId = gameGoodsId;
        this.googleGoodsId = googleGoodsId;
        this.goodsPrice = goodsPrice;
        this.extData = extData;
        this.goodsPriceUnit = goodsPriceUnit;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getGameGoodsId() {
        return gameGoodsId;
    }

    public void setGameGoodsId(String gameGoodsId) {
        this.gameGoodsId = gameGoodsId;
    }

    public float getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(float goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsPriceUnit() {
        return goodsPriceUnit;
    }

    public void setGoodsPriceUnit(String goodsPriceUnit) {
        this.goodsPriceUnit = goodsPriceUnit;
    }

    public String getGoogleGoodsId() {
        return googleGoodsId;
    }

    public void setGoogleGoodsId(String googleGoodsId) {
        this.googleGoodsId = googleGoodsId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPurchaseCode() {
        return purchaseCode;
    }

    public void setPurchaseCode(String purchaseCode) {
        this.purchaseCode = purchaseCode;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
