/*
 * Plain mutable holder for a product id with its price currency code and a float amount; it has no
 * behavior.
 */
package com.ixvotec.report;

public class ProductInfo {
    public String productId;
    public String price_currency_code;
    public float price_amount;

    public ProductInfo(String productId, String price_currency_code, float price_amount) {
        this.productId = productId;
        this.price_currency_code = price_currency_code;
        this.price_amount = price_amount;
    }
}
