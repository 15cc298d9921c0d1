package com.velvino.common;

import java.util.List;

/**
 * Response of the purchases endpoint; data.purchases lists the skus the account owns.
 */
public class PurchasesResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<String> purchases;

        public List<String> getPurchases() {
            return purchases;
        }
    }
}
