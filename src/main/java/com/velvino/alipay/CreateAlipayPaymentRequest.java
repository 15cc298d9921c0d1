/*
 * Request body for createAlipayPayment, carrying only the product SKU to pay for, in product_sku.
 */
package com.velvino.alipay;

public class CreateAlipayPaymentRequest {
    private String product_sku;

    public CreateAlipayPaymentRequest(String product_sku) {
        this.product_sku = product_sku;
    }

    public String getProductSku() {
        return product_sku;
    }

    public void setProductSku(String product_sku) {
        this.product_sku = product_sku;
    }
}
