/*
 * Holds one order record: an error code and message, a payment method, goods id, order id, price
 * and unit. There is only the implicit constructor, so every String starts null and the numbers
 * start at zero until their setters run.
 */
package com.welridor.sdk.data.model;

public class ServerOrder {
    /**
     * A single String here, while AppInfo keeps czmethods as an int array; nothing in this class
     * converts between the two.
     */
    private String czmethod;
    private int errorCode;
    private String errorMessage;
    private String goodsId;
    private String orderId;
    /**
     * A float like OrderInfo's goodsPrice, with the unit kept separately in its own field.
     */
    private float price;
    private String unit;

    public String getCzmethod() {
        return czmethod;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getOrderId() {
        return orderId;
    }

    public float getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public void setCzmethod(String czmethod) {
        this.czmethod = czmethod;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
