/*
 * Request body for verifySKUPayment, carrying only the product SKU whose payment is to be checked,
 * in product_sku.
 */
package com.velvino.common;

public class VerifyPaymentRequest {
    private String product_sku;

    public VerifyPaymentRequest(String product_sku) {
        this.product_sku = product_sku;
    }

    public String getProductSku() {
        return product_sku;
    }

    public void setProductSku(String product_sku) {
        this.product_sku = product_sku;
    }
}
