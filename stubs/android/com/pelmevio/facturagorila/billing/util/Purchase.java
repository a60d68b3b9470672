// Stand-in for the Play in-app billing helper's Purchase (billing.util): a bought product and its
// token.
package com.pelmevio.facturagorila.billing.util;

public class Purchase {

    private final String sku;
    private final String token;

    public Purchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
